/*
 * Drives the login screen: password or SMS-code login against the app's web API, plus WeChat and
 * QQ third-party login. Clicks go through onClick. The sign flag switches the shared input field
 * between password and code mode. login and getCode check the phone number and device token before
 * firing an async request. A successful callback stores the returned token and user info,
 * refreshes the push alias, opens the mall and finishes. WeChat login comes back through a local
 * broadcast carrying an authorization code, which is traded for an openid, then a profile, then
 * checked with the server. Each request first stores a new loading dialog in dl, and its callbacks
 * close that dialog.
 */
package com.neusoft.youshaa.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.neusoft.youshaa.R;
import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.analytics.AnalyticsUtil;
import com.neusoft.youshaa.common.customview.InputEditText;
import com.neusoft.youshaa.common.customview.TitleLayout;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.YoushaaNativeApi;
import com.neusoft.youshaa.thirdlogin.QQLogin;
import com.neusoft.youshaa.webapi.EasyLogin;
import com.neusoft.youshaa.webapi.GetUserInfo;
import com.neusoft.youshaa.webapi.Login;
import com.neusoft.youshaa.webapi.SendSms;
import com.neusoft.youshaa.webapi.ThirdLogin;
import com.neusoft.youshaa.webapi.core.IRestApiListener;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private TitleLayout titleLayout;

	private Button quickButton;
	private Button narmalButton;
	private Button loginButton;
	private Button getCodeButton;

	private InputEditText phoneEditText;
	/**
	 * Shared by both modes: it holds the SMS code when sign is 0 and the password when sign is 1.
	 * quickLogin and commonLogin reset its hint, text and input type on every switch.
	 */
	private InputEditText codeORpwdEditText;
	private TextView forgetpwTextView;

	private View quickView;
	private View normalView;

	/**
	 * Reassigned by each request before it starts; callbacks close whatever dialog is stored here
	 * when they run, so a newer request replaces the reference an older callback will close.
	 */
	private Dialog dl;
	/**
	 * Kept as a field so onDestroy can stop the resend countdown.
	 */
	private CountDownTimer timer;

	private UserSharePrefence userSharePrefence;
	private QQLogin qqLogin;
	/**
	 * Created once in initView and used both for the install and support checks and for sending
	 * the authorization request.
	 */
	private IWXAPI api;

	// wx 标识 qq 标识
	private ImageView wxThirdLogin, qqThirdLogin;

	/**
	 * Device token sent with every login and SMS request: the value saved in preferences, or the
	 * push registration id when none is saved. login and getCode refuse to proceed while it is
	 * empty.
	 */
	private String token;
	private YoushaaApplication app;
	/**
	 * Stored on the field rather than locally so the password-login callback can save it to
	 * preferences.
	 */
	private String phone;
	private String codeORpwd;
	// 登录方式：0 验证码登录，1 密码登录
	private int sign = 1;

	/**
	 * The receiver is registered here and unregistered in onDestroy, so it stays live for the
	 * whole life of the screen, even while another activity is in front.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		init();
		userSharePrefence = new UserSharePrefence(LoginActivity.this);
		token = userSharePrefence.getToken();
		if (TextUtils.isEmpty(token)) {
			token = UmengRegistrar.getRegistrationId(this);
		}

		LocalBroadcastManager.getInstance(this).registerReceiver(
				localBroadcastReceiver, new IntentFilter("close_login"));
	}

	/**
	 * Looks up the views and creates the QQ and WeChat helpers. It ends with commonLogin, so the
	 * screen opens in password mode with sign set to 1.
	 */
	@Override
	public void initView() {
		titleLayout = (TitleLayout) findViewById(R.id.login_title);
		quickButton = (Button) findViewById(R.id.login_quick_btn);
		narmalButton = (Button) findViewById(R.id.login_normal_btn);
		loginButton = (Button) findViewById(R.id.login_btn);
		getCodeButton = (Button) findViewById(R.id.login_getcode_btn);
		phoneEditText = (InputEditText) findViewById(R.id.login_phone);
		codeORpwdEditText = (InputEditText) findViewById(R.id.login_code);
		forgetpwTextView = (TextView) findViewById(R.id.login_forget_pwd);

		quickView = findViewById(R.id.login_quick_btn_view);
		normalView = findViewById(R.id.login_normal_btn_view);

		// 第三方登录
		wxThirdLogin = (ImageView) findViewById(R.id.login_third_wx);
		qqThirdLogin = (ImageView) findViewById(R.id.login_third_qq);
		// This instance is passed as the result listener to every mTencent.login call in onClick.
		qqLogin = new QQLogin(LoginActivity.this);

		// 微信登录注册
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

		commonLogin();

	}

	/**
	 * Closes the soft keyboard for the focused view. If nothing has focus, getCurrentFocus()
	 * returns null and the resulting exception is swallowed, so the back action still finishes.
	 */
	private void hideInputWindow() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	@Override
	public void initEvent() {
		titleLayout.setOnBackListener(new TitleLayout.OnBackListener() {

			@Override
			public void onClick(View v) {

				hideInputWindow();

				finish();
			}
		});
		titleLayout.setButtonClickListener(new TitleLayout.OnButtonClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 1 is matched in onActivityResult, where a RESULT_OK from
				// registration finishes this screen as well.
				startActivityForResult(new Intent(LoginActivity.this,
						RegisterActivity.class), 1);
			}
		});

		quickButton.setOnClickListener(this);
		narmalButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		forgetpwTextView.setOnClickListener(this);

		// 第三方登录
		wxThirdLogin.setOnClickListener(this);
		qqThirdLogin.setOnClickListener(this);
	}

	@Override
	public View getTitleLayout() {
		return this.titleLayout;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 1:

			if (resultCode == Activity.RESULT_OK) {

				finish();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Every click, including the third-party buttons, is dropped when it follows the previous
		// one too quickly.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.login_quick_btn:
			quickLogin();

			break;

		case R.id.login_normal_btn:
			commonLogin();

			break;
		case R.id.login_getcode_btn:
			getCode();

			break;
		case R.id.login_forget_pwd:

			startActivity(new Intent(LoginActivity.this, ForgetPWActivity.class));

			break;
		case R.id.login_btn:
			login();
			break;

		// 第三方登录
		case R.id.login_third_wx:

			// 首先判断 手机是否安装微信

			if (!api.isWXAppInstalled()) {

				CommonUtils.ShowToast(LoginActivity.this, "请先安装微信应用", Toast.LENGTH_SHORT);

			} else if (!api.isWXAppSupportAPI()) {
				CommonUtils.ShowToast(LoginActivity.this, "请先更新微信应用", Toast.LENGTH_SHORT);

			} else {
				// Authorization is only requested once WeChat is installed and supports the API.
				// The answer arrives later through localBroadcastReceiver as a code extra, and the
				// userinfo scope lets getUserInfo read nickname, sex and avatar.
				api.registerApp("YOUR_WECHAT_APP_ID");

				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo";
				api.sendReq(req);
			}

			break;
		case R.id.login_third_qq:

			// A valid session is logged out first, so each tap starts a fresh QQ authorization
			// whose result goes to qqLogin.
			if (!QQLogin.mTencent.isSessionValid()) {
				QQLogin.mTencent.login(LoginActivity.this, "get_simple_userinfo",
						qqLogin);

			} else {
				QQLogin.mTencent.logout(LoginActivity.this);
				QQLogin.mTencent.login(LoginActivity.this, "get_simple_userinfo",
						qqLogin);

			}
			break;

		default:
			break;
		}

	}

	// 快速登录
	private void quickLogin() {
		// Switches to SMS-code mode: it clears the field, shows the get-code button, hides
		// forgot-password and limits input to digits.
		sign = 0;

		codeORpwdEditText.setHint("请输入验证码");
		codeORpwdEditText.setText("");
		forgetpwTextView.setVisibility(View.GONE);
		getCodeButton.setVisibility(View.VISIBLE);
		quickView.setVisibility(View.VISIBLE);
		normalView.setVisibility(View.GONE);
		quickButton.setTextColor(getResources().getColor(
				R.color.login_btn_textColor_selected));
		narmalButton.setTextColor(getResources().getColor(
				R.color.login_btn_textColor_unselected));

		codeORpwdEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	// 普通登录
	private void commonLogin() {
		// Switches to password mode and masks the input; the code typed in the other mode is
		// cleared so it is never sent as a password.
		sign = 1;

		codeORpwdEditText.setHint("请输入密码");
		codeORpwdEditText.setText("");
		forgetpwTextView.setVisibility(View.VISIBLE);
		getCodeButton.setVisibility(View.GONE);
		quickView.setVisibility(View.GONE);
		normalView.setVisibility(View.VISIBLE);
		quickButton.setTextColor(getResources().getColor(
				R.color.login_btn_textColor_unselected));
		narmalButton.setTextColor(getResources().getColor(
				R.color.login_btn_textColor_selected));
		codeORpwdEditText.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	/**
	 * Checks run in order and stop at the first failure: empty phone, phone not exactly 11 digits,
	 * empty device token, then the check for the current mode. For example, 1380013800 has 10
	 * digits and gets the wrong-number toast. trim removes only outer spaces, so an inner space
	 * fails the pattern too.
	 */
	private void login() {
		phone = phoneEditText.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			CommonUtils.ShowToast(this, "手机号不能为空", Toast.LENGTH_SHORT);
		} else if (!Pattern.matches("^\\d{11}$", phone)) {
			CommonUtils.ShowToast(this, "手机号有误", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(token)) {
			CommonUtils.ShowToast(this, "sorry~未取得设备token", Toast.LENGTH_SHORT);

		} else {
			// Not trimmed, so surrounding spaces count toward the password length and make a code
			// fail the six-digit pattern.
			codeORpwd = codeORpwdEditText.getText().toString();
			if (sign == 0) {
				// The code must be exactly six digits: 123456 passes, while 12345 or 1234567 shows
				// the wrong-code toast.
				if (!Pattern.matches("^\\d{6}$", codeORpwd)) {
					CommonUtils.ShowToast(this, "验证码有误", Toast.LENGTH_SHORT);
				} else {
					// If the dialog cannot be created, the error is only printed and the request
					// is still sent.
					try {
						dl = CommonUtils.createLoadingDialog(this);
						dl.show();

					} catch (Exception e) {
						e.printStackTrace();
					}
					// 快速登录
					EasyLogin easyLogin = new EasyLogin(phone, codeORpwd, token);
					easyLogin.asyncRequest(this,
							new IRestApiListener<EasyLogin.Response>() {

								@Override
								public void onFailure(int statusCode,
										Throwable error,
										EasyLogin.Response errorResponse) {

									CommonUtils.showWebApiMessage(
											LoginActivity.this, errorResponse,
											"登录失败");
									dl.cancel();
								}

								@Override
								public void onSuccess(int statusCode,
										EasyLogin.Response response) {

									Log.e("su", "statusCode-->" + statusCode);

									// onSuccess can still carry a failed result, so isSucceed
									// decides between the login path and the error message.
									if (response.isSucceed()) {

										// 保存登录信息
										userSharePrefence
												.setResponseToken(response.result.token);
										// The token and login flag are saved before userinfo is
										// checked, so they remain set even when the server returns
										// no user info.
										userSharePrefence.setLogin(true);
										final GetUserInfo.UserInfo userInfo = response.result.userinfo;
										if (userInfo != null) {
											// 友盟推送和数据统计的别名
											new Thread(new Runnable() {

												@Override
												public void run() {
													try {
														// Runs off the main thread. The alias is removed and
														// then added so the device is bound to this user id
														// afresh, and any failure is ignored so login goes
														// on.
														PushAgent.getInstance(
																LoginActivity.this)
																.removeAlias(
																		userInfo.id,
																		"KAIXIN");
														PushAgent.getInstance(
																LoginActivity.this)
																.addAlias(
																		userInfo.id,
																		"KAIXIN");
													} catch (Exception e) {
													}

												}
											}).start();
											app = ((YoushaaApplication) getApplication());
											// 保存登录的用户信息
											app.setUserInfo(userInfo);

											AnalyticsUtil.onProfileSignIn(userInfo.id);

											Log.e("su", "mobile-->"
													+ app.getUserInfo().mobile);
											CommonUtils
													.saveLoginUserInfo(userInfo);

											// Opens the mall first; finish then removes this
											// screen from the back stack.
											YoushaaNativeApi.getInstance().openMall();

											finish();
										} else {
											CommonUtils.ShowToast(
													LoginActivity.this,
													"用户信息为空",
													Toast.LENGTH_SHORT);
										}
									} else {
										CommonUtils.showWebApiMessage(
												LoginActivity.this, response,
												"登录失败");
										// A failed quick login clears all stored user values,
										// whereas the password path below only resets the login
										// flag.
										userSharePrefence.clearInfo();
									}
									dl.cancel();
								}
							});

				}

			} else if (sign == 1) {
				// Password rules: not empty and at least 6 characters, so 12345 is rejected and
				// 123456 passes.
				if (TextUtils.isEmpty(codeORpwd)) {
					CommonUtils
							.ShowToast(this, "密码不能为空", Toast.LENGTH_SHORT);
				} else if (codeORpwd.length() < 6) {
					CommonUtils.ShowToast(this, "密码不能少于6位",
							Toast.LENGTH_SHORT);
				} else {

					// 普通登录
					try {
						dl = CommonUtils.createLoadingDialog(this);
						dl.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Login login = new Login(phone, codeORpwd, token);
					login.asyncRequest(this,
							new IRestApiListener<Login.Response>() {

								@Override
								public void onFailure(int statusCode,
										Throwable error,
										Login.Response errorResponse) {
									CommonUtils.showWebApiMessage(
											LoginActivity.this, errorResponse,
											"登录失败");
									// A request failure on password login marks the user as logged
									// out.
									userSharePrefence.setLogin(false);
									dl.cancel();
								}

								@Override
								public void onSuccess(int statusCode,
										Login.Response response) {
									Log.e("su", "statusCode-->" + statusCode);

									if (response.isSucceed()) {

										// 保存登录信息
										userSharePrefence
												.setResponseToken(response.result.token);
										userSharePrefence.setLogin(true);
										// Only the password path stores the phone number.
										userSharePrefence
												.setPhone(LoginActivity.this.phone);
										
										
										final GetUserInfo.UserInfo userInfo = response.result.userinfo;
										
										if (userInfo != null) {

											// 友盟推送和数据统计的别名
											new Thread(new Runnable() {

												@Override
												public void run() {
													try {
														PushAgent.getInstance(
																LoginActivity.this)
																.removeAlias(
																		userInfo.id,
																		"KAIXIN");
														PushAgent.getInstance(
																LoginActivity.this)
																.addAlias(
																		userInfo.id,
																		"KAIXIN");
													} catch (Exception e) {
													}
												}
											}).start();
											app = ((YoushaaApplication) getApplication());
											// 保存登录的用户信息
											app.setUserInfo(userInfo);

											AnalyticsUtil.onProfileSignIn(userInfo.id);

											CommonUtils
													.saveLoginUserInfo(userInfo);

											YoushaaNativeApi.getInstance().openMall();

											Log.e("su", "mobile-->"
													+ app.getUserInfo().mobile);
											finish();
										} else {
											CommonUtils.ShowToast(
													LoginActivity.this,
													"用户信息为空",
													Toast.LENGTH_SHORT);
										}
									} else {
										CommonUtils.showWebApiMessage(
												LoginActivity.this, response,
												"登录失败");
										userSharePrefence.setLogin(false);
									}
									dl.cancel();
								}
							});
				}
			}
		}

	}

	/**
	 * Applies the same phone and token checks as login, then asks the server to send an SMS code.
	 * The countdown starts only when the server reports success.
	 */
	private void getCode() {

		phone = phoneEditText.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			CommonUtils.ShowToast(this, "手机号不能为空", Toast.LENGTH_SHORT);

		} else if (!Pattern.matches("^\\d{11}$", phone)) {
			CommonUtils.ShowToast(this, "手机号有误", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(token)) {
			CommonUtils.ShowToast(this, "sorry~未取得设备token", Toast.LENGTH_SHORT);

		} else {
			// 获取验证码
			try {
				dl = CommonUtils.createLoadingDialog(this);
				dl.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			SendSms sendSms = new SendSms(phone, 2, token);
			sendSms.asyncRequest(this, new IRestApiListener<SendSms.Response>() {

				@Override
				public void onFailure(int statusCode, Throwable error,
						SendSms.Response errorResponse) {
					CommonUtils.showWebApiMessage(LoginActivity.this,
							errorResponse, "验证码发送失败");

					dl.cancel();
				}

				@Override
				public void onSuccess(int statusCode, SendSms.Response response) {

					if (response.isSucceed()) {
						CommonUtils.ShowToast(LoginActivity.this, "验证码已发送",
								Toast.LENGTH_SHORT);
						// 验证码发送成功
						timer = new CountDownTimer(90 * 1000, 1000) {

							@Override
							public void onTick(long millisUntilFinished) {

								// The countdown runs 90 * 1000 = 90000 ms with a tick every 1000
								// ms. Integer division shows whole seconds, so 45300 ms left
								// displays 45. The button stays disabled until onFinish restores
								// its label.
								getCodeButton.setText("请"
										+ millisUntilFinished / 1000 + "s后再获取");
								getCodeButton.setEnabled(false);
							}

							@Override
							public void onFinish() {
								getCodeButton.setText("获取验证码");
								getCodeButton.setEnabled(true);
							}
						}.start();

					} else {
						CommonUtils.showWebApiMessage(LoginActivity.this,
								response, "验证码发送失败");
					}
					dl.cancel();
				}
			});

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start/end and resume/pause are reported in pairs under the same page name.
		AnalyticsUtil.onPageStart(this, "LoginActivity");
		AnalyticsUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsUtil.onPageEnd(this, "LoginActivity");
		AnalyticsUtil.onPause(this);
	}

	/**
	 * Listens for the local close_login broadcast. A non-empty code extra starts the WeChat
	 * exchange behind a new loading dialog; an empty or missing one simply closes the screen.
	 */
	public BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String code = intent.getStringExtra("code");
			if (!TextUtils.isEmpty(code)) {
				dl = CommonUtils.createLoadingDialog(LoginActivity.this);
				dl.show();
				getInfoFromWX(code);
			} else {
				finish();
			}

		}
	};

	/**
	 * 从微信获取信息
	 * 
	 * @param code
	 */
	private void getInfoFromWX(String code) {
		// Trades the one-time authorization code for an openid and access token at WeChat's OAuth
		// endpoint; the code is appended unencoded.
		String getWeiXinOpenIdUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?"
				+ "appid="
				+ "YOUR_WECHAT_APP_ID"
				+ "&secret="
				+ "YOUR_WECHAT_APP_SECRET"
				+ "&code="
				+ code + "&grant_type=authorization_code";

		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get(getWeiXinOpenIdUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The body is decoded with the platform default charset. getString throws
				// JSONException when a key is absent, so an error body without openid or
				// access_token reaches the catch and shows the same toast as empty values.
				String result = new String(responseBody);
				try {
					JSONObject object = new JSONObject(result);
					String openId = object.getString("openid");
					String access_token = object.getString("access_token");

					if (TextUtils.isEmpty(openId)
							|| TextUtils.isEmpty(access_token)) {
						dl.dismiss();
						CommonUtils.ShowToast(LoginActivity.this,
								"获取微信用户信息失败", Toast.LENGTH_SHORT);
					} else {
						getUserInfo(openId, access_token);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dl.dismiss();
					CommonUtils.ShowToast(LoginActivity.this,
							"获取微信用户信息失败", Toast.LENGTH_SHORT);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				dl.dismiss();
				CommonUtils.ShowToast(LoginActivity.this, "授权失败",
						Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * 根据对应的openId和token去获取用户的信息
	 * 
	 * @param openId
	 * @param access_token
	 */
	private void getUserInfo(final String openId, String access_token) {
		String getWeiXinUserinfoUrl = "https://api.weixin.qq.com/sns/userinfo?"
				+ "access_token=" + access_token + "&openid=" + openId
				+ "&lang=zh_CN";

		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get(getWeiXinUserinfoUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

				// nickname, sex and headimgurl must all be present, or getString throws and the
				// failure toast is shown.
				String result = new String(bytes);
				try {
					JSONObject object = new JSONObject(result);
					final String openId = object.getString("openid");
					final String nickname = object.getString("nickname");
					final String sex = object.getString("sex");
					final String face = object.getString("headimgurl");

					// Only openid is checked for emptiness; an empty nickname or avatar is passed
					// on unchanged.
					if (!TextUtils.isEmpty(openId)) {
						isFirstThirdLogin(openId, nickname, sex, face);
					} else {
						dl.dismiss();
						CommonUtils.ShowToast(LoginActivity.this,
								"获取微信用户信息失败", Toast.LENGTH_SHORT);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					dl.dismiss();
					CommonUtils.ShowToast(LoginActivity.this,
							"获取微信用户信息失败", Toast.LENGTH_SHORT);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes,
					Throwable throwable) {
				dl.dismiss();
				CommonUtils.ShowToast(LoginActivity.this, "获取用户信息失败",
						Toast.LENGTH_SHORT);
			}
		});

	}

	/**
	 * Asks the server whether this WeChat openid is already bound. The local token is read
	 * straight from preferences, without the registration-id fallback used for the field of the
	 * same name. Flag 1 opens BindPhoneActivity with the WeChat profile as extras, flag 0 logs in
	 * like the other paths, and any other flag shows an error.
	 */
	private void isFirstThirdLogin(final String openId, final String nickname,
			final String sex, final String face) {

		String token = new UserSharePrefence(this).getToken();
		ThirdLogin thirdLogin = new ThirdLogin(token, "2", "2", openId);
		thirdLogin.asyncRequest(this,
				new IRestApiListener<ThirdLogin.Response>() {
					@Override
					public void onFailure(int statusCode, Throwable throwable,
							ThirdLogin.Response response) {
						dl.dismiss();
						CommonUtils.showWebApiMessage(LoginActivity.this,
								response, "获取第三方登录信息失败");
					}

					@Override
					public void onSuccess(int statusCode, ThirdLogin.Response response) {
						// The dialog is dismissed before the result is examined, so every branch
						// below runs without it.
						dl.dismiss();
						if (response.isSucceed()) {
							if (response.result.flag.equals("1")) {

								Intent intent = new Intent(LoginActivity.this,
										BindPhoneActivity.class);
								intent.putExtra("login_type", "wx");
								intent.putExtra("openId", openId);
								intent.putExtra("nickname", nickname);
								intent.putExtra("sex", sex);
								intent.putExtra("face", face);

								// This screen stays open under the bind screen; it is not finished
								// here.
								startActivity(intent);

							} else if (response.result.flag.equals("0")) {

								// 保存登录信息
								userSharePrefence
										.setResponseToken(response.result.token);
								userSharePrefence.setLogin(true);
								final GetUserInfo.UserInfo userInfo = response.result.userinfo;
								if (userInfo != null) {

									// 友盟推送和数据统计的别名
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												PushAgent
														.getInstance(
																LoginActivity.this)
														.removeAlias(
																userInfo.id,
																"KAIXIN");
												PushAgent
														.getInstance(
																LoginActivity.this)
														.addAlias(
																userInfo.id,
																"KAIXIN");
											} catch (Exception e) {

											}

										}
									}).start();
									app = ((YoushaaApplication) getApplication());
									// 保存登录的用户信息
									app.setUserInfo(userInfo);

									AnalyticsUtil.onProfileSignIn(userInfo.id);

									CommonUtils.saveLoginUserInfo(userInfo);

									YoushaaNativeApi.getInstance()
											.openMall();

									finish();
								} else {
									CommonUtils.ShowToast(LoginActivity.this,
											"用户信息为空", Toast.LENGTH_SHORT);
								}
							} else {
								CommonUtils.showWebApiMessage(LoginActivity.this,
										response, "登录信息获取失败");
							}
						} else {
							CommonUtils.showWebApiMessage(LoginActivity.this,
									response, "获取第三方登录信息失败");
						}
					}
				});

	}

	@Override
	protected void onDestroy() {

		// Stopping the countdown keeps its ticks from touching the button after the screen is
		// gone.
		if (timer != null) {
			timer.cancel();
		}
		// Paired with the registration in onCreate; without it the receiver would keep this
		// destroyed activity reachable.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				localBroadcastReceiver);
		super.onDestroy();
	}
}
