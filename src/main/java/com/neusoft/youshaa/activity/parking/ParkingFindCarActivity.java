/*
 * Shows the current user's bound plate and newest parking spot for the mall given in the intent,
 * and sends taps to the login, plate binding, payment or parking upload pages. onCreate registers
 * a finish receiver, then calls initView and initEvent in that order, because the listeners and
 * the bottom dialog need the views found first. Each onResume reads the plate from the
 * application's user info again, and reads the newest record from the local parking table. It then
 * switches between the bound and unbound layouts. The binding tap later reads the unbound layout's
 * visibility, which onResume sets, to decide whether to open the bottom dialog or go on to login
 * or binding.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.activity.LoginActivity;
import com.neusoft.youshaa.activity.MipcaActivityCapture;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.customview.TitleLayout;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.db.YoushaaHelperDB;
import com.neusoft.youshaa.db.modle.DBParkingInformation;
import com.neusoft.youshaa.webapi.GetUserInfo;

import java.util.List;

/**
 * 停车寻车的主页面
 */
public class ParkingFindCarActivity extends MipcaActivityCapture {
	/**
	 * 标题部分
	 */
	private TitleLayout titleLayout;
	/**
	 * 照明点击按钮
	 */
	private LinearLayout lightBT;
	/**
	 * 照明文字
	 */
	private TextView lighttext;
	/**
	 * 照明的可点击布局
	 */
	private FrameLayout framelayout;
	/**
	 * 对应布局中的RelativeLayout
	 */
	private RelativeLayout bindlayout, positionlayout;
	/**
	 * 对应绑定车牌中的控件
	 */
	private LinearLayout notbindingLayout;     //未绑定车辆布局
	private TextView bindingtext;         //是否绑定车辆的提示信息（展示）
	private TextView carnumbertext;      //车牌号
	private TextView positiontext;      //停车位置
	/**
	 * 判断当前灯位置
	 */
	private boolean isOff = true;
	/**
	 * 判断当前是否绑定车辆
	 */
	private boolean isbind = false;
	/**
	 * mallID
	 */
	private String mallID;
	/**
	 * position
	 */
	private String position;
	/**
	 * 底部dialog dl
	 */
	private Dialog buttom_dl;
	/**
	 * 车牌号
	 */
	private String carNumber;
	
	/**
	 * Mall ID of the newest parking record found in onResume, not the intent's mallID, and null
	 * when there is no record. It is sent as the storeID extra to the pay and binding pages.
	 */
	private String storeID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the page closes on any broadcast with
		// the action broadcase_finish for as long as it exists.
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("broadcase_finish");
		registerReceiver(myBC, mIntentFilter);
		// initView must come first: initEvent sets listeners on the views it finds, and the bottom
		// dialog is built from the binding views.
		initView();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GetUserInfo.UserInfo userInfo = YoushaaApplication.getApplication().getUserInfo();
		// Without user info the record query below runs with an empty userID.
		String userID = "";
		if (userInfo != null) {
			userID = userInfo.id;
		}
		// Read again on every resume; a null mallID is queried as an empty string below.
		mallID = getIntent().getStringExtra("mallID");

		// 取当前用户在该商场最近一条停车记录
		List<DBParkingInformation> list = YoushaaHelperDB.getInstance().queryDBOrderByData(DBParkingInformation.class,
				"addTime desc", "deleted = '0' AND userID = ? AND mallID = ?",
				new String[] { userID, mallID == null ? "" : mallID });

		// Only the newest record is used. When there is none, position and storeID are null.
		if (list != null && list.size() > 0) {
			// The query sorts by addTime desc, so index 0 is the newest record.
			DBParkingInformation info = list.get(0);
			position = info.carportName;
			storeID = info.mallID;
		} else {
			position = null;
			storeID = null;
		}
		// carNumber is null when there is no user info, so no earlier user's plate stays shown.
		if (YoushaaApplication.getApplication().getUserInfo() != null) {
			carNumber = YoushaaApplication.getApplication().getUserInfo().carno;
		} else {
			carNumber = null;
		}
		// With no record, position is null and the field shows empty.
		positiontext.setText(position);

		// The binding tap later treats a hidden unbound layout as the bound state, so this branch
		// decides what that tap does.
		if (!TextUtils.isEmpty(carNumber)) {// 有车牌号
			notbindingLayout.setVisibility(View.GONE);
			bindingtext.setText(R.string.sign_binding_tv);
			carnumbertext.setVisibility(View.VISIBLE);
			carnumbertext.setText(carNumber);
		} else {
			notbindingLayout.setVisibility(View.VISIBLE);
			carnumbertext.setVisibility(View.GONE);
			bindingtext.setText(R.string.parking_position_not_binding_sign);
		}
		// The bottom dialog is closed on return so it does not stay over the refreshed values.
		if (buttom_dl != null && buttom_dl.isShowing()) {
			buttom_dl.dismiss();
		}

	}

	/**
	 * 第一步：初始化页面
	 */
	public void initView() {
		titleLayout = (TitleLayout) findViewById(R.id.parking_findcar);
		framelayout = (FrameLayout) findViewById(R.id.parking_findcar_frameLayout_view);
		notbindingLayout = (LinearLayout) findViewById(R.id.parking_findcar_not_binding_car_sign);
		bindingtext = (TextView) findViewById(R.id.parking_findcar_binding_car_sign_tv);
		positiontext = (TextView) findViewById(R.id.parking_findcar_sign_car_number);
		carnumbertext = (TextView) findViewById(R.id.parking_findcar_binding_car_number);
		bindlayout = (RelativeLayout) findViewById(R.id.parking_findcar_binding);
		positionlayout = (RelativeLayout) findViewById(R.id.parking_findcar_position);
		buttom_dl = CommonUtils.createButtomDialogForSweep(ParkingFindCarActivity.this, notbindingLayout, bindingtext,
				carnumbertext);
	}

	/**
	 * 第二步：初始化事件
	 */
	public void initEvent() {
		titleLayout.setOnBackListener(new TitleLayout.OnBackListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Not logged in goes to LoginActivity. Logged in reads the plate again, then opens payment
		// with storeID and the plate, or opens binding with isPayClick true when there is no
		// plate.
		titleLayout.setButtonClickListener(new TitleLayout.OnButtonClickListener() {

			@Override
			public void onClick(View v) {
				UserSharePrefence user =  new UserSharePrefence(
						v.getContext());
				if (!user.getLogin()) {
					Intent intent = new Intent(ParkingFindCarActivity.this,
							LoginActivity.class);

					startActivity(intent);
				} else {
					// Only replaced when user info exists, otherwise the value from the last
					// onResume is kept.
					if (YoushaaApplication.getApplication().getUserInfo() != null) {
						carNumber = YoushaaApplication.getApplication().getUserInfo().carno;
					}
					if (!TextUtils.isEmpty(carNumber)) {// 车牌号已经绑定，请跳到缴费页面
						// 缴费页面
						startActivity(new Intent(ParkingFindCarActivity.this,
								SelfHelpPayActivity.class).putExtra(
								"storeID", storeID).putExtra("carNumber",
								carNumber));
						} else {// 车牌号未绑定，请跳到绑定车牌页面
						Intent i = new Intent(ParkingFindCarActivity.this,
								BindingLicensePlateNumberActivity.class);
						i.putExtra("isPayClick", true);
						i.putExtra("storeID", storeID);
						startActivity(i);
					}
				
				}
			}
		});
		bindlayout.setOnClickListener(listener);
		positionlayout.setOnClickListener(listener);
	}

	/**
	 * 控件点击事件
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps that CommonUtils.isFastDoubleClick rejects do nothing.
			if (!CommonUtils.isFastDoubleClick()) {
				switch (v.getId()) {
				case R.id.parking_findcar_position:
					Intent intent = new Intent(ParkingFindCarActivity.this,
							ParkingUpLoadActivity.class);
					// The upload page gets the marker extra sweep_parking_up and this page's
					// mallID.
					intent.putExtra("sweep_parking_up", "sweep_parking_up");
					intent.putExtra("mallID", mallID);
					startActivity(intent);
					break;

				case R.id.parking_findcar_binding:

					// A hidden unbound layout means a plate is shown, so the dialog built in
					// initView opens. A visible one leads to login or binding.
					if (notbindingLayout.getVisibility() != View.VISIBLE) {// 已经绑定
						// 弹出底部bottom
						buttom_dl.show();
					} else {// 未绑定
						UserSharePrefence user = new UserSharePrefence(
								ParkingFindCarActivity.this);
						if (!user.getLogin()) {
							Intent loginIntent = new Intent(
									ParkingFindCarActivity.this,
									LoginActivity.class);
							startActivity(loginIntent);
						} else {
							Intent bindingIntent = new Intent(
									ParkingFindCarActivity.this,
									BindingLicensePlateNumberActivity.class);
							// Request code 1 is matched in onActivityResult to switch the row to
							// the bound display.
							startActivityForResult(bindingIntent, 1);
						}
					}
					break;
				}
			}
		}
	};

	/**
	 * 点击车牌查询回来，重新刷新按钮的值，和底部的值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK changes the views, using carNumber as last read.
		// onResume runs after this on return and reads the plate again.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				notbindingLayout.setVisibility(View.GONE);
				bindingtext.setText(R.string.sign_binding_tv);
				carnumbertext.setVisibility(View.VISIBLE);
				carnumbertext.setText(carNumber);
			}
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
