/*
 * Lets the user set or change the pay word, a 6-character code entered on a numeric password
 * keypad. Every request carries the login password from the first field as verification. The click
 * handler checks the token and all three fields, then picks `UpPayWord` or `SetPayWord` from the
 * `haspayword` flag in the reloaded login user info. On a succeeded response, the returned user
 * info and token replace the stored copies and the screen finishes. The dialog shown before the
 * request is cancelled on each callback path.
 */
package com.neusoft.youshaa.activity.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.neusoft.youshaa.webapi.SetPayWord;
import com.neusoft.youshaa.webapi.UpPayWord;
import com.neusoft.youshaa.webapi.core.IRestApiListener;

public class SettingPayPWActivity extends BaseActivity {
    private TitleLayout titleLayout;
    private InputLayout oldPWEditText;
    private InputLayout newPayPWEditText;
    private InputLayout surePWEditText;
    private Button sureButton;

    private String responseToken;
    private Dialog dl;
    private String oldPW;
    private String newPayPW;
    private String surePW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_pay_pw);
        responseToken = new UserSharePrefence(this).getResponseToken();
        init();
    }

    @Override
    public void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.setting_pay_pw_title);
        // This field holds the login password, not an old pay word, and keeps its layout input
        // type; only the two pay word fields are switched to numeric below.
        oldPWEditText = (InputLayout) findViewById(R.id.setting_pay_pw_used_input_edit);
        newPayPWEditText = (InputLayout) findViewById(R.id.setting_pay_pw_new_input_edit);
        surePWEditText = (InputLayout) findViewById(R.id.setting_pay_pw_cofnew_input_edit);
        sureButton = (Button) findViewById(R.id.setting_pay_pw_surebtn);

        // Numeric password input for the pay word fields
        newPayPWEditText.getInputEditText().setInputType(EditorInfo.TYPE_CLASS_NUMBER|EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD);
        // The input type only selects a masked numeric keypad; the exact length is enforced on
        // click.
        surePWEditText.getInputEditText().setInputType(EditorInfo.TYPE_CLASS_NUMBER|EditorInfo.TYPE_NUMBER_VARIATION_PASSWORD);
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
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                // Unlike the login password screen, the token is required here for both the set
                // and update branches.
                if (TextUtils.isEmpty(responseToken)) {
                    CommonUtils.ShowToast(SettingPayPWActivity.this, "sorry~未取得身份token", Toast.LENGTH_SHORT);
                    return;
                }
                oldPW = oldPWEditText.getText();
                if (TextUtils.isEmpty(oldPW)) {
                    CommonUtils.ShowToast(SettingPayPWActivity.this, "登录密码不能为空", Toast.LENGTH_SHORT);
                    return;
                }
                // The login password follows the same at-least-6 rule as on the login password
                // screen, for example "pass1" is rejected.
                if (oldPW.length() < 6) {
                    CommonUtils.ShowToast(SettingPayPWActivity.this, "登录密码不能少于6位", Toast.LENGTH_SHORT);
                    return;
                }

                newPayPW = newPayPWEditText.getText();
                if (TextUtils.isEmpty(newPayPW)) {
                    CommonUtils.ShowToast(SettingPayPWActivity.this, "消费口令不能为空", Toast.LENGTH_SHORT);
                    return;
                } else if (newPayPW.length() != 6) {
                    CommonUtils.ShowToast(SettingPayPWActivity.this, "消费口令为6位纯数字", Toast.LENGTH_SHORT);
                    return;
                }

                surePW = surePWEditText.getText();
                if (TextUtils.isEmpty(surePW)) {
                    CommonUtils.ShowToast(SettingPayPWActivity.this, "确认消费口令不能为空", Toast.LENGTH_SHORT);
                    return;
                } else if (surePW.length() != 6) {
                    CommonUtils.ShowToast(SettingPayPWActivity.this, "确认消费口令为6位纯数字", Toast.LENGTH_SHORT);
                    return;
                }
                // Compared only after both values have passed their length checks, so a mismatch
                // message means two 6-character codes that differ.
                if (!newPayPW.equals(surePW)) {
                    CommonUtils.ShowToast(SettingPayPWActivity.this, "两次口令输入不一致！", Toast.LENGTH_SHORT);
                    return;
                }
                try {
                    dl = CommonUtils.createLoadingDialog(SettingPayPWActivity.this);
                    dl.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The flag is reloaded at click time. Both endpoints receive the same four values:
                // token, login password, new pay word and confirmation.
                if (CommonUtils.reloadLoginUserInfo().haspayword) {
                    final UpPayWord upPayWord = new UpPayWord(responseToken, oldPW, newPayPW, surePW);
                    upPayWord.asyncRequest(SettingPayPWActivity.this, new IRestApiListener<UpPayWord.Response>() {
                        @Override
                        public void onFailure(int statusCode, Throwable error, UpPayWord.Response response) {
                            CommonUtils.showWebApiMessage(SettingPayPWActivity.this, response, "设置失败");
                            dl.cancel();
                        }

                        @Override
                        public void onSuccess(int statusCode, UpPayWord.Response response) {
                            // A call reaching `onSuccess` still needs the body's success flag
                            // before any stored state changes.
                            if (response.isSucceed()) {
                                GetUserInfo.UserInfo data = response.result.userinfo;
                                if (data != null) {

                                    YoushaaApplication app = (YoushaaApplication) getApplication();
                                    app.setUserInfo(data);
                                    Log.e("su", "mobile-->" + app.getUserInfo().mobile);
                                    CommonUtils.saveLoginUserInfo(data);
                                    new UserSharePrefence(SettingPayPWActivity.this).setResponseToken(response.result.token);

                                    // The screen is finished before the toast; the toast is still
                                    // shown with this activity as context.
                                    finish();

                                    CommonUtils.ShowToast(SettingPayPWActivity.this, "设置成功", Toast.LENGTH_SHORT);
                                } else {
                                    // Without user info nothing is saved and the screen stays open
                                    // with the entered values.
                                    CommonUtils.ShowToast(SettingPayPWActivity.this, "用户信息为空", Toast.LENGTH_SHORT);
                                }

                            } else {
                                CommonUtils.showWebApiMessage(SettingPayPWActivity.this, response, "设置失败");

                            }
                            // Cancelled after both outcomes of the success check, so every
                            // `onSuccess` path closes the dialog once.
                            dl.cancel();
                        }
                    });
                } else {
                    SetPayWord setPayWord = new SetPayWord(responseToken, oldPW, newPayPW, surePW);
                    setPayWord.asyncRequest(SettingPayPWActivity.this, new IRestApiListener<SetPayWord.Response>() {
                        @Override
                        public void onFailure(int statusCode, Throwable error, SetPayWord.Response response) {
                            CommonUtils.showWebApiMessage(SettingPayPWActivity.this, response, "设置失败");
                            dl.cancel();
                        }

                        @Override
                        public void onSuccess(int statusCode, SetPayWord.Response response) {
                            if (response.isSucceed()) {
                                GetUserInfo.UserInfo data = response.result.userinfo;
                                if (data != null) {

                                    YoushaaApplication app = (YoushaaApplication) getApplication();
                                    app.setUserInfo(data);
                                    Log.e("su", "mobile-->" + app.getUserInfo().mobile);
                                    CommonUtils.saveLoginUserInfo(data);
                                    new UserSharePrefence(SettingPayPWActivity.this).setResponseToken(response.result.token);

                                    finish();

                                    CommonUtils.ShowToast(SettingPayPWActivity.this, "设置成功", Toast.LENGTH_SHORT);
                                } else {
                                    CommonUtils.ShowToast(SettingPayPWActivity.this, "用户信息为空", Toast.LENGTH_SHORT);
                                }

                            } else {
                                CommonUtils.showWebApiMessage(SettingPayPWActivity.this, response, "设置失败");

                            }
                            dl.cancel();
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
