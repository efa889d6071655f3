/*
 * Phone-number registration screen. Both buttons first check input locally, then call
 * isRegistered(type), which shows a loading dialog and asks CheckMobile whether the number is
 * taken. Its callback continues to getCode for type 0, which sends an SMS code, or to register for
 * type 1. A successful registration stores the returned token and user info, then
 * loginAfterRegisterSuccess logs in with the same phone, password and device token, saves the
 * session, sets RESULT_OK, opens the mall and finishes. The click handler and the async callbacks
 * share the fields phone, code, pwd, token, isRegistered and the dialog dl, and the callbacks that
 * end a flow cancel dl.
 */
package com.neusoft.youshaa.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.activity.other.WebBrowseActivity;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.analytics.AnalyticsUtil;
import com.neusoft.youshaa.common.customview.InputEditText;
import com.neusoft.youshaa.common.customview.TitleLayout;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.YoushaaNativeApi;
import com.neusoft.youshaa.common.utils.YoushaaUrlHelper;
import com.neusoft.youshaa.webapi.CheckMobile;
import com.neusoft.youshaa.webapi.GetUserInfo;
import com.neusoft.youshaa.webapi.Login;
import com.neusoft.youshaa.webapi.Register;
import com.neusoft.youshaa.webapi.SendSms;
import com.neusoft.youshaa.webapi.core.IRestApiListener;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	private TitleLayout titleLayout;
	private Button getCodeButton, registerButton;
	private CheckBox showPWButton,checkBox;
	private TextView userTextView,clickTextView;
	private InputEditText phoneEditText,codeEditText,pwdEditText;
	/**
	 * phone, code and pwd are captured at click time and read later by the async callbacks. token
	 * is fixed in onCreate.
	 */
	private String phone,code,pwd,token;
	/**
	 * Created by isRegistered for each request chain and cancelled by whichever callback ends that
	 * chain.
	 */
	private Dialog dl;
	private CountDownTimer timer;
	private YoushaaApplication app;
	/**
	 * Written only by the CheckMobile callback and read by getCode and register to refuse a number
	 * that is already taken.
	 */
	private boolean isRegistered = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		init();
		// Uses the saved token first and falls back to the push registration ID when that is
		// empty. If both are empty, the button handlers refuse to continue.
		token = new UserSharePrefence(this).getToken();
		if (TextUtils.isEmpty(token)) {
			token = UmengRegistrar.getRegistrationId(this);
		}
	}

	@Override
	public void initView() {
		titleLayout = (TitleLayout) findViewById(R.id.register_title);
		getCodeButton = (Button) findViewById(R.id.register_getcode);
		registerButton = (Button) findViewById(R.id.register_btn);
		showPWButton = (CheckBox) findViewById(R.id.show_password);
		phoneEditText = (InputEditText) findViewById(R.id.register_phonenum);
		codeEditText = (InputEditText) findViewById(R.id.register_code);
		pwdEditText = (InputEditText) findViewById(R.id.register_pwd);
		checkBox = (CheckBox) findViewById(R.id.is_read_xieyi);
		userTextView = (TextView) findViewById(R.id.uesr_);
		clickTextView = (TextView) findViewById(R.id.is_read_xieyi_text);
	}

	@Override
	public void initEvent() {
		titleLayout.setOnBackListener(new TitleLayout.OnBackListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getCodeButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		
		showPWButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (showPWButton.isChecked()) {
					pwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					pwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Swapping the transformation method changes how the text is shown, so the field
				// is redrawn.
				pwdEditText.postInvalidate();
				// 切换后将EditText光标置于末尾
				CharSequence charSequence = pwdEditText.getText();
				if (charSequence != null) {
					// Selection.setSelection needs a Spannable, so the cast is guarded; a null or
					// non-spannable text leaves the cursor where it is.
					if (charSequence instanceof Spannable) {
						Spannable spannable = (Spannable) charSequence;
						Selection.setSelection(spannable, charSequence.length());
					}
				}
			}
		});
		userTextView.setOnClickListener(this);
		// Lets a tap on the agreement label toggle the checkbox, the same as tapping the box
		// itself.
		clickTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
			}
		});
	}

	
	@Override
	public View getTitleLayout() {
		return titleLayout;
	}

	@Override
	public void onClick(View v) {
		// Drops rapid repeat taps so a double tap cannot start two request chains or two loading
		// dialogs.
		if (CommonUtils.isFastDoubleClick())
            return;
		switch (v.getId()) {
		case R.id.register_getcode:
			phone = phoneEditText.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				CommonUtils.ShowToast(this, "手机号不能为空", Toast.LENGTH_SHORT);
				break;
			} else if (!Pattern.matches("^\\d{11}$", phone)) {
				CommonUtils.ShowToast(this, "手机号有误", Toast.LENGTH_SHORT);
				break;
			}
			if (TextUtils.isEmpty(token)) {
				CommonUtils.ShowToast(this, "sorry~未取得设备token", Toast.LENGTH_SHORT);
				break;
			}
			// Type 0 sends the flow on to getCode once the number is found to be free.
			isRegistered(0);
			break;
		case R.id.uesr_:
			Intent intentSearch = new Intent(v.getContext(), WebBrowseActivity.class);
			intentSearch.putExtra("title", "用户协议");
			intentSearch.putExtra("url", YoushaaUrlHelper.getUserAgreementURL());
			startActivity(intentSearch);
			break;
		case R.id.register_btn:
			phone = phoneEditText.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				CommonUtils.ShowToast(this, "手机号不能为空", Toast.LENGTH_SHORT );
				break;
			} else if (!Pattern.matches("^\\d{11}$", phone)) {
				CommonUtils.ShowToast(this, "手机号有误", Toast.LENGTH_SHORT  );
				break;
			}
			code = codeEditText.getText().toString().trim();
			// The code must be exactly 6 digits, so an empty field also fails this check.
			if (!Pattern.matches("^\\d{6}$", code)) {
				CommonUtils.ShowToast(this, "验证码有误", Toast.LENGTH_SHORT);
				break;
			}
			// The password is not trimmed, so leading or trailing spaces count toward its length.
			pwd = pwdEditText.getText().toString();
			if (TextUtils.isEmpty(pwd)) {
				CommonUtils.ShowToast(this, "密码不能为空", Toast.LENGTH_SHORT);
				break;
			} else if (pwd.length() < 6) {
				CommonUtils.ShowToast(this, "密码不能少于6位", Toast.LENGTH_SHORT);
				break;
			}
			if (TextUtils.isEmpty(token)) {
				CommonUtils.ShowToast(this, "sorry~未取得设备token", Toast.LENGTH_SHORT);
				break;
			}
			if (!checkBox.isChecked()) {
				CommonUtils.ShowToast(this, "请阅读并同意用户协议", Toast.LENGTH_SHORT);
				break;
			}
			// Type 1 sends the flow on to register after the availability check.
			isRegistered(1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs only from the CheckMobile callback, so isRegistered reflects the number just checked.
	 * When it is true, dl has already been cancelled there.
	 */
	private void register(){
		if (isRegistered) {
			CommonUtils.ShowToast(this, "该手机号已被注册", Toast.LENGTH_SHORT);
		} else {
			// pwd is passed for both password arguments, since the form has a single password
			// field.
			Register register = new Register(phone, code, pwd, pwd,token);
			register.asyncRequest(this, new IRestApiListener<Register.Response>() {

				@Override
				public void onSuccess(int statusCode, Register.Response response) {
					Log.e("su", "statusCode-->" + statusCode);
					if (response.isSucceed()) {
						// Saves the registration token right away. The login that follows
						// overwrites it with the login token on success.
						new UserSharePrefence(RegisterActivity.this).setResponseToken(response.result.token);
						GetUserInfo.UserInfo userInfo = response.result.userinfo;
						if (userInfo != null) {
							app = (YoushaaApplication) getApplication();
							app.setUserInfo(userInfo);
							Log.e("su", "mobile-->" + app.getUserInfo().mobile);
							// The dialog stays open here; loginAfterRegisterSuccess cancels it on
							// every outcome.
							loginAfterRegisterSuccess();
						} else {
							CommonUtils.ShowToast(RegisterActivity.this, "用户信息为空", Toast.LENGTH_SHORT);
							dl.cancel();
						}
					} else {
						CommonUtils.ShowToast(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT);
						dl.cancel();
					}
				}

				@Override
				public void onFailure(int statusCode, Throwable error, Register.Response response) {
					Log.e("su", "statusCode" + statusCode);
					CommonUtils.showWebApiMessage(RegisterActivity.this, response,
							"注册失败");
					dl.cancel();
				}
			});
		}
	}
	
	/**
	 * Logs in with the same phone, password and device token used to register, so the user ends up
	 * signed in without a second form.
	 */
	private void loginAfterRegisterSuccess(){
		final UserSharePrefence userSharePrefence = new UserSharePrefence(this);
		Login login = new Login(phone, pwd, token);
		login.asyncRequest(this, new IRestApiListener<Login.Response>() {
			@Override
			public void onSuccess(int statusCode, Login.Response response) {
				Log.e("su", "statusCode-->"+statusCode);
				if(response.isSucceed()){
					userSharePrefence.setResponseToken(response.result.token);
					userSharePrefence.setLogin(true);
					userSharePrefence.setPhone(phone);
					final GetUserInfo.UserInfo userInfo = response.result.userinfo;
					if (userInfo != null) {
						// The push alias is updated on a background thread and any exception is
						// swallowed, so a push failure never blocks the login. The remove-then-add
						// order binds the alias to this user id again.
						new Thread(new Runnable() {
							public void run() {
								try {
									PushAgent mPushAgent = PushAgent.getInstance(RegisterActivity.this);
									mPushAgent.removeAlias(userInfo.id, "KAIXIN");
									mPushAgent.addAlias(userInfo.id, "KAIXIN");
								} catch (Exception e) {
								}
							}
						}).start();
						app = (YoushaaApplication) getApplication();
						app.setUserInfo(userInfo);
						AnalyticsUtil.onProfileSignIn(userInfo.id);
						CommonUtils.saveLoginUserInfo(userInfo);
						Log.e("su", "mobile-->" + app.getUserInfo().mobile);
						// Set before finish so the calling screen receives RESULT_OK.
						setResult(Activity.RESULT_OK);
						dl.cancel();

						YoushaaNativeApi.getInstance().openMall();

						finish();
					} else {
						dl.cancel();
						CommonUtils.ShowToast(RegisterActivity.this, "用户信息为空",Toast.LENGTH_SHORT);
					}
				}else{
					dl.cancel();
					CommonUtils.showWebApiMessage(RegisterActivity.this, response, "登录失败");
					// The login was rejected, so the saved user data is cleared with clearInfo.
					userSharePrefence.clearInfo();
				}
			}
			@Override
			public void onFailure(int statusCode, Throwable error, Login.Response response) {
				dl.cancel();
				CommonUtils.showWebApiMessage(RegisterActivity.this, response, "登录失败");
			}
		});
	}
	
	/**
	 * The availability result is already known here. An SMS is only requested for a number that is
	 * not registered.
	 */
	private void getCode(){
		if (isRegistered) {
			CommonUtils.ShowToast(this, "该手机号已被注册", Toast.LENGTH_SHORT);
		} else {
			SendSms sendSms = new SendSms(phone, 1,token);
			sendSms.asyncRequest(this, new IRestApiListener<SendSms.Response>() {
				@Override
				public void onSuccess(int statusCode, SendSms.Response response) {
					if (response.isSucceed()) {
						CommonUtils.ShowToast(RegisterActivity.this, "验证码已发送", Toast.LENGTH_SHORT);
						// Locks the button for 90 s and updates it every 1 s. For example,
						// millisUntilFinished = 45500 ms shows "45". onFinish restores the text and
						// re-enables the button.
						timer = new CountDownTimer(90000, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								getCodeButton.setText("请" + millisUntilFinished / 1000 + "s后再获取");
								getCodeButton.setEnabled(false);
							}
							@Override
							public void onFinish() {
								getCodeButton.setText("获取验证码");
								getCodeButton.setEnabled(true);
							}
						};
						timer.start();
					} else {
						CommonUtils.showWebApiMessage(RegisterActivity.this, response,"验证码发送失败");
					}
					// Runs after either branch, so the dialog closes whether or not the code was
					// sent.
					dl.cancel();
				}
				@Override
				public void onFailure(int statusCode, Throwable error, SendSms.Response response) {
					CommonUtils.showWebApiMessage(RegisterActivity.this, response,
							"验证码发送失败");
					dl.cancel();
				}
			});
		}
	}

	/**
	 * type 0 continues to getCode and type 1 continues to register. Any other value only runs the
	 * check.
	 */
	private void isRegistered(final int type) {
		// A dialog that cannot be created is only logged; the check still runs.
		try {
			dl = CommonUtils.createLoadingDialog(this);
			dl.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reset before each check so a result from an earlier number does not carry over while the
		// request is pending.
		isRegistered = false;
		CheckMobile checkMobile = new CheckMobile(phone, "1");
		checkMobile.asyncRequest(RegisterActivity.this, new IRestApiListener<CheckMobile.Response>() {
			@Override
			public void onSuccess(int statusCode, CheckMobile.Response response) {
				if (response.isSucceed()) {
					// Code 0 means the number is free and code 1 means it is taken. Any other code
					// leaves the flag false.
					if (response.code == 0) {
						isRegistered = false;
					} else if (response.code == 1) {// 该手机号已被注册
						isRegistered = true;
						dl.cancel();
					}
					// The follow-up runs even for a taken number, so getCode or register shows the
					// "already registered" toast.
					if (type == 0) {
						getCode();
					} else if (type == 1) {
						register();
					}
				} else {
					dl.cancel();
					CommonUtils.showWebApiMessage(RegisterActivity.this,response, "获取注册信息失败");
				}
			}
			@Override
			public void onFailure(int statusCode, Throwable error, CheckMobile.Response response) {
				CommonUtils.showWebApiMessage(RegisterActivity.this, response,
						"获取注册信息失败");
				dl.cancel();
			}
		});
	}
	

	@Override
	protected void onDestroy() {
		// Stops the countdown so onTick and onFinish do not touch the button after the activity is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
