/*
 * Shows the user's latest parking record for a mall and lets the user bind a plate or record a new
 * space. onCreate queries YoushaaHelperDB for undeleted records of the current user and mall,
 * newest addTime first. It keeps the first record and loads the map page built from its poid into
 * the web view. onResume refreshes the plate and space labels from the cached user info, picks the
 * bound or unbound state and closes the bottom dialog. The binding row opens that dialog, the
 * login screen or BindingLicensePlateNumberActivity for a result, and the position row opens
 * ParkingUpLoadActivity.
 */
package com.neusoft.youshaa.activity.parking;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.activity.BaseActivity;
import com.neusoft.youshaa.activity.LoginActivity;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.customview.CustomWebView;
import com.neusoft.youshaa.common.customview.TitleLayout;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.YoushaaUrlHelper;
import com.neusoft.youshaa.db.YoushaaHelperDB;
import com.neusoft.youshaa.db.modle.DBParkingInformation;
import com.neusoft.youshaa.webapi.GetUserInfo;

import java.util.List;

/**
 * 车位详情
 */
public class ParkingCarPositionActivity extends BaseActivity{
	private TitleLayout titleLayout;
	private CustomWebView customWebView;
	private LinearLayout notbindingLayout;
	private TextView bindingtext,carnumbertext;
	private TextView positionnumtext;
	private RelativeLayout bindlayout,positionlayout;
	private String carNumber;//车辆的车牌号
	private String position;//车位号
	private String mallID;//商场id
	private Dialog buttom_dl;
	private boolean isbind = false;
	private DBParkingInformation dbParkingInformation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parking_position);
		// initView and initEvent run here, before the query, so customWebView exists when loadUrl
		// is called.
		initView();
		initEvent();
		mallID = getIntent().getStringExtra("mallPID");
		String userID = "";
		GetUserInfo.UserInfo info = YoushaaApplication.getApplication().getUserInfo();
		if(info != null){
			userID = info.id;
		}
		// A null mall id is passed to the query as an empty string, so each placeholder gets a
		// string value.
		String mallIDArg = mallID != null ? mallID:"";
		//按时间先后对数据库数据进行查询
		List<DBParkingInformation> list = YoushaaHelperDB.getInstance().queryDBOrderByData
				(DBParkingInformation.class,"addTime desc","deleted = '0' AND userID = ?"+
						" AND mallID = ?", new String[] {userID,mallIDArg});
		// With no record, position stays null, nothing is loaded into the web view, and onResume
		// sets the space label to empty text.
		if(list != null && list.size() > 0){
			dbParkingInformation = list.get(0);
			position = dbParkingInformation.carportName;
			String url = YoushaaUrlHelper.getParkMenuURL(mallID,dbParkingInformation.poid);
			customWebView.loadUrl(url);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(YoushaaApplication.getApplication().getUserInfo() != null){
			// carNumber keeps its earlier value when no user info is cached, and is null on the
			// first resume.
			carNumber = YoushaaApplication.getApplication().getUserInfo().carno;
		}
		positionnumtext.setText(position);
		// A non-empty plate hides notbindingLayout; the binding click later checks that visibility
		// to choose what to open.
		if(!TextUtils.isEmpty(carNumber)){
			notbindingLayout.setVisibility(View.GONE);
			bindingtext.setText(R.string.sign_binding_tv);
			carnumbertext.setVisibility(View.VISIBLE);
			carnumbertext.setText(carNumber);
		}else{
			notbindingLayout.setVisibility(View.VISIBLE);
			carnumbertext.setVisibility(View.GONE);
			bindingtext.setText(R.string.parking_position_not_binding_sign);
		}
		// The bottom dialog is closed on each return to the screen.
		if(buttom_dl != null && buttom_dl.isShowing()){
			buttom_dl.dismiss();
		}
	}

	@Override
	public void initView() {
		titleLayout = (TitleLayout) findViewById(R.id.parking_position);
		customWebView = (CustomWebView) findViewById(R.id.parking_position_custom_webview);
		notbindingLayout = (LinearLayout) findViewById(R.id.parking_position_not_binding_car_sign);
		bindingtext = (TextView) findViewById(R.id.parking_position_binding_car_sign_tv);
		carnumbertext = (TextView) findViewById(R.id.parking_position_binding_car_number);
		positionnumtext = (TextView) findViewById(R.id.parking_position_sign_car_number);
		bindlayout = (RelativeLayout) findViewById(R.id.parking_position_binding);
		positionlayout = (RelativeLayout) findViewById(R.id.parking_position_position);

		// The dialog gets the same three views that onResume and onActivityResult update.
		buttom_dl = CommonUtils.createButtomDialogForSweep(this, notbindingLayout, bindingtext, carnumbertext);

		customWebView.setAllowShowErrorUi(false);
		customWebView.setOpenNewWindow(true);
	}

	@Override
	public void initEvent() {
		titleLayout.setOnBackListener(new TitleLayout.OnBackListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bindlayout.setOnClickListener(listener);
		positionlayout.setOnClickListener(listener);
	}

	@Override
	public View getTitleLayout() {
		return titleLayout;
	}
	
	private View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.parking_position_position:
				startActivity(new Intent(ParkingCarPositionActivity.this,ParkingUpLoadActivity.class)
				.putExtra("mallID",mallID).putExtra("sweep_parking_up", "sweep_parking_up"));
				break;
			case R.id.parking_position_binding:
				// When a plate is shown, the binding row opens the bottom dialog; otherwise a
				// logged-out user goes to login, and a logged-in user opens the binding screen.
				if(notbindingLayout.getVisibility() != View.VISIBLE){
					buttom_dl.show();
				}else{
					//判断是否登录
					boolean islogin = new UserSharePrefence(ParkingCarPositionActivity.this).getLogin();
					if(!islogin){
						startActivity(new Intent(ParkingCarPositionActivity.this,LoginActivity.class));
					}else{
						// Request code 1 matches the case handled in onActivityResult.
						startActivityForResult(new Intent(ParkingCarPositionActivity.this,BindingLicensePlateNumberActivity.class),1);
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Only RESULT_OK switches the labels to the bound state, and the plate text is taken
			// from the carNumber field.
			if (resultCode == RESULT_OK) {
				notbindingLayout.setVisibility(View.GONE);
				bindingtext.setText(R.string.sign_binding_tv);
				carnumbertext.setVisibility(View.VISIBLE);
				carnumbertext.setText(carNumber);
			}
			break;
		}
	}
}
