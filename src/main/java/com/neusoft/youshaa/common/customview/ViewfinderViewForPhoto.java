/*
 * Paints a camera overlay: a centred frame 3/5 of the view's width and 4/5 of its height, a tinted
 * mask around it, and colored corner brackets inside it. All geometry is recomputed from the
 * canvas size on every draw, so the frame follows any size change. When resultBitmap is set, the
 * mask uses resultColor and the bitmap is drawn at the frame's top-left instead of the brackets.
 */
package com.neusoft.youshaa.common.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.neusoft.youshaa.R;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle corners and partial transparency outside it.
 */
public final class ViewfinderViewForPhoto extends View {
    /**
     * Static, so every new instance overwrites it with the latest context's display density.
     */
    private static float density;
    /**
     * Bracket thickness in raw pixels, not scaled by density.
     */
    private static final int CORNER_WIDTH = 10;
    private Bitmap resultBitmap;
    private final int maskColor;
    private final int resultColor;
    private final int slideColor;
    private final int resultPointColor;
    private Paint paint;


    private int ScreenRate;

    boolean isFirst;

    public ViewfinderViewForPhoto(Context context, AttributeSet attrs) {
        super(context, attrs);

        density = context.getResources().getDisplayMetrics().density;
        // 角的长度
        ScreenRate = (int) (20 * density);


        // Initialize these once for performance rather than calling them every
        // time in onDraw().


        paint = new Paint();

        Resources resources = getResources();


        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        slideColor = resources.getColor(R.color.maincolor_33cccc);
        resultPointColor = resources.getColor(R.color.possible_result_points);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // Example on a 1080 by 1920 canvas: box 648 by 1536, top 192, bottom 1728, left 216, right
        // 864.
        int boxwidth = width * 3 / 5;
        int boxheight = height * 4 / 5;
        int frametop = (height - boxheight) / 2;
        int framebottom = frametop + boxheight;
        int frameleft = (width - boxwidth) / 2;
        int frameright = frameleft + boxwidth;
        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // Four bands cover the areas above, left of, right of and below the frame, leaving the
        // frame itself unmasked.
        canvas.drawRect(0, 0, width, frametop, paint);
        canvas.drawRect(0, frametop, frameleft, framebottom + 1, paint);
        canvas.drawRect(frameright + 1, frametop, width, framebottom + 1, paint);
        canvas.drawRect(0, framebottom + 1, width, height, paint);
        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            canvas.drawBitmap(resultBitmap, frameleft, frametop, paint);
        } else {
            paint.setColor(slideColor);
            // 左上角
            canvas.drawRect(frameleft, frametop, frameleft + ScreenRate, frametop + CORNER_WIDTH, paint);
            canvas.drawRect(frameleft, frametop, frameleft + CORNER_WIDTH, frametop + ScreenRate, paint);
            // 右上角
            canvas.drawRect(frameright - ScreenRate, frametop, frameright, frametop + CORNER_WIDTH, paint);
            canvas.drawRect(frameright - CORNER_WIDTH, frametop, frameright, frametop + ScreenRate, paint);
            // 左下角
            canvas.drawRect(frameleft, framebottom - CORNER_WIDTH, frameleft + ScreenRate,
                    framebottom, paint);
            canvas.drawRect(frameleft, framebottom - ScreenRate, frameleft + CORNER_WIDTH,
                    framebottom, paint);
            // 右下角
            canvas.drawRect(frameright - ScreenRate, framebottom - CORNER_WIDTH, frameright,
                    framebottom, paint);
            canvas.drawRect(frameright - CORNER_WIDTH, framebottom - ScreenRate, frameright,
                    framebottom, paint);

        }

    }

}
