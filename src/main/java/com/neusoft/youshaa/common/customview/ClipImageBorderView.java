package com.neusoft.youshaa.common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * The clip frame of ClipImageLayout, drawn over ClipZoomImageView: the view's width less the
 * horizontal padding on each side, setVertical pixels high, centred vertically. Outside the frame
 * the image is darkened; the frame is a rectangle, or the circle inside it when setCircle(true).
 */
public class ClipImageBorderView extends View {

    /**
     * Colour laid over the image outside the frame.
     */
    private static final int MASK_COLOR = Color.parseColor("#aa000000");
    private static final int BORDER_COLOR = Color.WHITE;

    /**
     * Space left and right of the frame, in pixels.
     */
    private int mHorizontalPadding;
    /**
     * Height of the frame, in pixels.
     */
    private int mVertical;
    private boolean isCircle;
    /**
     * Frame line width, 1 dp.
     */
    private final float mBorderWidth;
    private final Paint mPaint;

    public ClipImageBorderView(Context context) {
        super(context);
        mBorderWidth = context.getResources().getDisplayMetrics().density;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float left = mHorizontalPadding;
        float right = width - mHorizontalPadding;
        float top = (height - mVertical) / 2f;
        float bottom = top + mVertical;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(MASK_COLOR);
        if (isCircle) {
            // Everything but the circle: the even-odd rule leaves the inner shape unfilled.
            float radius = Math.min(right - left, mVertical) / 2f;
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, width, height, Path.Direction.CW);
            path.addCircle(width / 2f, (top + bottom) / 2f, radius, Path.Direction.CW);
            canvas.drawPath(path, mPaint);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mBorderWidth);
            mPaint.setColor(BORDER_COLOR);
            canvas.drawCircle(width / 2f, (top + bottom) / 2f, radius, mPaint);
        } else {
            canvas.drawRect(0, 0, width, top, mPaint);
            canvas.drawRect(0, bottom, width, height, mPaint);
            canvas.drawRect(0, top, left, bottom, mPaint);
            canvas.drawRect(right, top, width, bottom, mPaint);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mBorderWidth);
            mPaint.setColor(BORDER_COLOR);
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.mHorizontalPadding = horizontalPadding;
    }

    public void setVertical(int vertical) {
        this.mVertical = vertical;
    }

    public void setCircle(boolean isCircle) {
        this.isCircle = isCircle;
    }
}
