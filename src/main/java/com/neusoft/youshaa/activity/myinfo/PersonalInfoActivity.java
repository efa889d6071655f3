/*
 * Shows the logged-in user's avatar, nickname, name, sex, birthday and phone, and lets each be
 * changed. onCreate seeds the birthday wheel fields mYear/mMonth/mDay from the stored birthday
 * before calling init(). onResume re-reads the stored user info each time the screen returns and
 * fills every row, loading the avatar with Picasso and falling back to a locally cached PNG.
 * Nickname, name, sex and phone go to PersonalInputActivity. The avatar goes through a gallery or
 * camera pick, then ClipImageActivity, then an UpUserFace upload. A birthday picked on three
 * wheels is sent with UpUserInfo, and the reply refreshes the application's user info and the
 * wheel seed.
 */
package com.neusoft.youshaa.activity.myinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.activity.BaseActivity;
import com.neusoft.youshaa.activity.other.ClipImageActivity;
import com.neusoft.youshaa.common.Constant;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.customview.ItemLayout;
import com.neusoft.youshaa.common.customview.TitleLayout;
import com.neusoft.youshaa.common.customview.selectbirthdayview.OnWheelScrollListener;
import com.neusoft.youshaa.common.customview.selectbirthdayview.WheelView;
import com.neusoft.youshaa.common.customview.selectbirthdayview.adapter.NumericWheelAdapter;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.ImageTools;
import com.neusoft.youshaa.common.utils.ViewOnTouchListener;
import com.neusoft.youshaa.webapi.GetUserInfo;
import com.neusoft.youshaa.webapi.UpUserFace;
import com.neusoft.youshaa.webapi.UpUserInfo;
import com.neusoft.youshaa.webapi.core.IRestApiListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * First year on the year wheel. Wheel index i stands for year i + 1900, so index 96 is 1996.
	 */
	private static final int STARTYEAR = 1900;
	/**
	 * Request codes for onActivityResult. AFTER_CLIP_IMAGE_INTENT_RESULT is the request code used
	 * when launching ClipImageActivity.
	 */
	private static final int SELECT_PHOTO_INTENT_REQUEST = 1;
	private static final int TAKE_PICTURE_INTENT_REQUEST = 2;
	private static final int AFTER_CLIP_IMAGE_INTENT_RESULT = 3;

	private TitleLayout titleLayout;
	private RelativeLayout headRelativeLayout;
	private ItemLayout nicknameItemLayout;
	private ItemLayout nameItemLayout;
	private ItemLayout sexItemLayout;
	private ItemLayout birthItemLayout;
	private ItemLayout phoneItemLayout;
	
	private ImageView imageView;

	private ViewOnTouchListener viewOnTouchListener;
	private PopupWindow pop;

	private Dialog dl;

	private String birthday;

	/**
	 * Only the file name of the camera output, "<millis>.jpg", under Constant.PICTURE_DIR. It is
	 * set before the camera starts and read back when the result arrives.
	 */
	private String takePhotoImagePath;

	private Dialog loadingDialog;

	/**
	 * Path of the clipped image handed back by ClipImageActivity, which is then uploaded.
	 */
	private String imagePath;
	
	private String saveImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.activity_personalinfo);
	// The birthday is expected as "yyyy-MM-dd". When it is null or empty, the defaults 1996/0/1
	// are kept. "1990-05-20" gives mYear 1990, mMonth 4 (0-based) and mDay 20. A value without two
	// dashes or with non-numeric parts throws here.
	if (CommonUtils.reloadLoginUserInfo().birthday==null || CommonUtils.reloadLoginUserInfo().birthday.length()==0) {
	
	} else {
		String[] birthdayParts = CommonUtils.reloadLoginUserInfo().birthday.split("-");
		mYear = Integer.parseInt(birthdayParts[0]);
		mMonth = Integer.parseInt(birthdayParts[1])-1;
		mDay = Integer.parseInt(birthdayParts[2]);
	}
	
	
	// Runs after the wheel seed fields are set, so anything built later starts from the stored
	// birthday.
	init();
    }

    @Override
    public void initView() {
    	titleLayout=(TitleLayout) findViewById(R.id.personal_info_title);
	headRelativeLayout = (RelativeLayout) findViewById(R.id.personal_info_head);
	nicknameItemLayout = (ItemLayout) findViewById(R.id.personal_info_nickname);
	nameItemLayout = (ItemLayout) findViewById(R.id.personal_info_name);
	sexItemLayout = (ItemLayout) findViewById(R.id.personal_info_sex);
	birthItemLayout = (ItemLayout) findViewById(R.id.personal_info_birthday);
	phoneItemLayout = (ItemLayout) findViewById(R.id.personal_info_phone);
	
	imageView=(ImageView) findViewById(R.id.personal_info_right_imgview);
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	// The avatar source comes from the reloaded user info's face URL first, then from the
    	// picture URL kept in UserSharePrefence. If both are empty, imageView is left unchanged.
    	if (!TextUtils.isEmpty(CommonUtils.reloadLoginUserInfo().face)) {
    		final RequestCreator requestCreator = Picasso.with(this)
					.load(Uri.parse(CommonUtils.reloadLoginUserInfo().face));
    		requestCreator.into(imageView, new Callback() {

				@Override
				public void onSuccess() {
					// 加载成功之后进行缓存图片
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Picasso's get() is a blocking fetch and may not run on the main
								// thread, hence the worker thread. The bitmap is cached as
								// PICTURE_DIR + user id + ".png" for onError to reuse.
								Bitmap bitmap = requestCreator.get();
								saveBitmap(bitmap,
										CommonUtils.reloadLoginUserInfo().id);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}

				@Override
				public void onError() {
					// Only for a logged-in user does a failed network load fall back to the PNG
					// that saveBitmap wrote earlier, and only if that file exists.
					if(new UserSharePrefence(PersonalInfoActivity.this).getLogin()){
						File file = new File(Constant.PICTURE_DIR + CommonUtils.reloadLoginUserInfo().id + ".png");
						if (file.exists()) {
							Picasso.with(PersonalInfoActivity.this).load(file).into(imageView);
						}
					}
				}
			});
    	}else if(!TextUtils.isEmpty(new UserSharePrefence(this).getPicUrl())){
    		// Same load-then-cache flow as above, but the URL comes from preferences; the cache
    		// file is still named after the reloaded user id.
    		final RequestCreator requestCreator = Picasso.with(this)
					.load(Uri.parse(new UserSharePrefence(this).getPicUrl()));
    		requestCreator.into(imageView, new Callback() {

				@Override
				public void onSuccess() {
					// 加载成功之后进行缓存图片
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Bitmap bitmap = requestCreator.get();
								saveBitmap(bitmap,
										CommonUtils.reloadLoginUserInfo().id);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}

				@Override
				public void onError() {
					if(new UserSharePrefence(PersonalInfoActivity.this).getLogin()){
						File file = new File(Constant.PICTURE_DIR + CommonUtils.reloadLoginUserInfo().id + ".png");
						if (file.exists()) {
							Picasso.with(PersonalInfoActivity.this).load(file).into(imageView);
						}
					}
				}
			});
		}
    	if (!TextUtils.isEmpty(CommonUtils.reloadLoginUserInfo().nickname)) {
			nicknameItemLayout.setRightText(CommonUtils.reloadLoginUserInfo().nickname);
		}else {
			nicknameItemLayout.setRightText("");
		} 
		if (!TextUtils.isEmpty(CommonUtils.reloadLoginUserInfo().name)) {
			nameItemLayout.setRightText(CommonUtils.reloadLoginUserInfo().name);
		}else {
			nameItemLayout.setRightText("");
		} 


		// Sex code 0 shows 女 (female) and 1 shows 男 (male). Any other value leaves the row blank.
		if (CommonUtils.reloadLoginUserInfo().sex==0 || CommonUtils.reloadLoginUserInfo().sex==1) {
			sexItemLayout.setRightText(CommonUtils.reloadLoginUserInfo().sex==0? "女" :"男");
		}else {
			sexItemLayout.setRightText("");
		} 

		if (!TextUtils.isEmpty(CommonUtils.reloadLoginUserInfo().birthday)) {
			birthItemLayout.setRightText(CommonUtils.reloadLoginUserInfo().birthday);
		}else {
			birthItemLayout.setRightText("");
		}

		if (!TextUtils.isEmpty(CommonUtils.reloadLoginUserInfo().mobile)) {
			phoneItemLayout.setRightText(CommonUtils.formatMobile(CommonUtils.reloadLoginUserInfo().mobile));
		}else {
			phoneItemLayout.setRightText("");
		}
    }
    /**
     * Replaces any earlier file of that name and writes the bitmap as PNG. The quality argument is
     * ignored for this lossless format. Errors are only printed. Constant.PICTURE_DIR must already
     * exist, or opening the stream fails with FileNotFoundException. It is called from the worker
     * threads started in onResume.
     */
    public void saveBitmap(Bitmap bm, String picName) {
		File f = new File(Constant.PICTURE_DIR + picName + ".png");
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    @Override
    public void initEvent() {
    	titleLayout.setOnBackListener(new TitleLayout.OnBackListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
    	});
	headRelativeLayout.setOnClickListener(this);
	nicknameItemLayout.setOnClickListener(this);
	nameItemLayout.setOnClickListener(this);
	sexItemLayout.setOnClickListener(this);
	birthItemLayout.setOnClickListener(this);
	phoneItemLayout.setOnClickListener(this);

	// One touch listener instance is shared by all six rows.
	viewOnTouchListener = new ViewOnTouchListener();
	headRelativeLayout.setOnTouchListener(viewOnTouchListener);
	nicknameItemLayout.setOnTouchListener(viewOnTouchListener);
	nameItemLayout.setOnTouchListener(viewOnTouchListener);
	sexItemLayout.setOnTouchListener(viewOnTouchListener);
	birthItemLayout.setOnTouchListener(viewOnTouchListener);
	phoneItemLayout.setOnTouchListener(viewOnTouchListener);
    }
    @Override
	public View getTitleLayout() {
		return titleLayout;
	}
    
    @Override
    public void onClick(View v) {

	// Rapid repeated taps are dropped, so a double tap cannot open two dialogs or two input
	// screens.
	if (CommonUtils.isFastDoubleClick()) {
	    return;
	}
	int id = v.getId();
	switch (id) {

	case R.id.personal_info_head:
	    createButtomDialog(this).show();
	    break;
	// Request codes 101, 102, 103 and 105 have no case in onActivityResult. These rows change on
	// screen only through onResume re-reading the stored user info.
	case R.id.personal_info_nickname:
	    startActivityForResult(
		    new Intent(this, PersonalInputActivity.class).putExtra(
			    "input_flag", "nickname"), 101);
	    break;
	case R.id.personal_info_name:
	    startActivityForResult(
		    new Intent(this, PersonalInputActivity.class).putExtra(
			    "input_flag", "name"), 102);
	    break;
	case R.id.personal_info_sex:
	    startActivityForResult(
		    new Intent(this, PersonalInputActivity.class).putExtra(
			    "input_flag", "sex"), 103);
	    break;
	case R.id.personal_info_birthday:
	    createTimeDialog(this).show();
	    break;
	case R.id.personal_info_phone:
	    startActivityForResult(
		    new Intent(this, PersonalInputActivity.class).putExtra(
			    "input_flag", "phone"), 105);
	    break;
	}
    }

    /**
     * Builds a full-width dialog anchored to the bottom from a shared three-button layout. The
     * buttons are relabelled so that "update" opens the gallery and "unbinding" opens the camera.
     * Each action dismisses the dialog after starting its activity.
     */
    public Dialog createButtomDialog(final Context context) {

	final Dialog dialog = new Dialog(context, R.style.time_dialog);
	dialog.setCancelable(true);
	dialog.setCanceledOnTouchOutside(true);
	dialog.getWindow().setGravity(Gravity.BOTTOM);

	View v = LayoutInflater.from(this).inflate(
		R.layout.bottom_three_btn_layout, null);
	LinearLayout layout = (LinearLayout) v
		.findViewById(R.id.buttom_btn_layout);
	Button cancle = (Button) v.findViewById(R.id.buttom_btn_cancle);
	Button update = (Button) v.findViewById(R.id.buttom_btn_update);
	Button unbinding = (Button) v.findViewById(R.id.buttom_btn_unbinding);
	
	update.setText("从相册选择照片");
	unbinding.setText("拍照");
	
	cancle.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		dialog.dismiss();
	    }
	});
	update.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		Intent pickIntent = new Intent(Intent.ACTION_PICK,
			android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pickIntent, SELECT_PHOTO_INTENT_REQUEST);
		dialog.dismiss();
	    }

	});
	unbinding.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		Intent openCameraIntent = new Intent(
			MediaStore.ACTION_IMAGE_CAPTURE);

		// The file name comes from the current time in milliseconds, so each capture gets its own
		// file.
		takePhotoImagePath = System.currentTimeMillis() + ".jpg";

		// 定义想着需要保存图片的文件
		File takePicture = new File(Constant.PICTURE_DIR);
		File takePictureUrl = new File(Constant.PICTURE_DIR + takePhotoImagePath);
		// The picture directory is created before the camera is launched so the camera app has
		// somewhere to write.
		if (!takePicture.exists()) {
		    takePicture.mkdirs();
		}

		// EXTRA_OUTPUT makes the camera write the full image to this file. onActivityResult
		// rebuilds the same path from takePhotoImagePath instead of reading the returned intent.
		Uri imageUri = Uri.fromFile(takePictureUrl);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// 设置调用拍照的回调函数
		startActivityForResult(openCameraIntent,
			TAKE_PICTURE_INTENT_REQUEST);
		dialog.dismiss();
	    }
	});

	// The inner LinearLayout, not the inflated root, becomes the dialog content.
	dialog.setContentView(layout);
	WindowManager windowManager = getWindowManager();
	Display display = windowManager.getDefaultDisplay();
	WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
	params.width = display.getWidth(); // 设置dialog宽度为屏幕的
	dialog.getWindow().setAttributes(params);

	return dialog;

    }

    /**
     * Builds the full-width bottom birthday dialog. Its wheels come from getDataPick and start at
     * mYear/mMonth/mDay. "Complete" validates the chosen date and sends it through updateInfo.
     */
    public Dialog createTimeDialog(final Context context) {

	final Dialog dialog = new Dialog(context, R.style.time_dialog);
	dialog.setCancelable(true);
	dialog.setCanceledOnTouchOutside(true);
	dialog.getWindow().setGravity(Gravity.BOTTOM);

	View v = LayoutInflater.from(this).inflate(
		R.layout.choose_birthday_view, null);
	LinearLayout layout = (LinearLayout) v
		.findViewById(R.id.time_outlayout);
	TextView cancle = (TextView) v.findViewById(R.id.time_cancle);
	TextView complet = (TextView) v.findViewById(R.id.time_complet);
	LinearLayout timeLayout = (LinearLayout) v
		.findViewById(R.id.time_layout);

	cancle.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		dialog.dismiss();
	    }
	});
	complet.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		Calendar c=Calendar.getInstance();		
		// Both dates are encoded as yyyyMMdd numbers so one numeric comparison orders them. Year
		// index 96, month index 4 and day index 19 give 19960520.
		long now = Long.parseLong(c.get(Calendar.YEAR)+String.format("%02d", (c.get(Calendar.MONTH)+1))+String.format("%02d", c.get(Calendar.DATE)));                 
		long select = Long.parseLong(
				(year.getCurrentItem()+STARTYEAR)
				+""+(month.getCurrentItem()+1 < 10 ? ("0"+(month.getCurrentItem()+1)) : (month.getCurrentItem()+1))
				+""+(day.getCurrentItem()+1 < 10 ? ("0"+(day.getCurrentItem()+1)) : (day.getCurrentItem()+1)));
		// A date after today shows a toast, and the dialog stays open for another choice.
		if (select>now) {
			CommonUtils.ShowToast(PersonalInfoActivity.this, "生日不能大于当前日期", Toast.LENGTH_SHORT);
		}else{
			// Produces the same "yyyy-MM-dd" form that onCreate and updateInfo parse, for example
			// "1996-05-20".
			birthday = (year.getCurrentItem() + STARTYEAR)
				+ "-"
				+ ((month.getCurrentItem() + 1 < 10) ? ("0" + (month
					.getCurrentItem() + 1))
					: (month.getCurrentItem() + 1))
				+ "-"
				+ ((day.getCurrentItem() + 1 < 10) ? ("0" + (day.getCurrentItem() + 1))
					: (day.getCurrentItem() + 1));
			// Only the birthday is sent. The nickname, name and sex arguments are null.
			updateInfo(new UserSharePrefence(PersonalInfoActivity.this).getResponseToken(), null, null, birthday, null);
			dialog.dismiss();
		}
	    }
	});
	timeLayout.addView(getDataPick());
	dialog.setContentView(layout);
	WindowManager windowManager = getWindowManager();
	Display display = windowManager.getDefaultDisplay();
	WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
	params.width = display.getWidth(); // 设置dialog宽度为屏幕的
	dialog.getWindow().setAttributes(params);

	return dialog;

    }

    /**
     * Shows the loading dialog dl, then sends UpUserInfo asynchronously. Each callback path
     * cancels dl. On success with user info, the info is stored in the application and through
     * saveLoginUserInfo. The birthday row is updated ("未设定", meaning not set, when the birthday is
     * empty), and mYear/mMonth/mDay are re-parsed so the next birthday dialog opens on the saved
     * date.
     */
    private void updateInfo(String responseToken, String nickname, String name, String birthday, String sex) {
	try {
	    // Any failure while showing the loading dialog is caught, so the request is still sent.
	    dl = CommonUtils.createLoadingDialog(this);
	    dl.show();
	} catch (Exception e) {
	    e.printStackTrace();
	}

	UpUserInfo upUserInfo = new UpUserInfo(responseToken, nickname, name, birthday, sex);
	upUserInfo.asyncRequest(this,
		new IRestApiListener<UpUserInfo.Response>() {

		    @Override
		    public void onFailure(int statusCode, Throwable throwable,
			    UpUserInfo.Response response) {
			CommonUtils.showWebApiMessage(PersonalInfoActivity.this, response, "更换个人信息失败");
			dl.cancel();
		    }

		    @Override
		    public void onSuccess(int statusCode,
			    UpUserInfo.Response response) {
			if (response.isSucceed()) {
			    GetUserInfo.UserInfo userInfo = response.result.userinfo;

			    if (userInfo != null) {

					YoushaaApplication	app=(YoushaaApplication)getApplication(); 
					app.setUserInfo(userInfo);
					Log.e("su", "mobile-->"+app.getUserInfo().mobile);
					CommonUtils.saveLoginUserInfo(userInfo);
					dl.cancel();
					
					if (!TextUtils.isEmpty(userInfo.birthday)) {
						birthItemLayout.setRightText(userInfo.birthday);
						// Same "yyyy-MM-dd" parsing as in onCreate. The month is stored 0-based,
						// to match getDataPick's curMonth = mMonth + 1.
						String[] birthdayParts= userInfo.birthday.split("-");
				    	mYear = Integer.parseInt(birthdayParts[0]);
				    	mMonth = Integer.parseInt(birthdayParts[1])-1;
				    	mDay = Integer.parseInt(birthdayParts[2]);					
					}else {
						birthItemLayout.setRightText("未设定");
					}
			    } else {
				dl.cancel();
				CommonUtils.ShowToast(PersonalInfoActivity.this, "用户信息为空",
					Toast.LENGTH_SHORT);
			    }
			} else {
			    CommonUtils.showWebApiMessage(PersonalInfoActivity.this, response,
					"更换个人信息失败");
			    dl.cancel();
			}
		    }
		});

    }

    private WheelView year;
    private WheelView month;
    private WheelView day;
    
    /**
     * Wheel seed used when no birthday is stored, which is 1996-01-01. mMonth is 0-based and mDay
     * is 1-based.
     */
    private int mYear = 1996;
    private int mMonth = 0;
    private int mDay = 1;
    
    /**
     * The 1-based day selected before the latest year or month scroll. initDay uses it to clamp
     * the day wheel. It starts at 0, so the first initDay call never clamps.
     */
    private int currentDay;
    
    private View view = null;

    /**
     * Inflates a fresh three-wheel picker each time the birthday dialog is created. The year wheel
     * spans 1900 to the current year, so its index is year - 1900. Months show 01 to 12, and the
     * day range depends on the seed year and month. Adapters and visible counts are set before the
     * current items are positioned.
     */
    private View getDataPick() {
	Calendar c = Calendar.getInstance();
	int norYear = c.get(Calendar.YEAR);
	int curYear = mYear;
	int curMonth = mMonth + 1;
	int curDate = mDay;

	view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		.inflate(R.layout.wheel_date_picker, null);
	year = (WheelView) view.findViewById(R.id.year);
	NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(
		this, STARTYEAR, norYear);
	numericWheelAdapter1.setLabel("年");
	year.setViewAdapter(numericWheelAdapter1);
	year.setCyclic(false);// 是否可循环滑动
	year.addScrollingListener(scrollListener);

	month = (WheelView) view.findViewById(R.id.month);
	NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(
		this, 1, 12, "%02d");
	numericWheelAdapter2.setLabel("月");
	month.setViewAdapter(numericWheelAdapter2);
	month.setCyclic(false);
	month.addScrollingListener(scrollListener);

	day = (WheelView) view.findViewById(R.id.day);
	// The day adapter has to exist before day.setCurrentItem below, and its length depends on the
	// seed year and month.
	initDay(curYear, curMonth);
	day.setCyclic(false);
	
	
	year.setVisibleItems(7);
	month.setVisibleItems(7);
	day.setVisibleItems(7);

	// All three wheels are 0-based indexes. A seed of 1996, mMonth 4 and mDay 20 gives indexes 96,
	// 4 and 19.
	year.setCurrentItem(curYear - STARTYEAR);
	month.setCurrentItem(curMonth - 1);
	day.setCurrentItem(curDate - 1);
	return view;
    }

    /**
     * Attached only to the year and month wheels. When scrolling stops, the day wheel is rebuilt
     * for the newly selected year and month.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
	@Override
	public void onScrollingStarted(WheelView wheel) {

	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
	    int n_year = year.getCurrentItem() + STARTYEAR;
	    int n_month = month.getCurrentItem() + 1;

	    // Builds a zero-padded string and parses it back, so the result is simply the day index +
	    // 1; index 30 becomes 31.
	    currentDay = Integer.parseInt( ((day.getCurrentItem() + 1 < 10) ? ("0" + (day
		    .getCurrentItem() + 1)) : (day
		    .getCurrentItem() + 1)).toString());
	    initDay(n_year, n_month);

	}
    };

    

    /**
     * Sets up a popup with the same gallery and camera actions as createButtomDialog, using the
     * same request codes and photo path handling.
     */
    private void initPopWindow() {

	View v = LayoutInflater.from(this).inflate(
		R.layout.zh_common_takepiclayout, null);
	pop = new PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT,
		WindowManager.LayoutParams.WRAP_CONTENT, false);
	// A background drawable together with outside-touchable lets a touch outside the popup dismiss
	// it.
	pop.setBackgroundDrawable(new BitmapDrawable());
	pop.setOutsideTouchable(true);
	pop.setFocusable(true);

	Button hiddenTakePicBtn = (Button) v
		.findViewById(R.id.cancel_RepaireNew_Btn);
	hiddenTakePicBtn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View clickedView) {

		pop.dismiss();
	    }
	});
	Button choosePhoto = (Button) v
		.findViewById(R.id.choosePic_RepaireNew_Btn);
	choosePhoto.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View clickedView) {
		pop.dismiss();
		Intent pickIntent = new Intent(Intent.ACTION_PICK,
			android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pickIntent, SELECT_PHOTO_INTENT_REQUEST);
	    }
	});

	Button takePhoto = (Button) v.findViewById(R.id.takePic_RepaireNew_Btn);
	takePhoto.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View clickedView) {
		pop.dismiss();

		Intent openCameraIntent = new Intent(
			MediaStore.ACTION_IMAGE_CAPTURE);

		takePhotoImagePath = System.currentTimeMillis() + ".jpg";

		// 定义想着需要保存图片的文件
		File takePicture = new File(Constant.PICTURE_DIR);
		File takePictureUrl = new File(Constant.PICTURE_DIR + takePhotoImagePath);
		if (!takePicture.exists()) {
		    takePicture.mkdirs();
		}

		Uri imageUri = Uri.fromFile(takePictureUrl);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// 设置调用拍照的回调函数
		startActivityForResult(openCameraIntent,
			TAKE_PICTURE_INTENT_REQUEST);
	    }
	});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// The avatar pipeline runs in order. A gallery result becomes a file path through ImageTools;
	// a camera result uses the known output path. Either path goes to ClipImageActivity, and the
	// clipped result is uploaded. Cancelled results do nothing.
	switch (requestCode) {
	case SELECT_PHOTO_INTENT_REQUEST:
	    if (resultCode == Activity.RESULT_OK) {

		String img_path = ImageTools
			.getImageByIntent(this, data, true);
		Intent intent = new Intent(this, ClipImageActivity.class);
		intent.putExtra("imagePath", img_path);
		intent.putExtra("from", ClipImageActivity.CARD_USER_PHOTO_FLAG);
		startActivityForResult(intent, AFTER_CLIP_IMAGE_INTENT_RESULT);
	    }
	    break;
	case TAKE_PICTURE_INTENT_REQUEST:
	    // The path is rebuilt from takePhotoImagePath because the camera wrote to the EXTRA_OUTPUT
	    // file.
	    if (resultCode == Activity.RESULT_OK) {

		// 拍照图片的路径
		String img_path = Constant.PICTURE_DIR + takePhotoImagePath;
		Intent intent = new Intent(this, ClipImageActivity.class);
		intent.putExtra("imagePath", img_path);
		intent.putExtra("from", ClipImageActivity.CARD_USER_PHOTO_FLAG);
		startActivityForResult(intent, AFTER_CLIP_IMAGE_INTENT_RESULT);

	    }
	    break;
	case AFTER_CLIP_IMAGE_INTENT_RESULT:
	    if (resultCode == Activity.RESULT_OK) {
	    	saveImageUrl=null;
	    	// Assumes ClipImageActivity returns an intent carrying "imagePath" whenever the result
	    	// is RESULT_OK.
	    	imagePath = data.getStringExtra("imagePath");
	    	uploadImage(imagePath);
	    }
	    break;
	}
	// Runs for every request code, including the ones handled above.
	super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传图片
     * @param img_path
     */
    private void uploadImage(String img_path) {

		// A missing or unreadable file stops here with a toast and makes no request.
		File file = new File(img_path);
		if (!file.exists() || !file.canRead()) {
		    CommonUtils.ShowToast(this, "读取图片资源出错", Toast.LENGTH_SHORT);
		    return;
		}

		// A loading dialog still showing from an earlier upload is dismissed before a new one
		// replaces the field, so it is not left orphaned.
		if (loadingDialog != null && loadingDialog.isShowing()) {
		    loadingDialog.dismiss();
		}
		loadingDialog = CommonUtils.createLoadingDialog(this);
		loadingDialog.show();
		
		UpUserFace upUserFace=new UpUserFace(new UserSharePrefence(this).getResponseToken(), file);
		upUserFace.asyncRequest(this, new IRestApiListener<UpUserFace.Response>() {
			
			@Override
			public void onSuccess(int statusCode, UpUserFace.Response response) {
				if (response.isSucceed()) {
					loadingDialog.dismiss();
					
					// The new avatar URL is written into the application's user info, if any, and
					// saved. It is also stored as the preference picture URL, so onResume finds it
					// by either route.
					if ((YoushaaApplication.getApplication().getUserInfo()) != null) {
						YoushaaApplication.getApplication().getUserInfo().face = response.result.img_url;
						com.neusoft.youshaa.common.utils.CommonUtils.saveLoginUserInfo(YoushaaApplication.getApplication().getUserInfo());
						
					}
					new UserSharePrefence(PersonalInfoActivity.this).setPicUrl(response.result.img_url);
			    	// Any pending load into imageView is cancelled first, so a slower older
			    	// request cannot overwrite the new avatar.
			    	Picasso.with(PersonalInfoActivity.this).cancelRequest(imageView); 
			    	// Invalidating the cache entry for this URL makes the next load fetch it again
			    	// rather than reuse a cached image under the same URL.
			    	Picasso.with(PersonalInfoActivity.this).invalidate(response.result.img_url);// 手动清除
			    	Picasso.with(PersonalInfoActivity.this).load(response.result.img_url).into(imageView);
					Log.i("aaaa", response.result.img_url);
					CommonUtils.ShowToast(PersonalInfoActivity.this, "更新头像成功", Toast.LENGTH_SHORT);
				}else {
					com.neusoft.youshaa.common.utils.CommonUtils.showWebApiMessage(PersonalInfoActivity.this, response, "更新头像失败");
					loadingDialog.dismiss();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Throwable throwable,
					UpUserFace.Response response) {
				com.neusoft.youshaa.common.utils.CommonUtils.showWebApiMessage(PersonalInfoActivity.this, response, "更新头像失败");
				loadingDialog.dismiss();
			}
		});

    } 

    
    /**
     * Returns the number of days in a 1-based month. February gets 29 days in a leap year: divisible
     * by 4, and not by 100 unless by 400. Any month not listed, including values outside 1..12,
     * gets 30.
     */
    private int getDay(int year, int month) {
	int day = 30;
	boolean isLeapYear = false;
	// Leap test: a year divisible by 4 is a leap year unless divisible by 100 but not 400. 1900
	// gives February 28 days, and 2000 gives 29.
	switch (year % 4) {
	case 0:
	    isLeapYear = year % 100 != 0 || year % 400 == 0;
	    break;
	default:
	    isLeapYear = false;
	    break;
	}
	switch (month) {
	case 1:
	case 3:
	case 5:
	case 7:
	case 8:
	case 10:
	case 12:
	    day = 31;
	    break;
	case 2:
	    day = isLeapYear ? 29 : 28;
	    break;
	default:
	    day = 30;
	    break;
	}
	return day;
    }

    /**
     * Rebuilds the day adapter with 1 to getDay(year, month) entries. If the earlier day no longer
     * fits, the selection moves to the last day. With currentDay 31 and February 2001 (28 days),
     * the index becomes 27, which is day 28. Otherwise the wheel's current index is left as it
     * was.
     */
    private void initDay(int selectedYear, int selectedMonth) {
	NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(
		this, 1, getDay(selectedYear, selectedMonth), "%02d");
	numericWheelAdapter.setLabel("日");
	day.setViewAdapter(numericWheelAdapter);
	
	if (currentDay>getDay(selectedYear, selectedMonth)) {
		day.setCurrentItem(getDay(selectedYear, selectedMonth)-1);
	}
    }
    
}
