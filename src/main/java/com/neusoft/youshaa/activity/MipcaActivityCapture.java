/*
 * Scans QR codes, either live from the camera preview or from a picture picked from the gallery,
 * and routes the decoded text by the mode the launching intent selects. onCreate chooses the
 * layout and view ids for that mode, and onResume attaches to the SurfaceView; once the surface
 * exists, initCamera opens the camera and creates the CaptureActivityHandler, which delivers live
 * results to handleDecode. Gallery images are decoded on a worker thread in two passes, and the
 * text reaches handlePic through an AsyncTask so it is handled on the main thread. Both handlers
 * dispatch on scanMode: general codes go to a shared parser, parking codes are either saved to the
 * local database or used to navigate to the newest saved spot, and indoor codes are returned to
 * the caller. onPause closes the camera, and it is reopened on the next resume or surface
 * creation.
 */
package com.neusoft.youshaa.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.neusoft.youshaa.R;
import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.activity.parking.ParkingCarPositionActivity;
import com.neusoft.youshaa.common.customview.TitleLayout;
import com.neusoft.youshaa.common.customview.ViewfinderView;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.ImageTools;
import com.neusoft.youshaa.common.utils.MapNavigatorUtil;
import com.neusoft.youshaa.db.YoushaaHelperDB;
import com.neusoft.youshaa.db.modle.DBParkingInformation;
import com.neusoft.youshaa.webapi.GetUserInfo;
import com.neusoft.youshaa.zxing.CameraManager;
import com.neusoft.youshaa.zxing.CaptureActivityHandler;
import com.neusoft.youshaa.zxing.InactivityTimer;
import com.neusoft.youshaa.zxing.RGBLuminanceSource;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 该类是二维码扫描界面，你可以在这里处理扫描得到的文本信息
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback {

    /**
     * Mode 0 is selected when the intent carries an extra whose key is this string and whose value
     * is this same string.
     */
    public static final String SWEEP_RIGHT = "sweep_right";
    
    /**
     * Created by initCamera after the camera opens; onPause quits it and sets it to null so the
     * next initCamera builds a fresh one.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True only between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether to
     * open the camera now or wait for surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * Both are reset to null on every onResume and passed unchanged into the
     * CaptureActivityHandler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Cleared in onResume whenever the ringer is not in normal mode, so silent and vibrate modes
     * get no beep.
     */
    private boolean playBeep;
    private boolean vibrate;
    private TitleLayout titleLayout;
    private FrameLayout framelayout;
    private LinearLayout lightBT;
    private TextView lighttext;
    private SurfaceView surfaceView;
    private Bitmap scanBitmap;
    /**
     * Ties the gallery pick started from the title bar to its result in onActivityResult.
     */
    private static final int REQUEST_CODE = 234;
    /**
     * Written on the main thread in onActivityResult and then read by the decoding worker thread.
     */
    private String photo_path;
    /**
     * Decoded gallery text; the worker thread stores it before starting AnotherTask, which reads
     * it back on the main thread.
     */
    private String recode;
    /**
     * carNum and userID come from the logged-in user in onCreate; with no user, userID stays ""
     * and carNum stays null, and both still go into parking queries and records.
     */
    private String carNum;
    private GetUserInfo.UserInfo userInfo ;
    //0普通扫码，1停车上传，2寻车，3室内寻路
    private int scanMode = 0;//指定是哪个页面发出的扫描请求
    /**
     * Selects mode 3 in the same way as SWEEP_RIGHT: the extra's key and value are both this
     * string.
     */
    private static final String INDOOR_RIGHT = "indoor_right";//室内寻路使用

    //找车标志
    public static final String SWEEP_FIND_CAR = "sweep_find_car";
    //停车上传标志
    public static final String SWEEP_PARKING_UP = "sweep_parking_up";

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
    
    /**
     * Applied to both left and right channels in initBeepSound, on the 0 to 1 scale MediaPlayer
     * uses.
     */
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Vibration length in milliseconds for each successful live scan.
     */
    private static final long VIBRATE_DURATION = 200L;

    private String userID = "";
    private boolean isOff = true;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null, in which case the user-dependent fields keep their defaults.
        userInfo = YoushaaApplication.getApplication().getUserInfo();
        if (userInfo != null){
        	userID = userInfo.id;
        	carNum = userInfo.carno;
        }
        // The caller selects the mode by putting an extra whose key and value are both the same
        // constant. The mode sets scanMode, the layout and the view ids used in initview and
        // onResume.
        if (SWEEP_RIGHT.equals(getIntent().getStringExtra(SWEEP_RIGHT))) {
            scanMode = 0;
            setContentView(R.layout.qr_code_capture);
            viewfinderView = (ViewfinderView) findViewById(R.id.qr_viewfinder_view);
            initview();
        } else if (INDOOR_RIGHT.equals(getIntent().getStringExtra(INDOOR_RIGHT))) {
            scanMode = 3;
            setContentView(R.layout.qr_code_capture);
            viewfinderView = (ViewfinderView) findViewById(R.id.qr_viewfinder_view);
            initview();
        } else if(SWEEP_PARKING_UP.equals(getIntent().getStringExtra(SWEEP_PARKING_UP))) {
            scanMode = 1;
            setContentView(R.layout.activity_parkingupload);
            viewfinderView = (ViewfinderView) findViewById(R.id.parking_up_viewfinder_view);
            initview();
        } else if(SWEEP_FIND_CAR.equals(getIntent().getStringExtra(SWEEP_FIND_CAR))) {
            scanMode = 2;
            setContentView(R.layout.activity_parkingfindcar);
            viewfinderView = (ViewfinderView) findViewById(R.id.parking_findcar_viewfinder_view);
            initview();
        }
        // 初始化 CameraManager
        CameraManager.init(getApplication());
        // Stays false until surfaceCreated fires, so the first onResume always waits for the
        // surface callback.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The mode check is repeated because each layout chosen in onCreate uses a different id
        // for its preview SurfaceView.
        if (SWEEP_RIGHT.equals(getIntent().getStringExtra(SWEEP_RIGHT))) {
            scanMode = 0;
            surfaceView = (SurfaceView) findViewById(R.id.qr_preview_view);
        } else if (INDOOR_RIGHT.equals(getIntent().getStringExtra(INDOOR_RIGHT))) {
            scanMode = 3;
            surfaceView = (SurfaceView) findViewById(R.id.qr_preview_view);
        } else if(SWEEP_PARKING_UP.equals(getIntent().getStringExtra(SWEEP_PARKING_UP))) {
            scanMode = 1;
            surfaceView = (SurfaceView) findViewById(R.id.parking_up_preview_view);
        } else if(SWEEP_FIND_CAR.equals(getIntent().getStringExtra(SWEEP_FIND_CAR))) {
            scanMode = 2;
            surfaceView = (SurfaceView) findViewById(R.id.parking_findcar_preview_view);
        }
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // When the surface survived a pause, the camera is opened at once; otherwise
        // surfaceCreated will open it after the callback is registered.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Push-buffer type is what older Android versions need for a camera preview surface.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        // The beep is decided per resume, so a ringer change while paused takes effect on the next
        // resume.
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Must follow the playBeep decision, since initBeepSound creates no player when beeping is
        // off.
        initBeepSound();
        vibrate = true;
        // Brings the flash button label in line with the camera's current flash mode.
        updateLightBt();
    }

    /**
     * Must run after setContentView and after scanMode is set, because the view ids depend on the
     * layout. Modes 0 and 3 share a layout with a title bar, whose back button finishes and whose
     * right button opens the gallery picker; the parking layouts only have the flash button.
     */
    private void initview() {
        if(scanMode == 0 || scanMode == 3) {
            titleLayout = (TitleLayout) findViewById(R.id.sweep_title);
            lightBT = (LinearLayout) findViewById(R.id.qr_viewfinder_open_light);
            lighttext = (TextView) findViewById(R.id.qr_viewfinder_open_light_tv);
            titleLayout.setOnBackListener(new TitleLayout.OnBackListener( ) {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            titleLayout.setButtonClickListener(new TitleLayout.OnButtonClickListener( ) {
                @Override
                public void onClick(View v) {
                    // isFastDoubleClick filters out rapid repeated taps so only one picker is
                    // launched.
                    if (!CommonUtils.isFastDoubleClick()) {
                        Intent innerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(innerIntent, REQUEST_CODE);
                    }
                }
            });
        } else if(scanMode == 1) {
            lightBT = (LinearLayout) findViewById(R.id.parking_up_open_light);
            lighttext = (TextView) findViewById(R.id.parking_up_open_light_tv);
        } else if( scanMode == 2) {
            lightBT = (LinearLayout) findViewById(R.id.parking_findcar_open_light);
            lighttext = (TextView) findViewById(R.id.parking_findcar_open_light_tv);
        }
        lightBT.setOnClickListener(new View.OnClickListener( ) {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isFastDoubleClick()) {
                    try {
                        // A null or "off" mode turns the light on, and any other value turns it
                        // off. Any exception, for example when the camera never opened, shows the
                        // permission toast, and the finally block refreshes the label in every
                        // case.
                        String currentMode = CameraManager.get().getFlashMode();
                        Log.i("devlog",currentMode+"");
                        if (currentMode == null || "off".equals(currentMode)) {
                            CameraManager.get().turnLightOn();
                        } else {
                            CameraManager.get().turnLightOff();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.ShowToast(MipcaActivityCapture.this,"请开启摄像头权限",Toast.LENGTH_SHORT);
                    } finally {
                        updateLightBt( );
                    }
                }
            }
        });
    }

    /**
     * Shows "open light" with the car-button background while the flash mode is null or "off", and
     * otherwise "close light" with the turn-off background.
     */
    private void updateLightBt( ) {
        String currentMode = CameraManager.get().getFlashMode();
        if (currentMode == null || "off".equals(currentMode)) {
            lighttext.setText("打开灯光");
            lightBT.setBackgroundResource(R.mipmap.parking_carbtn);
        } else {
            lighttext.setText("关闭灯光");
            lightBT.setBackgroundResource(R.mipmap.turn_off_light);
        }
    }

    /**
     * 处理选择的图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the gallery request is handled; a cancelled pick returns a code other than
        // RESULT_OK and is ignored.
        switch (requestCode) {
            case REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Resolves the picked image to a file path that BitmapFactory can read.
                    photo_path = ImageTools.getImageByIntent(this, data, true);
                    // Bitmap loading and decoding run off the main thread so the UI stays
                    // responsive while a large photo is processed.
                    new Thread(new Runnable( ) {
                        @Override
                        public void run( ) {
                            // The first pass uses a heavily downsampled bitmap; only if it finds
                            // nothing does the second, finer pass run.
                            Result result = parseQRcodeBitmap(photo_path);
                            try {
                                if (result == null) {
                                	Log.i("devlog","   -----------");
                                	Result result2 = parseQRcodeBitmap2(photo_path);
                                	if (result2 == null) {
                            			// The toast is shown on the main thread, and this worker
                            			// thread ends.
                            			runOnUiThread(new Runnable( ) {
                            			    @Override
                            			    public void run( ) {
                            			        CommonUtils.ShowToast(MipcaActivityCapture.this,"二维码识别错误！", Toast.LENGTH_SHORT);
                            			    }
                            			});
                            		} else {
                            			Log.e("devlog", result2.toString());
                                        recode = result2.toString();
                                        Log.e("devlog", "recode: " + recode);
                                        // The task only carries the text across to the main
                                        // thread, where handlePic does the work.
                                        new AnotherTask().execute("JSON");
                            		}
                				} else {
                    				Log.e("devlog", result.toString());
                                    recode = result.toString();
                                    Log.e("devlog", "recode: " + recode);
                                    new AnotherTask().execute("JSON");
								}
                            } catch (Exception e) {
								e.printStackTrace();
								CommonUtils.ShowToast(MipcaActivityCapture.this,"二维码识别错误！", Toast.LENGTH_SHORT);
							}
                        }
                    }).start();
                }
                break;
        }
    }

    /**
     * 扫描二维码图片的方法
     */
    private Result parseQRcodeBitmap(String path) {
        // Reads the image size first and then decodes a reduced copy. inSampleSize is the height
        // divided by 400 using integer division: a 3000 px tall photo gives 7, which BitmapFactory
        // rounds down to a power of two, 4, so about 750 px tall. Heights under 400 give 0, which
        // is raised to 1. Returns null when the file cannot be decoded or no QR code is found.
        Result result = null;
        Hashtable<DecodeHintType, String> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        Log.e("devlog", "options.outHeight" + options.outHeight);
        Log.e("devlog", "options.outWidth " + options.outWidth);
        options.inSampleSize = options.outHeight / 400;//值越大图片越小
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1; //防止其值小于或等于0
        }
        Log.e("devlog", "path: " + path);
        Log.e("devlog", "options: " + options);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        Log.e("devlog", "bitmap: " + bitmap);
        if (bitmap != null) {
            // RGBLuminanceSource supplies pixel brightness, and HybridBinarizer turns it into the
            // black-and-white matrix that QRCodeReader scans.
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap);
            BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
            QRCodeReader reader = new QRCodeReader( );
            try {
                // decode throws when no valid code is found; the empty catch leaves result as null
                // so the caller can try the next pass.
                result = reader.decode(bitmap1, hints);
				
            } catch (Exception e) {
			}
        }
        return result;
    }

    /**
     * 扫描二维码图片的方法
     */
    private Result parseQRcodeBitmap2(String path) {
        // Identical to parseQRcodeBitmap except for a divisor of 1000, which keeps more detail. A
        // 3000 px tall photo gives 3, rounded down to 2, so about 1500 px tall, and anything under
        // 1000 px is decoded at full size. Used as the retry after the coarser pass fails.
        Result result = null;
        Hashtable<DecodeHintType, String> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); //设置二维码内容的编码
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        Log.e("devlog", "options.outHeight" + options.outHeight);
        Log.e("devlog", "options.outWidth " + options.outWidth);
        options.inSampleSize = options.outHeight / 1000;//值越大图片越小
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1; //防止其值小于或等于0
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap);
            BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
            QRCodeReader reader = new QRCodeReader( );
            try {
                result = reader.decode(bitmap1, hints);
				
            } catch (Exception e) {
			}
        }
        return result;
    }
    @Override
    protected void onPause() {
        // Stopping the decode loop before the camera closes keeps it from using a released camera;
        // nulling the handler makes initCamera create a new one on the next open.
        super.onPause();
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        // Releases the camera while the activity is in the background; it is reopened in onResume
        // or surfaceCreated.
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        // Stops the inactivity timer and releases the beep player before the activity is torn down.
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * 扫描二维码的方法
     */
    public void handleDecode(Result result, Bitmap barcode) {
        // Called with each live camera result. The flash button is disabled while the result is
        // processed and re-enabled at the end. An empty result shows a failure toast and closes
        // the screen.
        lightBT.setEnabled(false);
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String resultString = result.getText();
        if (resultString.equals("")) {
            CommonUtils.ShowToast(this,"二维码扫描失败", Toast.LENGTH_SHORT);
            finish();
        } else {
            Log.e("devlog", "resultString: " + resultString);
            if (scanMode == 0) {
                // A return of 0 closes the screen; any other value shows a failure toast and
                // leaves it open.
                if (CommonUtils.execParseQRCode(this, resultString) == 0) {
                    finish();
                } else {
                    CommonUtils.ShowToast(this,"二维码扫描失败", Toast.LENGTH_SHORT);
                }
            } else if (scanMode == 1) {//停车上传
                parkingUp(resultString);
            } else if (scanMode == 2) {//寻停车
                parkingFindcar(resultString);
            } else if (scanMode == 3) {//室内寻路
                // Mode 3 hands the raw text back to the launching activity under the "result"
                // extra.
                setResult(RESULT_OK, new Intent().putExtra("result", resultString));
                finish( );
            }
        }
        lightBT.setEnabled(true);
    }
    
    /**
     * Same dispatch as handleDecode but for text decoded from a gallery image, so there is no
     * beep, vibration or inactivity-timer call. It runs on the main thread through AnotherTask.
     */
    public void handlePic(String resultString) {
        lightBT.setEnabled(false);
        if (resultString.equals("")) {
            CommonUtils.ShowToast(this,"二维码扫描失败", Toast.LENGTH_SHORT);
            finish();
        } else {
            Log.e("devlog", "resultString: " + resultString);
            if (scanMode == 0) {
                if (CommonUtils.execParseQRCode(this, resultString) == 0) {
                    finish();
                } else {
                    CommonUtils.ShowToast(this,"二维码扫描失败", Toast.LENGTH_SHORT);
                }
            } else if (scanMode == 1) {//停车上传
                parkingUp(resultString);
            } else if (scanMode == 2) {//寻找停车地点
                parkingFindcar(resultString);
            } else if (scanMode == 3) {//室内寻路
                setResult(RESULT_OK, new Intent().putExtra("result", resultString));
                finish( );
            }
        }
        lightBT.setEnabled(true);
    }

    //查找停车位置
    private void parkingFindcar(String resultString) {
        // Parses the code into a map and reads the values under "m", "z", "x" and "y" as mall,
        // floor and coordinates. Each value goes through String.valueOf, so a missing key becomes
        // the text "null" and that field stays null. A value that will not parse as a number
        // throws and ends in the not-parking toast.
        try {
            Map<String, Object> returnParams = CommonUtils.parseQRCode(this, resultString);
            String type = String.valueOf(returnParams.get("t"));
            String mallPID = String.valueOf(returnParams.get("m"));
            Integer floorID = null;
            if (!"null".equals(String.valueOf(CommonUtils.getMapValue(returnParams, "z")))) {
                floorID = Integer.valueOf(String.valueOf(CommonUtils.getMapValue(returnParams, "z")));
            }
            Double longitude = null;
            if (!"null".equals(String.valueOf(CommonUtils.getMapValue(returnParams, "x")))) {
                longitude = Double.valueOf(String.valueOf(CommonUtils.getMapValue(returnParams, "x")));
            }
            Double latitude = null;
            if (!"null".equals(String.valueOf(CommonUtils.getMapValue(returnParams, "y")))) {
                latitude = Double.valueOf(String.valueOf(CommonUtils.getMapValue(returnParams, "y")));
            }
            String msg = String.valueOf(returnParams.get("msg"));
            String poiID = String.valueOf(returnParams.get("p"));
            // A zero coordinate counts as missing, so only codes with both coordinates nonzero are
            // treated as parking codes.
            if (longitude == null || latitude == null || longitude == 0 || latitude == 0) {
                CommonUtils.ShowToast(this, "该二维码不属于停车场",Toast.LENGTH_SHORT);
            } else {
                YoushaaHelperDB instance = YoushaaHelperDB.getInstance( );
                List<DBParkingInformation> infList;
                // Newest first by addTime, so get(0) is the most recently saved, non-deleted spot
                // for this user and mall.
                infList = instance.queryDBOrderByData(DBParkingInformation.class, "addTime desc",
                        "deleted = '0' AND userID = ? AND mallID = ?", new String[]{userID, mallPID == null ? "" : mallPID});
                // When nothing has been saved for this mall, the method ends without a message.
                if (infList != null && infList.size() > 0) {
                    DBParkingInformation inf = infList.get(0);
                    Double toX = inf.fx;
                    Double toY = inf.fy;
                    Integer toFlood = inf.floorID;
                    // Coordinates are compared as strings: a code value "12.5" matches a stored
                    // 12.5, because String.valueOf gives "12.5". Floors match when both are null
                    // or both are equal.
                    if (String.valueOf(CommonUtils.getMapValue(returnParams, "x")).equals(String.valueOf(inf.fx)) && String.valueOf(CommonUtils.getMapValue(returnParams, "y")).equals(String.valueOf(inf.fy)) && (floorID == null ? toFlood == null : floorID.equals(toFlood))) {
                        CommonUtils.ShowToast(this, "当前位置为停车位置！",Toast.LENGTH_SHORT);
                    } else {
                        // Passes the scanned coordinates and floor, then the stored spot's
                        // coordinates and floor, and closes the scanner once navigation starts.
                        MapNavigatorUtil.directlyIntoFloor(MipcaActivityCapture.this, mallPID, mallPID, longitude, latitude, floorID, toX, toY, toFlood);
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            CommonUtils.ShowToast(this, "该二维码不属于停车场",Toast.LENGTH_SHORT);
        }
    }
    //停车位置上传
    private void parkingUp(String resultString) {
        // Accepts only codes whose "t" value is "1". With nonzero coordinates, it saves a parking
        // record stamped with the current time, broadcasts a finish action, and opens the
        // car-position screen for the mall. A type-1 code without usable coordinates does nothing;
        // any other type, or a parse error, shows the not-parking toast.
        try {
            Map<String, Object> returnParams = CommonUtils.parseQRCode(this, resultString);
            String type = String.valueOf(returnParams.get("t"));
            String mallPID = String.valueOf(returnParams.get("m"));
            Log.e("devlog", "type: " + type);
            Log.e("devlog", "mallPID: " + mallPID);
            Integer floorID = null;
            if (!"null".equals(String.valueOf(CommonUtils.getMapValue(returnParams, "z")))) {
                floorID = Integer.valueOf(String.valueOf(CommonUtils.getMapValue(returnParams, "z")));
            }
            Double longitude = null;
            if (!"null".equals(String.valueOf(CommonUtils.getMapValue(returnParams, "x")))) {
                longitude = Double.valueOf(String.valueOf(CommonUtils.getMapValue(returnParams, "x")));
            }
            Double latitude = null;
            if (!"null".equals(String.valueOf(CommonUtils.getMapValue(returnParams, "y")))) {
                latitude = Double.valueOf(String.valueOf(CommonUtils.getMapValue(returnParams, "y")));
            }
            String msg = String.valueOf(returnParams.get("msg"));
            String poiID = String.valueOf(returnParams.get("p"));
            Log.e("devlog", "floorID: " + floorID);
            Log.e("devlog", "longitude: " + longitude);
            Log.e("devlog", "latitude: " + latitude);
            Log.e("devlog", "msg: " + msg);
            Log.e("devlog", "poiID: " + poiID);
            if ("1".equals(type)) {
                if (longitude != null && latitude != null && longitude != 0 && latitude != 0) {
                    DBParkingInformation inf = new DBParkingInformation();
                    // The time in milliseconds is what parkingFindcar sorts by, so the newest
                    // upload becomes the spot it navigates to.
                    inf.addTime = System.currentTimeMillis();
                    inf.userID = userID;
                    inf.carNo = carNum;
                    inf.mallID = mallPID;
                    inf.carportName = msg;
                    inf.floorID = floorID;
                    inf.fx = longitude;
                    inf.fy = latitude;
                    inf.poid = poiID;
                    YoushaaHelperDB.getInstance( ).saveDBData(inf);
                    Intent intentF = new Intent();
                    // setPackage limits delivery of the broadcast to receivers inside this app's
                    // package.
                    intentF.setPackage("com.neusoft.youshaa");
                    intentF.setAction("broadcase_finish");
                    sendBroadcast(intentF);
                    startActivity(new Intent(this, ParkingCarPositionActivity.class).putExtra("mallPID",inf.mallID));
                    finish();
                }
            } else {
                CommonUtils.ShowToast(this, "该二维码不属于停车场",Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            CommonUtils.ShowToast(this, "该二维码不属于停车场",Toast.LENGTH_SHORT);
        }
    }

    /**
     * Initialize the camera.
     *
     * @param surfaceHolder The surface object which the camera will draw preview frames into.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        // If the camera cannot be opened, for example because it is in use or permission is
        // denied, this returns quietly with no handler, so no live decoding happens. A handler
        // that already exists is reused.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException e) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard makes sure the camera is opened only once for each surface lifetime.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume register for the callback again instead of
        // opening the camera on a dead surface.
        hasSurface = false;

    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null while the camera is closed, that is before initCamera succeeds and after
     * onPause.
     */
    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    private void initBeepSound() {
        // Creates the player only once per activity, and only when beeping is allowed.
        if (playBeep && mediaPlayer == null) {
            // Play the beep on the music stream.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer( );
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor can be closed once setDataSource has taken the data source.
                file.close( );
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                // Preparing synchronously here lets start() in playBeepSoundAndVibrate play the
                // beep without delay.
                mediaPlayer.prepare( );
            } catch (IOException e) {
                // A failed setup leaves the player null, so playBeepSoundAndVibrate skips the
                // beep.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        // Both checks are needed: playBeep can be true while setup failed and the player is null.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * 将图片识别出的二维码内容交给 handlePic 在主线程处理
     */
    private class AnotherTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(final String result) {
            // Reads the recode field rather than the task result, so it uses whatever text the
            // worker thread stored before calling execute.
            handlePic(recode);
        }

        @Override
        protected String doInBackground(final String... params) {
            // Returns its argument unchanged; the task exists only so that onPostExecute can call
            // handlePic on the main thread.
            return params[0];
        }
    }
}
