package com.neusoft.youshaa.common.utils;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the pressed state by dimming the touched view while the finger is down. Returns false, so
 * the view's own click handling still runs.
 */
public class ViewOnTouchListener implements View.OnTouchListener {
    /** dim the whole view (layouts, image buttons) */
    public static final int TYPE_VIEW = 0;
    /** dim only the background, the text stays solid (buttons) */
    public static final int TYPE_BACKGROUND = 1;

    private static final float PRESSED_ALPHA = 0.5f;

    private final int type;

    public ViewOnTouchListener() {
        this(TYPE_VIEW);
    }

    public ViewOnTouchListener(int type) {
        this.type = type;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(v, PRESSED_ALPHA);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setAlpha(v, 1f);
                break;
            default:
                break;
        }
        return false;
    }

    private void setAlpha(View v, float alpha) {
        if (type == TYPE_BACKGROUND) {
            Drawable background = v.getBackground();
            if (background != null) {
                // mutate() so other views sharing the drawable keep their alpha
                background.mutate().setAlpha((int) (alpha * 255));
            }
        } else {
            v.setAlpha(alpha);
        }
    }
}
