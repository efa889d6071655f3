/*
 * Hosts an image cropping screen: a zoomable image view with a crop border view stacked on top.
 * Both views get the same horizontal padding and a frame height computed from the screen width and
 * the requested aspect ratio. init must be called before clip, and setCircle only takes effect if
 * it is called before init.
 */
package com.neusoft.youshaa.common.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class ClipImageLayout extends RelativeLayout
{
	private ClipZoomImageView mZoomImageView;
	private ClipImageBorderView mClipImageView;
	private Context mContext;
	/**
	 * Read once in the constructor from the default display; every frame size is derived from it.
	 */
	private int screenWidth;

	private boolean isCircle = false;//是否圆形

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

		DisplayMetrics outMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
	}

	public void init(Bitmap bitmap,int width,int height,int horizentalPadding) {
		mZoomImageView = new ClipZoomImageView(mContext);
		mClipImageView = new ClipImageBorderView(mContext);

		android.view.ViewGroup.LayoutParams lp =  new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The frame width is the screen width less both paddings, and the height keeps the
		// width:height ratio; with screen 1080, padding 100, width 300 and height 200,
		// (1080-200)*200/300 gives 586 after integer division.
		int frameHeight=(screenWidth-px_To_px(horizentalPadding)*2)*height/width;

		mClipImageView.setHorizontalPadding(px_To_px(horizentalPadding));
		mZoomImageView.setHorizontalPadding(px_To_px(horizentalPadding));
		mClipImageView.setVertical(frameHeight);
		mZoomImageView.setVertical(frameHeight);
		// Only the border view gets the circle flag, and it is read from isCircle at this moment.
		mClipImageView.setCircle(isCircle);

		if(bitmap!=null){
			mZoomImageView.setImageBitmap(bitmap);
		}

		// The zoom view is added first, so the border view draws over it.
		this.addView(mZoomImageView, lp);
		this.addView(mClipImageView, lp);
	}

	/**
	 * bitmap must not be null here, because its size is logged before this delegates with a
	 * padding of 100.
	 */
	public void init(Bitmap bitmap, int width, int height) {

		Log.d("sl","从相册中选择的图片 width = "+bitmap.getWidth());
		Log.d("sl","从相册中选择的图片 height = "+bitmap.getHeight());
		Log.d("sl","被替换的图片 width = "+width);
		Log.d("sl","被替换的图片 height = "+height);

		init(bitmap,width,height,100);

	}

	/**
	 * 裁切图片
	 */
	public Bitmap clip()
	{
		return mZoomImageView.clip();
	}
	/**
	 * Only truncates to int; no unit conversion is done.
	 */
	public int px_To_px(float pxValue) {
		return (int) pxValue;
	}

	/**
	 * Scales both axes by newWidth divided by the bitmap width, which keeps the aspect ratio: a
	 * 2000x1000 bitmap with newWidth 500 gives scale 0.25 and a 500x250 result.
	 */
	public static Bitmap  zoomImage(Bitmap bgimage, double newWidth) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();

		// 缩放图片动作(按比例)
		float scaleWidth = ((float) newWidth) / width;
		matrix.postScale(scaleWidth, scaleWidth);

		return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
	}

	/**
	 * 设置是否为圆形
	 */
	public void setCircle(boolean isCircle) {
		this.isCircle=isCircle;
	}
}
