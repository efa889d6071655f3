/*
 * Handles the result of a QQ authorization as an IUiListener. On success it reads openid, shows a
 * loading dialog, fetches the QQ profile (nickname, gender, avatar) and asks the ThirdLogin API
 * whether that openid is already linked. Flag "1" opens BindPhoneActivity with the profile as
 * extras. Flag "0" stores the returned token and user info, updates the push alias, records the
 * sign-in, opens the mall and broadcasts "close_login". The Tencent instance is static and shared
 * by every QQLogin, and the nested callbacks share the dialog in dl.
 */
package com.neusoft.youshaa.thirdlogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.activity.BindPhoneActivity;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.analytics.AnalyticsUtil;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.YoushaaNativeApi;
import com.neusoft.youshaa.webapi.GetUserInfo;
import com.neusoft.youshaa.webapi.ThirdLogin;
import com.neusoft.youshaa.webapi.core.IRestApiListener;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

/**
 * qq登录
 */
public class QQLogin implements IUiListener {

	/**
	 * Created on the first constructor call and reused by every later instance.
	 */
	public static Tencent mTencent;
	private Context context;
	/**
	 * Loading dialog shown after authorization; it is cancelled when the profile fetch fails or is
	 * cancelled, or when the ThirdLogin request reports back.
	 */
	private Dialog dl;
	private YoushaaApplication app;

	private String openId;

	// 存储会话信息类
	private UserSharePrefence userSharePrefence;

	public QQLogin(Context context) {
		this.context = context;
		// This guard keeps one Tencent instance for the process instead of one per login attempt.
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
					context);
		}
		// Used on the flag "0" path to store the response token and the logged-in flag.
		userSharePrefence = new UserSharePrefence(context);
	}

	@Override
	public void onComplete(Object response) {
		JSONObject jsonResponse = (JSONObject) response;
		try {
			if (response == null) {
				CommonUtils.ShowToast(context, "授权失败", Toast.LENGTH_SHORT);
			} else {
				if (null != response) {
					// An empty JSON object gets the same failure message as a null response.
					if (jsonResponse.length() == 0) {
						CommonUtils.ShowToast(context, "授权失败", Toast.LENGTH_SHORT);
						return;
					}

					// getString throws JSONException when "openid" is absent; the catch below only
					// prints it, so no dialog is shown.
					openId = ((JSONObject) response).getString("openid");

					dl = CommonUtils.createLoadingDialog(context);
					dl.show();

					getUserInfo(openId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(UiError uiError) {
		CommonUtils.ShowToast(context, "授权失败", Toast.LENGTH_SHORT);
	}

	@Override
	public void onCancel() {
		CommonUtils.ShowToast(context, "取消QQ授权", Toast.LENGTH_SHORT);
	}

	private void getUserInfo(final String openId) {
		// Uses the QQ token that mTencent holds from the authorization just completed.
		UserInfo info = new UserInfo(context, mTencent.getQQToken());
		info.getUserInfo(new IUiListener() {
			@Override
			public void onError(UiError e) {
				dl.cancel();
				CommonUtils.ShowToast(context, "获取第三方个人信息失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void onComplete(final Object response) {
				try {
					JSONObject json = (JSONObject) response;
					String nickname = json.getString("nickname");
					String sex = json.getString("gender");
					String figureurl_qq_1 = json.getString("figureurl_qq_1");
					// "男" maps to "1" and "女" to "2"; any other gender string is passed on
					// unchanged.
					if(sex.equals("男")){
						sex = "1";
					}else if(sex.equals("女")){
						sex = "2";
					}
					isFirstThirdLogin(openId, nickname, sex, figureurl_qq_1);
				} catch (Exception e) {
					e.printStackTrace();
					dl.cancel();
					CommonUtils.ShowToast(context, "获取第三方个人信息失败", Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onCancel() {
				// 取消掉登录gif图
				dl.cancel();
				CommonUtils.ShowToast(context, "取消获取第三方个人信息", Toast.LENGTH_SHORT);
			}
		});
	}

	// 判断是否是第一次用第三方登录
	private void isFirstThirdLogin(final String openId, final String nickname,
			final String sex, final String face) {
		// The currently stored token is sent together with the QQ openId.
		String token = new UserSharePrefence(context).getToken();

		ThirdLogin thirdLogin = new ThirdLogin(token, "2", "1", openId);
		thirdLogin.asyncRequest(context,
				new IRestApiListener<ThirdLogin.Response>() {

					@Override
					public void onFailure(int statusCode, Throwable error,
							ThirdLogin.Response response) {
						dl.cancel();
						CommonUtils.showWebApiMessage(context, response,
								"获取第三方登录信息失败");
					}

					@Override
					public void onSuccess(int statusCode,
							ThirdLogin.Response response) {
						if (response.isSucceed()) {
							// Cancelled before the flag is checked, so every flag value, including
							// unknown ones, closes the dialog.
							dl.cancel();
							// Flag "1" finishes nothing here; BindPhoneActivity receives
							// everything it needs as extras. "0" completes login, and any other
							// value shows the server message.
							if (response.result.flag.equals("1")) {
								Intent intent = new Intent(context,
										BindPhoneActivity.class);
								intent.putExtra("login_type", "qq");
								intent.putExtra("openId", openId);
								intent.putExtra("nickname", nickname);
								intent.putExtra("sex", sex);
								intent.putExtra("face", face);
								context.startActivity(intent);

							} else if (response.result.flag.equals("0")) {
								// Token and login flag are saved before userinfo is checked, so
								// they persist even when userinfo is null.
								userSharePrefence
										.setResponseToken(response.result.token);
								userSharePrefence.setLogin(true);

								final GetUserInfo.UserInfo userInfo = response.result.userinfo;

								if (userInfo != null) {
									// Removing then re-adding the same alias re-registers the user
									// id under the "KAIXIN" type on a background thread; failures
									// are ignored.
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												PushAgent.getInstance(context)
														.removeAlias(
																userInfo.id,
																"KAIXIN");
												PushAgent.getInstance(context)
														.addAlias(userInfo.id,
																"KAIXIN");
											} catch (Exception e) {
											}
										};

									}).start();

									// Throws ClassCastException unless the constructor received an
									// Activity.
									app = (YoushaaApplication) ((Activity) context)
											.getApplication();
									app.setUserInfo(userInfo);
									AnalyticsUtil.onProfileSignIn(userInfo.id);
									CommonUtils.saveLoginUserInfo(userInfo);
									YoushaaNativeApi.getInstance().openMall();
									// Sent through LocalBroadcastManager, so only receivers inside
									// this app that listen for "close_login" get it.
									Intent intent = new Intent("close_login");
									LocalBroadcastManager.getInstance(context)
											.sendBroadcast(intent);
								} else {
									CommonUtils.ShowToast(context, "用户信息为空",
											Toast.LENGTH_SHORT);
								}
							} else {
								CommonUtils.showWebApiMessage(context,
										response, "登录信息获取失败");
							}
						} else {
							dl.cancel();
							CommonUtils.showWebApiMessage(context, response,
									"获取第三方登录信息失败");
						}
					}

				});

	}

}
