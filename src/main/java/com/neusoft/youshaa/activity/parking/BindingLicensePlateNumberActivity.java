/*
 * Lets the user enter a licence plate in three parts and uploads it through UpCarNo. The parts are
 * one province character from KeyView, then one code character and the remaining characters from
 * CarnumKeyView. initView prefills the three TextViews from the cached user info, and the keyboard
 * listeners in initEvent edit them. onClick joins the parts back with a space and validates them
 * before saveData. On a successful upload, a logged-in user's cached carno is updated and saved,
 * the self-help payment screen opens when the caller sent isPayClick with a store id, and
 * RESULT_OK goes back to the caller.
 */
package com.neusoft.youshaa.activity.parking;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.activity.BaseActivity;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.customview.CarnumKeyView;
import com.neusoft.youshaa.common.customview.KeyView;
import com.neusoft.youshaa.common.customview.TitleLayout;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.webapi.GetUserInfo;
import com.neusoft.youshaa.webapi.UpCarNo;
import com.neusoft.youshaa.webapi.core.IRestApiListener;

/**
 * 绑定车牌号码
 */
public class BindingLicensePlateNumberActivity extends BaseActivity implements View.OnClickListener{

	private TitleLayout titleLayout;
	private LinearLayout provinceLinearLayout;
	private LinearLayout codeLinearLayout;
	private TextView provinceTextView;
	private TextView codeTextView;
	private TextView numTextView;
	private Button sureButton;
	private KeyView keyView;
	private CarnumKeyView carnumKeyView;
	private Dialog loadingDialog;
	private UpCarNo upCarNo;
	private boolean isPayClick = false; //区分选车和自助缴费处的车牌绑定
	/**
	 * Store id handed on to SelfHelpPayActivity; while it is null the payment screen is not
	 * opened, even when isPayClick is true.
	 */
	private String storeID = null; 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindingcarnum);
		Intent intent = getIntent();
		if(intent != null){
			// Missing extras keep the defaults, isPayClick false and storeID null, so the screen
			// only binds the plate and returns a result.
			isPayClick = intent.getBooleanExtra("isPayClick", false);
			storeID = intent.getStringExtra("storeID");
		}
		init();
	}
	
	@Override
	public void initView() {
		titleLayout = (TitleLayout) findViewById(R.id.bindingcarnum_title);
		provinceLinearLayout = (LinearLayout) findViewById(R.id.carnum_province_layout);
		codeLinearLayout = (LinearLayout) findViewById(R.id.carnum_code_layout);
		provinceTextView = (TextView) findViewById(R.id.carnum_province_text);
		codeTextView = (TextView) findViewById(R.id.carnum_code_text);
		numTextView = (TextView) findViewById(R.id.carnum_fivenum_text);
		sureButton = (Button) findViewById(R.id.carnum_sure_btn);
		keyView = (KeyView) findViewById(R.id.key_board);
		carnumKeyView = (CarnumKeyView) findViewById(R.id.num_key_board);
		
		//给textview填充车牌字段
		GetUserInfo.UserInfo info = YoushaaApplication.getApplication().getUserInfo();
		if(info != null){
			String num = info.carno;
			// Only a stored value of exactly 8 characters is split: index 0 goes to the province,
			// index 1 to the code, index 2 is skipped and indexes 3 to 7 become the 5-character
			// number; any other value leaves the fields as laid out.
			if(!TextUtils.isEmpty(num) && num.length() == 8){
				provinceTextView.setText(num.substring(0,1));
				codeTextView.setText(num.substring(1,2));
				numTextView.setText(num.substring(3));
			}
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
		
		keyView.setOnKeyBoardItemClickListener(new KeyView.OnKeyBoardItemClickListener() {
			@Override
			public void OnKeyBoardItemClick(String province) {
				// Each province key replaces the single province character rather than appending
				// to it.
				provinceTextView.setText(province);
			}
		});
		
		carnumKeyView.setOnNumKeyBoardItemClickListener(new CarnumKeyView.OnNumKeyBoardItemClickListener() {
			@Override
			public void OnKeyBoardItemClick(String item,boolean isF) {
				// isF marks a code key, which replaces the code character; other keys append to
				// the number with no limit here, so overlong input is only rejected when the
				// confirm button checks the length.
				if(isF){
					codeTextView.setText(item);
				}else{
					String num = numTextView.getText().toString()+item;
					numTextView.setText(num);
				}
			}
			
			@Override
			public void OnButtonClick() {
				String num = numTextView.getText().toString();
				// Backspace only affects the number: on an empty number nothing happens, and the
				// province and code are never cleared by it.
				if(num.length() == 0){
					
				}else{
					numTextView.setText(num.substring(0,num.length()-1));
				}
			}
		});
		
		provinceLinearLayout.setOnClickListener(this);
		codeLinearLayout.setOnClickListener(this);
		numTextView.setOnClickListener(this);
		sureButton.setOnClickListener(this);
	}

	@Override
	public View getTitleLayout() {
		return titleLayout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.carnum_province_layout:
			keyView.setVisibility(View.VISIBLE);
			carnumKeyView.setVisibility(View.GONE);
			break;
		// The code and number fields share CarnumKeyView; goneNum and showNum switch it between
		// the two uses, so a field must be tapped before its keys are typed.
		case R.id.carnum_code_layout:
			keyView.setVisibility(View.GONE);
			carnumKeyView.setVisibility(View.VISIBLE);
			carnumKeyView.goneNum();
			break;
		case R.id.carnum_fivenum_text:
			keyView.setVisibility(View.GONE);
			carnumKeyView.setVisibility(View.VISIBLE);
			carnumKeyView.showNum();
			break;
		case R.id.carnum_sure_btn:	
			// A click that isFastDoubleClick reports as repeated is dropped, so the upload cannot
			// start twice.
			if(CommonUtils.isFastDoubleClick()){
				break;
			}
			// This rebuilds the layout that initView splits: one province character, one code
			// character and exactly 5 number characters, so length 8 with the first two set.
			String carnum = provinceTextView.getText().toString()+codeTextView.getText().toString()
					+" "+numTextView.getText().toString();
			// For example, province A, code B and number 1234 give "AB 1234", which has length 7
			// and shows the toast without uploading.
			if(carnum.length() != 8 || provinceTextView.length() != 1 || codeTextView.length() != 1){
				CommonUtils.ShowToast(this,"车牌信息有误",Toast.LENGTH_SHORT);
				break;
			}			
			//保存车牌信息
			saveData(carnum);
			break;
		}
	}
	
	/**
	 * 保存输入的车牌号码
	 * @param carnum
	 */
	private void saveData(String carnum){
		//如果车牌号码和之前保存的一样，不用保存，直接结束
		GetUserInfo.UserInfo info = YoushaaApplication.getApplication().getUserInfo();
		// An unchanged plate skips the request and finishes without setResult, so the caller gets
		// the default result instead of RESULT_OK.
		if(info != null && carnum.equals(info.carno)){
			finish();
		}else{
			// A failure to create or show the dialog is swallowed so the upload still runs.
			try {
				loadingDialog = CommonUtils.createLoadingDialog(this);
				loadingDialog.show();
			} catch (Exception e) {
			}
			// The request keeps the plate it was built with, and onSuccess reads it back through
			// getRequest instead of using the carnum parameter.
			upCarNo = new UpCarNo(new UserSharePrefence(this).getResponseToken(), carnum);
			upCarNo.asyncRequest(BindingLicensePlateNumberActivity.this, new IRestApiListener<UpCarNo.Response>() {
				@Override
				public void onFailure(int statusCode, Throwable error, UpCarNo.Response response) {
					loadingDialog.cancel();
					CommonUtils.showWebApiMessage(BindingLicensePlateNumberActivity.this, response, "绑定车牌号失败");
				}

				@Override
				public void onSuccess(int statusCode, UpCarNo.Response response) {
					loadingDialog.cancel();
					if (response.isSucceed()) {
						boolean islogin = new UserSharePrefence(
								BindingLicensePlateNumberActivity.this).getLogin();
						// Only a logged-in user's cached info is updated and persisted; otherwise
						// carNumber below is read from the unchanged cached value.
						if (islogin) {
							YoushaaApplication.getApplication().getUserInfo().carno = upCarNo
									.getRequest().carno;
							CommonUtils
									.saveLoginUserInfo(YoushaaApplication
											.getApplication().getUserInfo());
						}
						String carNumber = YoushaaApplication.getApplication()
								.getUserInfo().carno; //获取车牌
						// The payment screen opens in addition to returning RESULT_OK; this screen
						// finishes in both cases.
						if(isPayClick){
							if(storeID != null){
								Intent intent = new Intent(BindingLicensePlateNumberActivity.this,
										SelfHelpPayActivity.class);
								intent.putExtra("storeID", storeID);
								intent.putExtra("carNumber", carNumber);
								startActivity(intent);
							}
						}
						Intent intent = new Intent();
						setResult(RESULT_OK,intent); 
						finish();//结束BindingLicensePlateNumberActivity
					}else{
						// A reply that arrives but is not marked as succeeded keeps the screen
						// open and shows the server message or the fallback text.
						CommonUtils.showWebApiMessage(BindingLicensePlateNumberActivity.this, response, "绑定车牌号失败");
					}
				}
           });
		}	
	}
}
