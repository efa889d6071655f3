package com.neusoft.youshaa.common.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The image under the clip frame of ClipImageLayout: it can be zoomed with two fingers and
 * dragged, and always covers the frame. The frame is the view's width less the horizontal
 * padding on each side, setVertical pixels high, centred vertically (as ClipImageBorderView
 * draws it).
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Largest zoom, as a multiple of the smallest one (the one where the image just covers the
     * frame).
     */
    private static final float MAX_SCALE_FACTOR = 4.0f;

    private final Matrix mScaleMatrix = new Matrix();
    private final ScaleGestureDetector mScaleGestureDetector;
    private float mMinScale;
    /**
     * True once the image has been fitted to the frame.
     */
    private boolean once;

    private float mLastX;
    private float mLastY;
    private int lastPointerCount;

    /**
     * Space left and right of the frame, in pixels.
     */
    private int mHorizontalPadding;
    /**
     * Height of the frame, in pixels.
     */
    private int mVertical;

    public ClipZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mScaleGestureDetector = new ScaleGestureDetector(context, this);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.mHorizontalPadding = horizontalPadding;
    }

    public void setVertical(int vertical) {
        this.mVertical = vertical;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!once && getWidth() > 0) {
            // Smallest scale that covers the frame, image centred on the view.
            Drawable d = getDrawable();
            int dw = d.getIntrinsicWidth();
            int dh = d.getIntrinsicHeight();
            float frameWidth = getWidth() - 2 * mHorizontalPadding;
            mMinScale = Math.max(frameWidth / dw, (float) mVertical / dh);
            mScaleMatrix.reset();
            mScaleMatrix.postTranslate((getWidth() - dw) / 2f, (getHeight() - dh) / 2f);
            mScaleMatrix.postScale(mMinScale, mMinScale, getWidth() / 2f, getHeight() / 2f);
            setImageMatrix(mScaleMatrix);
            once = true;
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScale();
        float scaleFactor = detector.getScaleFactor();
        // Keep the zoom between the covering scale and MAX_SCALE_FACTOR times it.
        if (scale * scaleFactor < mMinScale) {
            scaleFactor = mMinScale / scale;
        }
        if (scale * scaleFactor > mMinScale * MAX_SCALE_FACTOR) {
            scaleFactor = mMinScale * MAX_SCALE_FACTOR / scale;
        }
        mScaleMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
        checkBorder();
        setImageMatrix(mScaleMatrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);

        // Drag by the centre of all fingers; a finger more or less starts a new drag, so the
        // image does not jump.
        float x = 0, y = 0;
        int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x = x / pointerCount;
        y = y / pointerCount;
        if (pointerCount != lastPointerCount) {
            mLastX = x;
            mLastY = y;
            lastPointerCount = pointerCount;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mScaleMatrix.postTranslate(x - mLastX, y - mLastY);
                checkBorder();
                setImageMatrix(mScaleMatrix);
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastPointerCount = 0;
                break;
        }
        return true;
    }

    /**
     * 剪切图片: the part of the image inside the frame, at the image's own resolution.
     */
    public Bitmap clip() {
        Bitmap source = ((BitmapDrawable) getDrawable()).getBitmap();
        Matrix inverse = new Matrix();
        mScaleMatrix.invert(inverse);
        RectF rect = getFrameRect();
        inverse.mapRect(rect);
        int left = Math.max(0, Math.round(rect.left));
        int top = Math.max(0, Math.round(rect.top));
        int right = Math.min(source.getWidth(), Math.round(rect.right));
        int bottom = Math.min(source.getHeight(), Math.round(rect.bottom));
        return Bitmap.createBitmap(source, left, top, right - left, bottom - top);
    }

    /**
     * Moves the image back so that it covers the frame on every side.
     */
    private void checkBorder() {
        RectF rect = getMatrixRectF();
        RectF frame = getFrameRect();
        float deltaX = 0;
        float deltaY = 0;
        if (rect.left > frame.left) {
            deltaX = frame.left - rect.left;
        } else if (rect.right < frame.right) {
            deltaX = frame.right - rect.right;
        }
        if (rect.top > frame.top) {
            deltaY = frame.top - rect.top;
        } else if (rect.bottom < frame.bottom) {
            deltaY = frame.bottom - rect.bottom;
        }
        mScaleMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * The image's bounds on the view under the current matrix.
     */
    private RectF getMatrixRectF() {
        Drawable d = getDrawable();
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mScaleMatrix.mapRect(rect);
        return rect;
    }

    private RectF getFrameRect() {
        float top = (getHeight() - mVertical) / 2f;
        return new RectF(mHorizontalPadding, top, getWidth() - mHorizontalPadding, top + mVertical);
    }

    private float getScale() {
        float[] values = new float[9];
        mScaleMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }
}
