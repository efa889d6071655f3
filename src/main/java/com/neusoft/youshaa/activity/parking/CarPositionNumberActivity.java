/*
 * Collects a four-character parking-space number from MiddleLineCarnumKeyView, searches the mall's
 * indoor map for it and saves the first match as the user's parking record. onCreate captures the
 * user id from the cached user info and the mall id and plate from the intent. The keyboard
 * listeners build the text in carNumTextShow, and the confirm button checks its length before
 * search. A match is written to YoushaaHelperDB and a finish broadcast is sent. Then
 * ParkingCarPositionActivity opens with the mall id and this screen closes.
 */
package com.neusoft.youshaa.activity.parking;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gaode.indoormap.searchengine.IndoorE;
import com.neusoft.youshaa.R;
import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.activity.BaseActivity;
import com.neusoft.youshaa.common.customview.MiddleLineCarnumKeyView;
import com.neusoft.youshaa.common.customview.TitleLayout;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.MapNavigatorUtil;
import com.neusoft.youshaa.db.YoushaaHelperDB;
import com.neusoft.youshaa.db.modle.DBParkingInformation;
import com.neusoft.youshaa.webapi.GetUserInfo;

/**
 * 室内地图车位录入车位号
 */
public class CarPositionNumberActivity extends BaseActivity{
	private TitleLayout titleLayout;
	private TextView carNumText;
	private TextView carNumTextShow;
	private MiddleLineCarnumKeyView middleLineCarnumKeyView;
	private Button sureBtn;
	private Dialog dl;
	private String carNumber;//车辆的车牌号
	private String userID;//用户id
	private String mallID;//商场id
	private String positionMsg;//车位信息
	private GetUserInfo.UserInfo userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_position_number);
		// userID stays empty when no user is cached, so the record is then saved under an empty
		// id.
		userID = "";
		userInfo = YoushaaApplication.getApplication().getUserInfo();
		if(userInfo != null){
			userID = userInfo.id;
		}
		mallID = getIntent().getStringExtra("mallID");
		carNumber = getIntent().getStringExtra("carNumber");
		init();
		
	}
	
	@Override
	protected void onResume() {
		// Each return to the screen clears the typed number and brings carNumText back.
		super.onResume();
		carNumText.setVisibility(View.VISIBLE);
		carNumTextShow.setText("");
	}

	@Override
	public void initView() {
		titleLayout = (TitleLayout) findViewById(R.id.car_position_number_title);
		carNumText = (TextView) findViewById(R.id.car_position_number_background_text);
		carNumTextShow = (TextView) findViewById(R.id.car_position_number_background_text_show);
		sureBtn = (Button) findViewById(R.id.car_position_number_carnum_sure_btn);
		middleLineCarnumKeyView = (MiddleLineCarnumKeyView) findViewById(R.id.car_position_number_num_key_board);
	}

	@Override
	public void initEvent() {
		titleLayout.setOnBackListener(new TitleLayout.OnBackListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		middleLineCarnumKeyView.setOnNumKeyBoardItemClickListener(new MiddleLineCarnumKeyView.OnNumKeyBoardItemClickListener() {
			@Override
			public void OnKeyBoardItemClick(String insertText) {
				// Any key hides carNumText; it reappears only on backspace over empty input or in
				// onResume.
				carNumText.setVisibility(View.GONE);
				String num = carNumTextShow.getText().toString()+insertText;
				carNumTextShow.setText(num);
			}
			@Override
			public void OnButtonClick() {
				String num = carNumTextShow.getText().toString();
				// Backspace on an already empty entry brings carNumText back instead of deleting
				// anything.
				if(num.length() == 0){
					carNumText.setVisibility(View.VISIBLE);
				}else{
					carNumTextShow.setText(num.substring(0,num.length()-1));
				}
			}
		});
		sureBtn.setOnClickListener(listener);
	}

	@Override
	public View getTitleLayout() {
		return titleLayout;
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.car_position_number_carnum_sure_btn:
				positionMsg = carNumTextShow.getText().toString();
				// Exactly 4 characters are accepted; "12" or "12345" shows the toast and no search
				// is made.
				if(positionMsg.length() != 4){
					CommonUtils.ShowToast(CarPositionNumberActivity.this,"位置信息有误",Toast.LENGTH_SHORT);
					break;
				}
				//按车位号搜索
				search();
				break;
			}
		}
	};
	
	private void search() {
		// A dialog still showing from an earlier search is dismissed before a new one replaces the
		// field.
		if(dl != null && dl.isShowing()){
			dl.dismiss();
		}
		dl = CommonUtils.createLoadingDialog(this);
		dl.show();
		// Without a mall id the dialog is closed at once and nothing is searched or shown.
		if(mallID != null && positionMsg != null){
			// The result arrives through setData, and every branch of it cancels dl.
			MapNavigatorUtil.indoorSearchByKeyword(CarPositionNumberActivity.this,mallID,positionMsg,0,new MapNavigatorUtil.searchEndListener() {
				@Override
				public void setData(IndoorE[] indoorS) {
					if(indoorS != null){
						dl.cancel();
						// Only the first match is stored, broadcast, opened as the details page
						// and finished with. An empty array closes the dialog with no message.
						for(IndoorE indoorE : indoorS){
							Log.d("cyn","=============================="+indoorS.toString());
							DBParkingInformation mDBParkingInformation = new DBParkingInformation();
							mDBParkingInformation.userID = userID;
							// addTime is the value ParkingCarPositionActivity sorts on, newest
							// first, to choose the record it shows.
							mDBParkingInformation.addTime = System.currentTimeMillis();
							mDBParkingInformation.mallID = mallID;
							mDBParkingInformation.carNo = carNumber;
							// carportName holds the typed number, and poid the map id that the
							// details screen puts into its URL.
							mDBParkingInformation.carportName = positionMsg;
							mDBParkingInformation.fx = indoorE.nCenterX;
							mDBParkingInformation.fy = indoorE.nCenterY;
							mDBParkingInformation.floorID = indoorE.nFloorIndex;
							mDBParkingInformation.poid = indoorE.strSID;
							//保存车位信息
							YoushaaHelperDB.getInstance().saveDBData(mDBParkingInformation);
							//插入数据库之后销毁上一级页面
							Intent intentF = new Intent();
							// setPackage limits the broadcast to receivers inside this app's
							// package.
							intentF.setPackage("com.neusoft.youshaa");
							intentF.setAction("broadcase_finish");
							sendBroadcast(intentF);
							startActivity(new Intent(CarPositionNumberActivity.this,ParkingCarPositionActivity.class).putExtra("mallPID", mallID));
							finish();
							break;
						}
					}else{
						dl.cancel();
						// Posting to the main looper keeps the toast on the UI thread, whichever
						// thread calls setData.
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								CommonUtils.ShowToast(CarPositionNumberActivity.this,"位置信息有误",Toast.LENGTH_SHORT);
							}
						});
					}
				}
			});
		}else{
			dl.cancel();
		}
	}
}
