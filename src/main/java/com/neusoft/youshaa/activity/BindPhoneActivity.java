/*
 * Binds a QQ or WeChat login to a phone number. The user first requests an SMS code, which locks
 * the send button for 90 seconds, and then submits the phone number and the code. bindPhone reads
 * face, sex, nickname, login_type and openId from the launching Intent, maps sex and type to the
 * server's values and sends a ThirdBound request with the stored device token. On success it
 * stores the returned token and the login flag, and refreshes the push alias on a background
 * thread. It then saves the user in the application, opens the mall, broadcasts close_login and
 * finishes.
 */
package com.neusoft.youshaa.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.analytics.AnalyticsUtil;
import com.neusoft.youshaa.common.customview.InputEditText;
import com.neusoft.youshaa.common.customview.TitleLayout;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.YoushaaNativeApi;
import com.neusoft.youshaa.webapi.GetUserInfo;
import com.neusoft.youshaa.webapi.SendSms;
import com.neusoft.youshaa.webapi.ThirdBound;
import com.neusoft.youshaa.webapi.core.IRestApiListener;
import com.umeng.message.PushAgent;

import java.util.regex.Pattern;

/**
 * 绑定手机
 * 
 * @ClassName: BindPhoneActivity
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
	private TitleLayout titleLayout;// 标题栏
	private InputEditText phoneET, codeET;// 手机、验证码
	private Button sendCodeBtn, sureBtn;// 发送验证码、确定
	private Dialog dl;
	private YoushaaApplication app;
	private UserSharePrefence userSharePrefence;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindphone);
		// init has to come after setContentView so that findViewById finds the views.
		// userSharePrefence is set afterwards, but it is only read in request callbacks.
		init();

		userSharePrefence = new UserSharePrefence(this);
	}

	@Override
	public View getTitleLayout() {
		return titleLayout;
	}

	public void initView() {
		titleLayout = (TitleLayout) findViewById(R.id.bindphone_title);
		phoneET = (InputEditText) findViewById(R.id.bindphone_phone_et);
		codeET = (InputEditText) findViewById(R.id.bindphone_code_et);
		sendCodeBtn = (Button) findViewById(R.id.bindphone_codebtn);
		sureBtn = (Button) findViewById(R.id.bindphone_surebtn);
	}

	public void initEvent() {
		titleLayout.setOnBackListener(new TitleLayout.OnBackListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sendCodeBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// When CommonUtils.isFastDoubleClick reports a repeated tap, the click is dropped before
		// any request is built.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.bindphone_codebtn:
			sendMsgToPhone();
			break;
		case R.id.bindphone_surebtn:
			bindPhone();
			break;
		default:
			break;
		}
	}

	/**
	 * @Method: bindPhone
	 * 
	 */
	private void bindPhone() {
		//设备TOKEN
		UserSharePrefence prefence = new UserSharePrefence(this);
		String token = prefence.getToken();
		// Checks run in order (token, phone, code, then Intent extras), and the first failure
		// shows a toast and sends nothing.
		if (TextUtils.isEmpty(token)) {
			CommonUtils.ShowToast(this, "设备token不能为空", Toast.LENGTH_SHORT);
			return;
		}
		//手机号码
		String phone = phoneET.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			CommonUtils.ShowToast(BindPhoneActivity.this, "手机号不能为空", Toast.LENGTH_SHORT);
			return;
		}
		//验证码
		String code = codeET.getText().toString();
		if (TextUtils.isEmpty(code)) {
			CommonUtils.ShowToast(BindPhoneActivity.this, "验证码不能为空", Toast.LENGTH_SHORT);
			return;
		}
		
		// 头像
		String face = getIntent().getStringExtra("face");
		// 性别
		String sex = getIntent().getStringExtra("sex");
		// 昵称
		String nickname = getIntent().getStringExtra("nickname");
		//适配主机性别取值: 男=1  女=0
		if (sex.equals("1")) {// 男
			// Sex values other than "1" and "2" are sent to the server unchanged.
			sex = "1";
		} else if (sex.equals("2")) {// 女
			sex = "0";
		}

		// 第三方登录类型。合法值：1:腾讯qq 2:微信
		String thirdType = getIntent().getStringExtra("login_type");
		// Only the extras "wx" and "qq" are accepted, and they become "2" and "1". An empty or any
		// other value aborts with the same toast.
		if (TextUtils.isEmpty(thirdType)) {
			CommonUtils.ShowToast(this, "第三方登录类型获取失败", Toast.LENGTH_SHORT);
			return;
		} else if (thirdType.equals("wx")) {
			//此类型参数适配主机
			thirdType = "2";
		} else if (thirdType.equals("qq")) {
			//此类型参数适配主机
			thirdType = "1";
		} else {
			CommonUtils.ShowToast(this, "第三方登录类型获取失败", Toast.LENGTH_SHORT);
			return;
		}

		// 第三方openid
		String openid = getIntent().getStringExtra("openId");
		if (TextUtils.isEmpty(openid)) {
			CommonUtils.ShowToast(this, "第三方openid不能为空", Toast.LENGTH_SHORT);
			return;
		}
		
		// The loading dialog stays up until one of the two callbacks cancels it.
		dl = CommonUtils.createLoadingDialog(this);
		dl.show();
		// Arguments in order: device token, the fixed "2", mapped type, openid, phone, code, face,
		// mapped sex, nickname.
		ThirdBound thirdBound = new ThirdBound(token, "2", thirdType, openid,
				phone, code, face, sex, nickname);
		thirdBound.asyncRequest(this,
				new IRestApiListener<ThirdBound.Response>() {
					@Override
					public void onFailure(int statusCode, Throwable error,
							ThirdBound.Response response) {
						CommonUtils.showWebApiMessage(BindPhoneActivity.this,
								response, "登录失败");
						dl.cancel();
					}

					@Override
					public void onSuccess(int statusCode,
							ThirdBound.Response response) {
						dl.cancel();
						// A reply can arrive through onSuccess and still report failure. In that
						// case the message is shown and the stored preferences are cleared through
						// clearInfo.
						if (response.isSucceed()) {
							userSharePrefence
									.setResponseToken(response.result.token);
							userSharePrefence.setLogin(true);
							final GetUserInfo.UserInfo userInfo = response.result.userinfo;
							if (userInfo != null) {
								// The alias for userInfo.id under "KAIXIN" is removed and then
								// added again, off the UI thread, and any failure is ignored.
								new Thread(new Runnable() {
									public void run() {
										try {
											PushAgent
													.getInstance(
															BindPhoneActivity.this)
													.removeAlias(userInfo.id,
															"KAIXIN");
											PushAgent.getInstance(
													BindPhoneActivity.this)
													.addAlias(userInfo.id,
															"KAIXIN");
										} catch (Exception ex) {
										}
									}
								}).start();
								app = (YoushaaApplication) BindPhoneActivity.this
										.getApplication();
								app.setUserInfo(userInfo);
								AnalyticsUtil.onProfileSignIn(userInfo.id);
								CommonUtils.saveLoginUserInfo(userInfo);
								//open mall
								YoushaaNativeApi.getInstance().openMall();

								// Notifies any local receiver registered for "close_login" before
								// this screen closes.
								LocalBroadcastManager.getInstance(BindPhoneActivity.this).sendBroadcast(new Intent("close_login"));
								BindPhoneActivity.this.finish();
							} else {
								// Without user info the activity stays open, even though the token
								// and login flag were already stored above.
								CommonUtils.ShowToast(BindPhoneActivity.this,
										"用户信息为空", Toast.LENGTH_SHORT);
							}
						} else {
							CommonUtils.showWebApiMessage(
									BindPhoneActivity.this, response, "登录失败");
							userSharePrefence.clearInfo();
						}
					}
				});
	}

	/**
	 * @Method: sendMsgToPhone 发送验证码
	 * 
	 */
	private void sendMsgToPhone() {
		String phone = phoneET.getText().toString();
		//设备TOKEN
		UserSharePrefence prefence = new UserSharePrefence(this);
		String token = prefence.getToken();
		// The pattern ^\d{11}$ needs exactly eleven digits: "13812345678" passes, while a
		// ten-digit number or one containing a dash is rejected.
		if (TextUtils.isEmpty(phone)) {
			CommonUtils.ShowToast(BindPhoneActivity.this, "手机号不能为空", Toast.LENGTH_SHORT);
			return;
		} else if (!Pattern.matches("^\\d{11}$", phone)) {
			CommonUtils.ShowToast(BindPhoneActivity.this, "手机号有误", Toast.LENGTH_SHORT);
			return;
		} else if(TextUtils.isEmpty(token)) {
			CommonUtils.ShowToast(this, "设备token不能为空", Toast.LENGTH_SHORT);
			return;
		}
		dl = CommonUtils.createLoadingDialog(this);
		dl.show();
		SendSms sendMsg = new SendSms(phone, 5, token);
		sendMsg.asyncRequest(this, new IRestApiListener<SendSms.Response>() {
			@Override
			public void onFailure(int statusCode, Throwable error,
					SendSms.Response response) {
				CommonUtils.showWebApiMessage(BindPhoneActivity.this, response,
						"验证码发送失败");
				dl.cancel();
			}

			@Override
			public void onSuccess(int statusCode, SendSms.Response response) {
				dl.cancel();
				if (response.isSucceed()) {
					CommonUtils.ShowToast(BindPhoneActivity.this, "验证码已发送", Toast.LENGTH_SHORT);
					// The countdown lasts 90000 ms and ticks every 1000 ms. Each tick shows the
					// remaining whole seconds (about 89 at the first tick) and keeps the button
					// disabled, and onFinish restores the label and enables it again.
					CountDownTimer countDownTimer = new CountDownTimer(90000,
							1000) {

						@Override
						public void onTick(long millisUntilFinished) {
							sendCodeBtn
									.setText("请" + millisUntilFinished / 1000
											+ "s后再获取");
							sendCodeBtn.setEnabled(false);
						}

						@Override
						public void onFinish() {
							sendCodeBtn.setText("获取验证码");
							sendCodeBtn.setEnabled(true);
						}
					};
					countDownTimer.start();
				} else {
					CommonUtils.showWebApiMessage(BindPhoneActivity.this,
							response, "验证码发送失败");
				}
			}
		});
	}

}
