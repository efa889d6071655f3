/*
 * Wraps the pull-to-refresh layout so that a mostly sideways drag that also moves down turns
 * refreshing off for the rest of that gesture. On finger down it saves the current enabled flag
 * and position, and on move it measures the drag angle. On finger up or cancel it restores the
 * saved flag. The check is skipped until setChildViewGroup supplies a child.
 */
package com.neusoft.youshaa.common.customview;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class SwipeLayoutView extends SwipeRefreshLayout {
    private static final String TAG = "SwipeLayoutView";

    //记录手指按下时的坐标
    private float touchDownY;
    private float touchDownX;

    //记录View内容识别的原始可滑动与否
    private boolean originalEnabled;

    private ViewGroup childViewGroup;

    public SwipeLayoutView(Context context) {
        super(context);
    }

    public SwipeLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewGroup getChildViewGroup() {
        return childViewGroup;
    }

    public void setChildViewGroup(ViewGroup childViewGroup) {
        this.childViewGroup = childViewGroup;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (MotionEventCompat.getActionMasked(ev)) {
            case MotionEvent.ACTION_DOWN://手指按下时
                //记录SwipeLayout是否默认可滑动
                originalEnabled = isEnabled();

                //记录按下坐标
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE://手指滑动时
                //计算手指偏移量
                int offsetX = (int) Math.abs(touchDownX - ev.getX());
                int offsetY = (int) Math.abs(touchDownY - ev.getY());

                //计算滑动角度
                double z = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
                // This is the angle from the horizontal in degrees, and it lies between 0 and 90
                // because the offsets are absolute. Example: down at (100,100) and a move to
                // (130,110) give offsets 30 and 10, z about 31.6, and asin(0.316) about 18.4,
                // rounded to 18.
                int angle = Math.round((float) (Math.asin(offsetY / z) / Math.PI * 180));

                float key = 6.0f;//设置偏移量临界点
                //判断是否可滑动
                if (childViewGroup != null) {
                    // With that 18-degree move, y 110 exceeds 100 + 6, so refresh is turned off if
                    // the child's vertical scale is at most 1.
                    if ((childViewGroup.getScaleY() <= 1)
                            && (angle < 45 || angle > 135)
                            && ev.getY() > (touchDownY + key)) {
                        setEnabled(false);
                    }
                }
                break;

            case MotionEvent.ACTION_UP://手指抬起、离开组件时
            case MotionEvent.ACTION_CANCEL://事件取消

                //将SwipeLayout是否可滑动恢复至初始状态
                setEnabled(originalEnabled);
                break;
        }
        //继续分发事件
        return super.onInterceptTouchEvent(ev);
    }

}
