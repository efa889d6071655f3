package com.neusoft.youshaa.common.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.neusoft.youshaa.R;
import com.neusoft.youshaa.zxing.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle corners and partial transparency outside it, as well as the result points.
 */
public final class ViewfinderView extends View {
    /**
     * Static, so all instances share it and each new instance overwrites it.
     */
    private static float density;
    /**
     * In raw pixels, not scaled by density, unlike ScreenRate.
     */
    private static final int CORNER_WIDTH = 10;
    /**
     * Radius of a possible result point, in raw pixels.
     */
    private static final int POINT_SIZE = 6;
    /**
     * Delay of the redraw that clears the points drawn last, in milliseconds.
     */
    private static final long ANIMATION_DELAY = 100L;
    private Bitmap resultBitmap;
    private final int maskColor;
    private final int resultColor;
    private final int slideColor;
    private final int resultPointColor;
    private Paint paint;
    /**
     * Points the decoder reported, in the coordinates of CameraManager.getFramingRectInPreview().
     * Added from the decode thread, drawn and cleared in onDraw.
     */
    private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

    private int ScreenRate;

    public ViewfinderView(Context context, AttributeSet attrs) {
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
        // The box is the camera's framing rectangle, in screen pixels; there is none while the
        // camera is closed, and then nothing is drawn.
        Rect frame = CameraManager.get().getFramingRect();
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // Four strips cover everything outside the box. The right and bottom strips start one
        // pixel past frame.right and frame.bottom.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle, stretched to the box
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {
            // Each corner is two bars, ScreenRate long and CORNER_WIDTH thick, drawn inside the
            // box edges.
            paint.setColor(slideColor);
            // 左上角
            canvas.drawRect(frame.left, frame.top, frame.left + ScreenRate, frame.top + CORNER_WIDTH, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + CORNER_WIDTH, frame.top + ScreenRate, paint);
            // 右上角
            canvas.drawRect(frame.right - ScreenRate, frame.top, frame.right, frame.top + CORNER_WIDTH, paint);
            canvas.drawRect(frame.right - CORNER_WIDTH, frame.top, frame.right, frame.top + ScreenRate, paint);
            // 左下角
            canvas.drawRect(frame.left, frame.bottom - CORNER_WIDTH, frame.left + ScreenRate,
                    frame.bottom, paint);
            canvas.drawRect(frame.left, frame.bottom - ScreenRate, frame.left + CORNER_WIDTH,
                    frame.bottom, paint);
            // 右下角
            canvas.drawRect(frame.right - ScreenRate, frame.bottom - CORNER_WIDTH, frame.right,
                    frame.bottom, paint);
            canvas.drawRect(frame.right - CORNER_WIDTH, frame.bottom - ScreenRate, frame.right,
                    frame.bottom, paint);

            // 可能的结果点: each point is drawn once; the delayed redraw then wipes it unless the
            // decoder has found it again.
            List<ResultPoint> points;
            synchronized (possibleResultPoints) {
                points = new ArrayList<ResultPoint>(possibleResultPoints);
                possibleResultPoints.clear();
            }
            if (!points.isEmpty()) {
                Rect previewFrame = CameraManager.get().getFramingRectInPreview();
                float scaleX = frame.width() / (float) previewFrame.width();
                float scaleY = frame.height() / (float) previewFrame.height();
                paint.setColor(resultPointColor);
                for (ResultPoint point : points) {
                    canvas.drawCircle(frame.left + point.getX() * scaleX,
                            frame.top + point.getY() * scaleY, POINT_SIZE, paint);
                }
                postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right,
                        frame.bottom);
            }
        }

    }

    /**
     * Back to the scanning look: drops the result bitmap and redraws.
     */
    public void drawViewfinder() {
        resultBitmap = null;
        invalidate();
    }

    /**
     * Draw a bitmap with the result points highlighted instead of the live scanning display.
     *
     * @param barcode An image of the decoded barcode.
     */
    public void drawResultBitmap(Bitmap barcode) {
        resultBitmap = barcode;
        invalidate();
    }

    /**
     * Called from the decode thread while a code is being looked for.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
        }
        postInvalidate();
    }

}
