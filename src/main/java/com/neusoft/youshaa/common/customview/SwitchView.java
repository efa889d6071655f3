/*
 * Draws an on/off switch from an inflated layout of a background image and two side images, and
 * flips it when the inner frame is tapped. The current state lives in nowStatus. A tap inverts it,
 * updates the images through setOn and then passes the new state to the registered listener.
 * setChecked sets the state and images from code without calling the listener.
 */
package com.neusoft.youshaa.common.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.neusoft.youshaa.R;

public class SwitchView extends LinearLayout implements View.OnClickListener {
    Context context;
    private ImageView bgImageView;
    private ImageView lImageView;
    private ImageView rImageView;
    private FrameLayout frameLayout;
    private Bitmap bg_off;
    private Bitmap bg_off_o;
    private Bitmap bg_on;
    private Bitmap bg_on_o;
    private Bitmap slipper_btn;
    private Bitmap slipper_btn_o;
    private boolean onSlip = false;//是否在滑动事件中
    private float downX, nowX;//按下时的x，当前的x
    /**
     * Starts as off, but the images show whatever the layout defines until a tap or setChecked
     * updates them.
     */
    private boolean nowStatus = false;//当前状态

    private OnClickChangedListener clickListener;


    /**
     * 开关按钮点击事件
     */
    public interface OnClickChangedListener {
        /**
         * 点击事件
         *
         * @param SwitchView
         * @param onOff
         *            (状态)
         */
        public void OnClickChanged(SwitchView SwitchView, boolean onOff);
    }

    /**
     * 开关按钮
     *
     * @param context
     *            (activity)
     * @param attrs
     *            (属性)
     */
    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }


    /**
     * Inflates with attachToRoot true, so the layout's views become children of this switch and
     * the lookups below search them.
     */
    private void init(Context context, AttributeSet attrs) {
        // 在构造函数中将XML中定义的内容解析出来。
        View layout = LayoutInflater.from(context).inflate(R.layout.switch_view, this, true);
        frameLayout = (FrameLayout) layout.findViewById(R.id.switch_layout);
        bgImageView = (ImageView) layout.findViewById(R.id.switch_bg);
        lImageView = (ImageView) layout.findViewById(R.id.switch_off);
        rImageView = (ImageView) layout.findViewById(R.id.switch_on);
        // Only the frame gets the click listener, so onClick receives that view and matches it by
        // id.
        frameLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.switch_layout:
                if (nowStatus == true) {
                    nowStatus = false;
                    // Off shows the left image and removes the right one; on does the reverse.
                    setOn(R.mipmap.switch_off, View.VISIBLE, View.GONE);
                } else {
                    nowStatus = true;
                    setOn(R.mipmap.switch_on, View.GONE, View.VISIBLE);
                }
                // Called after the images change, with the already inverted state; for example, a
                // tap while on passes false.
                if (clickListener != null) {
                    clickListener.OnClickChanged(SwitchView.this, nowStatus);
                }

                break;
            default:
                break;
        }

    }


    /**
     * 设置点击事件
     *
     * @param listener
     */
    public void setOnClickChangedListener(
            OnClickChangedListener listener) {
        clickListener = listener;
    }

    // 设置开关的状态
    public void setChecked(boolean checked) {
        if (checked) {
            setOn(R.mipmap.switch_on, View.GONE, View.VISIBLE);
        } else {
            setOn(R.mipmap.switch_off, View.VISIBLE, View.GONE);
        }
        nowStatus = checked;
    }

    /**
     * Sets the background image and the visibility of the left and right images.
     */
    private void setOn(int backgroundResId, int leftVisibility, int rightVisibility) {
        // Sets the image as the view's background rather than as its image source.
        bgImageView.setBackgroundResource(backgroundResId);
        lImageView.setVisibility(leftVisibility);
        rImageView.setVisibility(rightVisibility);
    }
}
