/*
 * Shows whether the current user has a bound plate, and sends taps to login, plate binding,
 * payment or the car position page for the mall from the intent. onCreate registers a finish
 * receiver, then finds the views before setting their listeners. Each onResume reads mallID and
 * the plate again and switches between the bound and unbound layouts. The binding tap uses whether
 * the unbound layout is shown to pick between the bottom dialog and the login or binding flow.
 */
package com.neusoft.youshaa.activity.parking;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.activity.LoginActivity;
import com.neusoft.youshaa.activity.MipcaActivityCapture;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.customview.TitleLayout;
import com.neusoft.youshaa.common.utils.CommonUtils;

public class ParkingUpLoadActivity extends MipcaActivityCapture {

	/**
	 * 标题栏
	 */
	private TitleLayout titleLayout;
	/**
	 * 照明灯是否关闭标识
	 */
	private boolean isOff = true;
	/**
	 * 照明点击按钮
	 */
	private LinearLayout lightBT;
	/**
	 * 照明文字
	 */
	private TextView lighttext;
	/**
	 * 底部百分比布局
	 */
	private FrameLayout framelayout;
	/**
	 * 已经绑定车辆的布局
	 */
	private LinearLayout bindcarlayout, bindcar, carPositionBT;
	/**
	 * 未绑定车辆布局
	 */
	private LinearLayout notbindcarlayout;
	/**
	 * 绑定车辆的车牌文字
	 */
	private TextView carnumtext;
	/**
	 * 是否绑定车牌标识
	 */
	private boolean isbind = false;
	/**
	 * 底部的dialog
	 */
	private Dialog buttom_dl;
	/**
	 * 车牌号
	 */
	private String carNumber;
	/**
	 *mallid
	 */
	private String mallID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("broadcase_finish");
		registerReceiver(myBC, mIntentFilter);
		initView();
		initEvent();
	}

	@Override
	protected void onResume() {
		// Read on every resume and sent as mallID to the car position page, and as storeID to the
		// pay and binding pages.
		mallID = getIntent().getStringExtra("mallID");
		super.onResume();
		// carNumber is only replaced when user info exists, so without it the plate from an
		// earlier resume stays shown.
		if (YoushaaApplication.getApplication().getUserInfo() != null) {
			carNumber = YoushaaApplication.getApplication().getUserInfo().carno;
		}
		// The unbound layout set visible or gone here decides later whether the binding tap opens
		// the dialog.
		if (!TextUtils.isEmpty(carNumber)) {
			notbindcarlayout.setVisibility(View.GONE);
			bindcarlayout.setVisibility(View.VISIBLE);
			carnumtext.setText(carNumber);
		} else {
			notbindcarlayout.setVisibility(View.VISIBLE);
			bindcarlayout.setVisibility(View.GONE);
		}
		// Closes the bottom dialog on return so it does not stay over the refreshed layouts.
		if (buttom_dl != null && buttom_dl.isShowing()) {
			buttom_dl.dismiss();
		}
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		titleLayout = (TitleLayout) findViewById(R.id.parking_upload);
		framelayout = (FrameLayout) findViewById(R.id.parking_up_frameLayout_view);
		carPositionBT = (LinearLayout) findViewById(R.id.parking_up_car_position);
		bindcarlayout = (LinearLayout) findViewById(R.id.parking_up_binding_car);
		notbindcarlayout = (LinearLayout) findViewById(R.id.parking_up_not_binding_car);
		carnumtext = (TextView) findViewById(R.id.parking_up_binding_car_num);
		bindcar = (LinearLayout) findViewById(R.id.parking_up_binding_carlayout);
		// The dialog gets both layouts, so it can act on the bound and unbound display.
		buttom_dl = CommonUtils.createButtomDialog(
				ParkingUpLoadActivity.this, notbindcarlayout, bindcarlayout);
	}

	/**
	 * 初始化事件
	 */
	public void initEvent() {
		titleLayout.setOnBackListener(new TitleLayout.OnBackListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Not logged in goes to LoginActivity. Logged in reads the plate again, then pays with
		// mallID as storeID, or opens binding with isPayClick true when there is no plate.
		titleLayout.setButtonClickListener(new TitleLayout.OnButtonClickListener() {

			@Override
			public void onClick(View v) {
				UserSharePrefence userPf = new UserSharePrefence(
						v.getContext());
				if (!userPf.getLogin()) {
					Intent i = new Intent(ParkingUpLoadActivity.this,
							LoginActivity.class);
					startActivity(i);
				} else {
					if (YoushaaApplication.getApplication().getUserInfo() != null) {
						carNumber = YoushaaApplication.getApplication().getUserInfo().carno;
					}
					if (!TextUtils.isEmpty(carNumber)) {// 车牌号已经绑定，请跳到缴费页面
						// 缴费页面
						 startActivity(new Intent(ParkingUpLoadActivity.this,
						 SelfHelpPayActivity.class).putExtra("storeID",
						 mallID).putExtra("carNumber", carNumber));
					} else {// 车牌号未绑定，请跳到绑定车牌页面
						Intent i = new Intent(ParkingUpLoadActivity.this,
								BindingLicensePlateNumberActivity.class);
						i.putExtra("isPayClick", true);
						i.putExtra("storeID", mallID);
						startActivity(i);
					}

				}

			}
		});

		bindcar.setOnClickListener(listener);
		carPositionBT.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps that CommonUtils.isFastDoubleClick rejects do nothing.
			if (!CommonUtils.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.parking_up_car_position:
					// The car position page gets mallID and the plate as last read, which may be
					// null.
					startActivity(new Intent(ParkingUpLoadActivity.this,
							CarPositionNumberActivity.class).putExtra("mallID", mallID)
							.putExtra("carNumber", carNumber));
					break;

				case R.id.parking_up_binding_carlayout:
					// isShown is also false when a parent view is hidden. When false, the bottom
					// dialog opens; otherwise login or binding follows.
					if (!notbindcarlayout.isShown()) {
						// 弹出底部bottom
						buttom_dl.show();
					} else {
						UserSharePrefence user = new UserSharePrefence(
								ParkingUpLoadActivity.this);
						if (!user.getLogin()) {
							Intent loginIntent = new Intent(
									ParkingUpLoadActivity.this,
									LoginActivity.class);
							startActivity(loginIntent);
						} else {
							Intent bindingIntent = new Intent(
									ParkingUpLoadActivity.this,
									BindingLicensePlateNumberActivity.class);
							// Request code 1 is matched in onActivityResult.
							startActivityForResult(bindingIntent, 1);
						}
					}
					break;

				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK shows the bound layout with carNumber as last read.
		// onResume runs after this on return and refreshes again.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				notbindcarlayout.setVisibility(View.GONE);
				bindcarlayout.setVisibility(View.VISIBLE);
				carnumtext.setText(carNumber);
			}
			break;

		default:
			break;

		}
	}

	/**
	 * Finishes the page on the broadcast registered in onCreate.
	 */
	BroadcastReceiver myBC = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(myBC);
	}

}
