/*
 * Shows a camera preview on a SurfaceView and saves a cropped, rotated photo before opening a
 * preview screen. The surface callbacks run in order: surfaceCreated opens the camera,
 * surfaceChanged configures it and starts preview through initcamera, and surfaceDestroyed
 * releases it. The shutter button asks for a JPEG, and myJpegCallback decodes, rotates and crops
 * it, writes it through saveJpeg and sends the resulting path to PhotoPreviewActivity. The camera
 * field and the hasSurface flag are shared between the buttons, the touch handler and the
 * callbacks, and the other two buttons switch the torch.
 */
package com.neusoft.youshaa.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.common.customview.ViewfinderViewForPhoto;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

// 拍照
public class TakePhotoActivity extends Activity implements SurfaceHolder.Callback{

	/**
	 * Photos go into a photo folder at the root of external storage; saveJpeg creates only this
	 * last folder level, not missing parents.
	 */
	public static final String PHOTO_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/photo/";

	private Camera camera;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Button takephotobt;
	private Button lightonbt;
	private Button lightoffbt;
	/**
	 * Set true by initcamera once preview is running and cleared when a JPEG arrives, so shutter
	 * presses are ignored while preview is stopped.
	 */
	private boolean hasSurface;
	private Bitmap bitmap;
	private ViewfinderViewForPhoto viewfinderViewForPhoto;
	private Bitmap rotaBitmap;	// 旋转后图片
	private Bitmap sizeBitmap = null;  // 截取图片用
	private Bitmap rectBitmap;	// 剪切
	/**
	 * Path of the file most recently written by saveJpeg, later passed to the preview screen as
	 * picurl.
	 */
	String jpegPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		viewfinderViewForPhoto = (ViewfinderViewForPhoto) findViewById(R.id.viewfinder_view_for_photo);
		takephotobt = (Button) findViewById(R.id.button1);
		lightonbt = (Button) findViewById(R.id.button2);
		lightoffbt = (Button) findViewById(R.id.button3);
		takephotobt.setOnClickListener(Listener);
		lightonbt.setOnClickListener(Listener);
		lightoffbt.setOnClickListener(Listener);

	}

	@Override
	protected void onResume() {	
		super.onResume();
		surfaceView = (SurfaceView) findViewById(R.id.preview_view_for_photo);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(surfaceView.getHolder());
		} catch (Exception e) {
			// Camera.open throws a RuntimeException when the camera is busy or unavailable.
			// On failure camera stays null, so initcamera does nothing and the shutter stays
			// disabled.
			if (camera != null) {
				camera.release();
				camera = null;
			}
			e.printStackTrace();
		}
	}

	/**
	 * Leaves hasSurface false when no camera was opened, so the shutter stays disabled; otherwise
	 * it picks a picture size, rotates the preview, starts it and requests one autofocus.
	 */
	private void initcamera() {
		hasSurface = false;
		if (camera != null) {

			Camera.Parameters parameters = camera.getParameters();
			List<Camera.Size> styles = parameters.getSupportedPictureSizes();
			Log.e("cyn","parameters.getSupportedPictureSizes()****"+parameters.getSupportedPictureSizes().size());
			Log.e("cyn","parameters.getPictureSize().height***"+parameters.getPictureSize().height);
			Log.e("cyn","parameters.getPictureSize().wight***"+parameters.getPictureSize().width);

			int goodWidth = 0;
			int goodHeight = 0;
			if (styles.size() > 1) {
				for (Iterator<Camera.Size> itor = styles.iterator(); itor
						.hasNext();) {
					Camera.Size cur = itor.next();

					// A size replaces the best only if both its sides are larger and under
					// 3300x2500; for sizes 4000x3000, 3264x2448, 1920x1080 in that order, the
					// first is over the limit, the second is chosen and the third is smaller, so
					// the result depends on both sides and on list order.
					if (cur.width > goodWidth && cur.height > goodHeight) {            //取图片分辨率大的格式              
						if(cur.width < 3300 && cur.height < 2500){   //限制图片大小
							goodWidth = cur.width;
							goodHeight = cur.height;
						}
					}
				}
				if (goodWidth != 0 && goodHeight != 0) {
					parameters.setPictureSize(goodWidth, goodHeight);
				}
			}
			Log.e("cyn","goodWidth****"+goodWidth);
			Log.e("cyn","goodHeight****"+goodHeight);
			Log.e("cyn","parameters.getJpegQuality();***"+parameters.getJpegQuality());
			Log.e("cyn","parameters.getMaxZoom()****"+parameters.getMaxZoom());

			camera.setParameters(parameters);


			// Only the preview is turned here, and captured picture data keeps the sensor
			// orientation, which is why the JPEG callback rotates the bitmap itself.
			camera.setDisplayOrientation(90);
			// 开预览
			camera.startPreview();

			camera.autoFocus(autoFocusCallback);
			hasSurface = true;
		}
	}

	// 照片保存
	public void saveJpeg(Bitmap bm) {
		File folder = new File(PHOTO_DIR);
		if (!folder.exists()) {
			folder.mkdir();
		}
		// 照片的命名
		jpegPath = PHOTO_DIR + System.currentTimeMillis()+".jpg";

		BufferedOutputStream bos = null;
		try {
			FileOutputStream fout = new FileOutputStream(jpegPath);

			bos = new BufferedOutputStream(fout);

			// 以质量100写入到指定路径

			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);

			bos.flush();

			bos.close();
			Log.e("cyn","saveJpeg：存储完毕！");
		} catch (IOException e) {
			Log.e("cyn","saveJpeg:存储失败！");
			e.printStackTrace();
		} finally {
			// Closes the file also when the flush failed; a second close does nothing.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private Button.OnClickListener Listener = new Button.OnClickListener() {

		// 点击拍照、开灯、灭灯
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.button1:               

				if (hasSurface && null != camera) {

					// No raw callback is passed; the shutter callback only logs, and all
					// processing happens in myJpegCallback.
					camera.takePicture(myShutterCallback, null,
							myJpegCallback);


				}
				break;
			case R.id.button2:
				turnLightOn(camera);

				break;
			case R.id.button3:
				turnLightOff(camera);
				break;
			default:
				break;
			}
		}
	};

	// 自动聚焦
	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				Log.e("cyn", "myAutoFocusCallback: success...");
			} else {
				Log.e("cyn", "myAutoFocusCallback: 失败了...");
			}
		}
	};

	private Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback() {

		public void onShutter() {
			Log.e("cyn", "myShutterCallback:onShutter...");
		}
	};
	private Camera.PictureCallback myRawCallback = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] data, Camera camera) {
			Log.e("cyn", "myRawCallback:onPictureTaken...");
		}
	};
	// 对jpeg图像数据的回调
	Camera.PictureCallback myJpegCallback = new Camera.PictureCallback() {

		public void onPictureTaken(byte[] data, Camera camera) {
			Log.e("cyn", "myJpegCallback:onPictureTaken...");
			if (data != null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				camera.stopPreview();
				hasSurface = false;
			}

			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			// 旋转90
			Matrix matrix = new Matrix();  
			matrix.postRotate(90);  
			// Rotating swaps the sides: a 3264x2448 capture becomes a 2448-wide, 3264-tall bitmap.
			rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false); 


			// Wider than 1900 after rotation means trimming equal strips from left and right: for
			// width 2448 the crop starts at x = (2448 - 1900) / 2 = 274 and keeps 1900 by the full
			// height w.
			if (h > 1900) {
				sizeBitmap = Bitmap.createBitmap(rotaBitmap, (h-1900)/2, 0, 1900, w);
			} else {
				sizeBitmap = rotaBitmap;
			}
			int x = sizeBitmap.getWidth();
			int y = sizeBitmap.getHeight();
			// Keeps the middle three fifths of the width and four fifths of the height: from
			// 1900x3264 it starts at (380, 326) and is 1140x2611, with integer division truncating
			// 326.4 and 2611.2.
			rectBitmap = Bitmap.createBitmap(sizeBitmap,x * 1 / 5,y * 1 / 10,x * 3 / 5, y * 4/5);
			Log.e("cyn","rotaBitmap.getWidth();" + rotaBitmap.getWidth());
			Log.e("cyn","rotaBitmap.getHeight();" + rotaBitmap.getHeight());
			Log.e("cyn","sizeBitmap.getWidth();" + sizeBitmap.getWidth());
			Log.e("cyn","sizeBitmap.getHeight();" + sizeBitmap.getHeight());
			Log.e("cyn","rectBitmap.getWidth();" + rectBitmap.getWidth());
			Log.e("cyn","rectBitmap.getHeight();" + rectBitmap.getHeight());
			if (rectBitmap != null) {
				saveJpeg(rectBitmap);
			}

			bitmap.recycle();
			rotaBitmap.recycle();
			sizeBitmap.recycle();
			if (!TextUtils.isEmpty(jpegPath)) {
				FileOutputStream oStream = null;
				try {
					oStream = new FileOutputStream(jpegPath);
					rectBitmap.compress(Bitmap.CompressFormat.JPEG, 50, oStream);
					Log.e("cyn", "********111111*********");
					saveJpeg(rectBitmap);
					rectBitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (oStream != null) {
						try {
							oStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// The path sent is whichever jpegPath the last saveJpeg call set, or null if no save
			// ran.
			Intent intent = new Intent();
			intent.setClass(TakePhotoActivity.this,
					PhotoPreviewActivity.class);
			intent.putExtra("picurl", jpegPath);
			Log.e("cyn","picurl"+jpegPath);
			startActivity(intent);
		}
	};

	// 触摸对焦
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// Any touch on the screen starts a new autofocus, once the camera is open.
			if (camera != null) {
				camera.autoFocus(autoFocusCallback);
			}
		}
		return true;
	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Runs on every size or format change of the surface, reapplying the picture size and
		// restarting preview and autofocus each time.
		initcamera();

	}

	/**
	 * Stops preview and frees the camera when the preview surface goes away.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
		}
	}
	// 点击开灯
	public static void turnLightOn(Camera mCamera) {
		if (mCamera == null) {
			return;
		}

		Camera.Parameters parameters = mCamera.getParameters();
		if (parameters == null) {
			return;
		}

		List<String> flashModes = parameters.getSupportedFlashModes();
		// Check if camera flash exists
		if (flashModes == null) {
			return;
		}

		String flashMode = parameters.getFlashMode();
		// Nothing changes when the torch is already on or when the camera does not list torch
		// among its flash modes; the earlier returns cover cameras with no flash at all.
		if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
			// Turn on the flash
			if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(parameters);

			}
		}
	}
	// 点击灭灯
	public static void turnLightOff(Camera mCamera) {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		if (parameters == null) {
			return;
		}
		List<String> flashModes = parameters.getSupportedFlashModes();
		String flashMode = parameters.getFlashMode();
		// Check if camera flash exists
		if (flashModes == null) {
			return;
		}
		// Writes new parameters only when the flash is not already off and off is a supported
		// mode; otherwise it just logs that off is unsupported.
		if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
			// Turn off the flash
			if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(parameters);

			} else {
				Log.e("cyn","FLASH_MODE_OFF not supported");
			}
		}
	}
}
