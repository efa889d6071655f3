/*
 * Lets the user set or change the login password, choosing the endpoint from the `haspassword`
 * flag in the reloaded login user info. Users who already have a password go through `UpPassword`
 * with old, new and confirm values. Others go through `SetPassword` with only new and confirm.
 * `initView` uses the same flag to decide whether the old-password field is shown. On a succeeded
 * response, the returned user info replaces the copy in the application and in saved storage, and
 * the returned token replaces the saved token before the screen closes.
 */
package com.neusoft.youshaa.activity.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.activity.BaseActivity;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.customview.InputLayout;
import com.neusoft.youshaa.common.customview.TitleLayout;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.webapi.GetUserInfo;
import com.neusoft.youshaa.webapi.SetPassword;
import com.neusoft.youshaa.webapi.UpPassword;
import com.neusoft.youshaa.webapi.core.IRestApiListener;

public class SettingLoginPWActivity extends BaseActivity {
    private TitleLayout titleLayout;
    private InputLayout oldPWEditText;
    private InputLayout newPWEditText;
    private InputLayout surePWEditText;

    private String oldPW;
    private String newPW;
    private String surePW;
    private Button sureButton;
    private Dialog dl;

    /**
     * Read once in `onCreate` and never refreshed here; a successful change saves a new token to
     * preferences, but the screen finishes right after, so this copy is not reused.
     */
    private String responseToken;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_login_pw);

        responseToken = new UserSharePrefence(this).getResponseToken();
        init();
    }

    @Override
    public void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.setting_login_pw_title);
        oldPWEditText = (InputLayout) findViewById(R.id.setting_login_pw_used_input_edit);
        newPWEditText = (InputLayout) findViewById(R.id.setting_login_pw_new_input_edit);
        surePWEditText = (InputLayout) findViewById(R.id.setting_login_pw_cofnew_input_edit);
        sureButton = (Button) findViewById(R.id.setting_login_pw_surebtn);

        // This view is shown or hidden together with the old-password field, using the same flag.
        view = findViewById(R.id.setting_pw_view);
        // The old password is only asked for when the user already has one
        if (CommonUtils.reloadLoginUserInfo().haspassword) {
            oldPWEditText.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        } else {
            oldPWEditText.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void initEvent() {

        titleLayout.setOnBackListener(new TitleLayout.OnBackListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped here, before validation, so a double tap cannot
                // send two requests.
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }

                // The flag is reloaded on every click rather than cached, and the token and
                // old-password checks apply only on this branch. When the flag is false, `oldPW`
                // is never read from the field.
                if (CommonUtils.reloadLoginUserInfo().haspassword) {

                    if (TextUtils.isEmpty(responseToken)) {
                        CommonUtils.ShowToast(SettingLoginPWActivity.this, "sorry~未取得身份token", Toast.LENGTH_SHORT);
                        return;
                    }

                    oldPW = oldPWEditText.getText();

                    if (TextUtils.isEmpty(oldPW)) {
                        CommonUtils.ShowToast(SettingLoginPWActivity.this, "原密码不能为空", Toast.LENGTH_SHORT);
                        return;
                    }
                    // Length counts characters only, for example "abc12" (5) is rejected and
                    // "abc123" (6) passes; there is no upper limit or content rule here.
                    if (oldPW.length() < 6) {
                        CommonUtils.ShowToast(SettingLoginPWActivity.this, "原密码不能少于6位", Toast.LENGTH_SHORT);
                        return;
                    }
                }
                // The checks run in a fixed order: new password, then confirmation, then equality.
                // The first failing check shows its toast and returns, so only one message appears
                // per tap.
                newPW = newPWEditText.getText();

                if (TextUtils.isEmpty(newPW)) {
                    CommonUtils.ShowToast(SettingLoginPWActivity.this, "新密码不能为空", Toast.LENGTH_SHORT);
                    return;
                } else if (newPW.length() < 6) {
                    CommonUtils.ShowToast(SettingLoginPWActivity.this, "新密码不能少于6位", Toast.LENGTH_SHORT);
                    return;
                }

                surePW = surePWEditText.getText();
                if (TextUtils.isEmpty(surePW)) {
                    CommonUtils.ShowToast(SettingLoginPWActivity.this, "确认密码不能为空", Toast.LENGTH_SHORT);
                    return;
                } else if (surePW.length() < 6) {
                    CommonUtils.ShowToast(SettingLoginPWActivity.this, "确认密码不能少于6位", Toast.LENGTH_SHORT);
                    return;
                }

                // Equality is checked only after both values have passed the empty and length
                // checks. It uses case-sensitive `String.equals`, so "Abc123" and "abc123" do not
                // match.
                if (!newPW.equals(surePW)) {
                    CommonUtils.ShowToast(SettingLoginPWActivity.this, "新密码和确认密码不一致", Toast.LENGTH_SHORT);
                    return;
                }

                // If creating or showing the dialog throws, the exception is only printed and the
                // request below is still sent.
                try {
                    dl = CommonUtils.createLoadingDialog(SettingLoginPWActivity.this);
                    dl.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The flag is read again to pick the endpoint, matching the validation branch
                // above unless the stored info changed between the two reads.
                if (CommonUtils.reloadLoginUserInfo().haspassword) {
                    final UpPassword upPassword = new UpPassword(responseToken,
                            oldPW, newPW, surePW);
                    upPassword.asyncRequest(SettingLoginPWActivity.this, new IRestApiListener<UpPassword.Response>() {
                        @Override
                        public void onFailure(int statusCode, Throwable error, UpPassword.Response response) {

                            CommonUtils.showWebApiMessage(SettingLoginPWActivity.this, response, "设置失败");

                            dl.cancel();
                        }

                        @Override
                        public void onSuccess(int statusCode, UpPassword.Response response) {
                            // A call that reaches `onSuccess` still has to report success in the
                            // response body. Otherwise the server message or the fallback text is
                            // shown and the screen stays open.
                            if (response.isSucceed()) {
                                GetUserInfo.UserInfo data = response.result.userinfo;
                                // A succeeded response without user info cancels the dialog and
                                // keeps the screen open, so the user can retry with the values
                                // still entered.
                                if (data != null) {

                                    YoushaaApplication app = (YoushaaApplication) getApplication();
                                    app.setUserInfo(data);
                                    Log.e("su", data.mobile + "");
                                    CommonUtils.saveLoginUserInfo(data);
                                    // The token returned with the change replaces the saved one,
                                    // so later screens that read it from preferences use the new
                                    // value.
                                    new UserSharePrefence(SettingLoginPWActivity.this).setResponseToken(response.result.token);

                                    dl.cancel();

                                    CommonUtils.ShowToast(SettingLoginPWActivity.this, "设置成功", Toast.LENGTH_SHORT);
                                    finish();
                                } else {
                                    dl.cancel();
                                    CommonUtils.ShowToast(SettingLoginPWActivity.this, "用户信息为空", Toast.LENGTH_SHORT);
                                }

                            } else {
                                CommonUtils.showWebApiMessage(SettingLoginPWActivity.this, response, "设置失败");

                                dl.cancel();
                            }
                        }
                    });
                } else {
                    // This branch is for users who do not yet have a password: no old password is
                    // sent, only the token, the new value and its confirmation.
                    final SetPassword setPassword = new SetPassword(
                            responseToken, newPW, surePW);
                    setPassword.asyncRequest(SettingLoginPWActivity.this, new IRestApiListener<SetPassword.Response>() {
                        @Override
                        public void onFailure(int statusCode, Throwable error, SetPassword.Response response) {
                            CommonUtils.showWebApiMessage(SettingLoginPWActivity.this, response, "设置失败");
                            dl.cancel();
                        }

                        @Override
                        public void onSuccess(int statusCode, SetPassword.Response response) {
                            if (response.isSucceed()) {
                                GetUserInfo.UserInfo data = response.result.userinfo;
                                if (data != null) {

                                    YoushaaApplication app = (YoushaaApplication) getApplication();
                                    app.setUserInfo(data);
                                    Log.e("su", "mobile-->" + data.mobile);
                                    CommonUtils.saveLoginUserInfo(data);
                                    new UserSharePrefence(SettingLoginPWActivity.this).setResponseToken(response.result.token);

                                    dl.cancel();
                                    finish();
                                    CommonUtils.ShowToast(SettingLoginPWActivity.this, "设置成功", Toast.LENGTH_SHORT);
                                } else {
                                    dl.cancel();
                                    CommonUtils.ShowToast(SettingLoginPWActivity.this, "用户信息为空", Toast.LENGTH_SHORT);
                                }

                            } else {
                                CommonUtils.showWebApiMessage(SettingLoginPWActivity.this, response, "设置失败");

                                dl.cancel();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public View getTitleLayout() {
        return titleLayout;
    }
}
