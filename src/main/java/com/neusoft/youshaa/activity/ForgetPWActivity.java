/*
 * Lets a user reset a forgotten password through two chains of server calls, one for each button.
 * The code button checks the phone and device token, asks CheckMobile whether the number is
 * registered, and only then calls getCode to send the SMS and start a 90-second countdown that
 * locks the button. The confirm button checks the phone, the code and both passwords, then calls
 * ResetPassword. On success the returned token, phone and user info are stored and the screen
 * closes. One loading dialog field, dl, is shared by these requests and is cancelled by whichever
 * callback ends the chain.
 */
package com.neusoft.youshaa.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.customview.InputEditText;
import com.neusoft.youshaa.common.customview.TitleLayout;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.webapi.CheckMobile;
import com.neusoft.youshaa.webapi.GetUserInfo;
import com.neusoft.youshaa.webapi.ResetPassword;
import com.neusoft.youshaa.webapi.SendSms;
import com.neusoft.youshaa.webapi.core.IRestApiListener;
import com.umeng.message.UmengRegistrar;

/**
 * 忘记密码activity
 */
public class ForgetPWActivity extends BaseActivity implements View.OnClickListener {
    private TitleLayout titleLayout;
    // 获取验证码按钮
    private Button getCodeButton;
    // 确定修改按钮
    private Button sureButton;
    // 手机号
    private InputEditText phoneEditText;
    // 验证码
    private InputEditText codeEditText;
    // 密码
    private InputEditText pwdEditText;
    // 确定密码
    private InputEditText surepwdEditText;
    // 手机号码
    private String phone;
    // 验证码
    private String code;
    // token
    private String token;
    // 密码
    private String pwd;
    // 确认密码
    private String surepwd;
    /**
     * Reassigned each time a request starts, so every callback cancels the dialog created most
     * recently. In the check-then-send chain, the dialog opened by checkPhone is the one getCode's
     * callbacks close.
     */
    private Dialog dl;

    /**
     * Holds the countdown started after a successful SMS send, so that onDestroy can stop it.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpw);
        // 获取本地存储的token值
        token = new UserSharePrefence(this).getToken();
        // token为空，获取推送Token值
        if (TextUtils.isEmpty(token)) {
            // Falls back to the push registration id, so a device with no stored token can still
            // request an SMS. If this is also empty, the code button refuses to go on.
            token = UmengRegistrar.getRegistrationId(this);
        }
        // 初始化
        init();
    }

    @Override
    public void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.forgetpw_title);
        getCodeButton = (Button) findViewById(R.id.forgetpw_getcode);
        sureButton = (Button) findViewById(R.id.forgetpw_btn);
        phoneEditText = (InputEditText) findViewById(R.id.forgetpw_phonenum);
        codeEditText = (InputEditText) findViewById(R.id.forgetpw_code);
        pwdEditText = (InputEditText) findViewById(R.id.forgetpw_newPW);
        surepwdEditText = (InputEditText) findViewById(R.id.forgetpw_cofnewPW);
    }

    @Override
    public void initEvent() {
        // 标题返回点击事件
        titleLayout.setOnBackListener(new TitleLayout.OnBackListener() {
            @Override
            public void onClick(View v) {
                ForgetPWActivity.this.finish();
            }
        });
        // Both buttons share this activity's onClick, which picks the path by view id.
        getCodeButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    @Override
    public View getTitleLayout() {
        return titleLayout;
    }

    /**
     * 按钮点击事件处理方法
     */
    @Override
    public void onClick(View v) {
        // Drops the tap when CommonUtils reports a rapid repeat, so one tap cannot start two
        // request chains.
        if (CommonUtils.isFastDoubleClick())
            return;
        switch (v.getId()) {
        // 获取验证码按钮点击事件
        case R.id.forgetpw_getcode:
            // The phone is read again from the field on every tap and kept in the phone field,
            // which getCode later uses for the SMS request.
            phone = phoneEditText.getText().toString();
            // 手机号验证
            if (TextUtils.isEmpty(phone)) {
                CommonUtils.ShowToast(ForgetPWActivity.this, "手机号不能为空",
                        Toast.LENGTH_SHORT);
                break;
            } else if (!phone.matches("^\\d{11}$")) {
                // Reached when the input is not exactly eleven digits. For example, 1234567890
                // (ten digits) lands here, while 12345678901 passes.
                CommonUtils.ShowToast(ForgetPWActivity.this, "手机号有误",
                        Toast.LENGTH_SHORT);
                break;
            }
            // token验证
            if (TextUtils.isEmpty(token)) {
                // The token is checked only on this path because getCode sends it with the SMS
                // request. The reset path reads the stored token itself.
                CommonUtils.ShowToast(ForgetPWActivity.this,
                        "sorry~未取得设备token", Toast.LENGTH_SHORT);
                break;
            }
            // 检查手机号是否注册
            checkPhone(phone);
            break;

        // 确定修改密码按钮
        case R.id.forgetpw_btn:
            // The confirm path checks the phone again on its own, so a number edited after the
            // code was sent is checked again.
            phone = phoneEditText.getText().toString();
            // 手机号验证
            if (TextUtils.isEmpty(phone)) {
                CommonUtils.ShowToast(ForgetPWActivity.this, "手机号不能为空",
                        Toast.LENGTH_SHORT);
                break;
            } else if (!phone.matches("^\\d{11}$")) {
                CommonUtils.ShowToast(ForgetPWActivity.this, "手机号有误",
                        Toast.LENGTH_SHORT);
                break;
            }
            // 验证码验证
            code = codeEditText.getText().toString();
            // Requires exactly six digits: 012345 passes, while 12345 or 12345a fail. An empty
            // field also fails here, so no separate empty check is needed.
            if (!code.matches("^\\d{6}$")) {
                CommonUtils.ShowToast(ForgetPWActivity.this, "验证码有误",
                        Toast.LENGTH_SHORT);
                break;
            }
            // 密码验证
            pwd = pwdEditText.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                CommonUtils.ShowToast(ForgetPWActivity.this, "密码不能为空",
                        Toast.LENGTH_SHORT);
                break;
            }
            // Length counts chars, so abc12 (five) is rejected and abc123 passes.
            if (pwd.length() < 6) {
                CommonUtils.ShowToast(ForgetPWActivity.this, "密码不能少于6位",
                        Toast.LENGTH_SHORT);
                break;
            }
            // 确认密码验证
            surepwd = surepwdEditText.getText().toString();
            if (TextUtils.isEmpty(surepwd)) {
                CommonUtils.ShowToast(ForgetPWActivity.this, "确认密码不能为空",
                        Toast.LENGTH_SHORT);
                break;
            } else if (surepwd.length() < 6) {
                CommonUtils.ShowToast(ForgetPWActivity.this, "确认密码不能少于6位",
                        Toast.LENGTH_SHORT);
                break;
            }
            // 确认密码和密码是否一致
            if (!surepwd.equals(pwd)) {
                // Compared only after both fields pass the empty and length checks, so the
                // mismatch message appears only for two passwords that are each acceptable.
                CommonUtils.ShowToast(ForgetPWActivity.this, "新密码和确认密码不一致",
                        Toast.LENGTH_SHORT);
                break;
            }
            // 请求修改密码接口
            // 显示加载对话框
            try {
                // If creating or showing the dialog throws, the stack trace is printed and the
                // reset request below is still sent.
                dl = CommonUtils.createLoadingDialog(this);
                dl.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The token given here is read fresh from UserSharePrefence rather than from the token
            // field, so the push-id fallback from onCreate does not take part in this request.
            ResetPassword resetPassword = new ResetPassword(phone, code, pwd,
                    surepwd, new UserSharePrefence(ForgetPWActivity.this)
                            .getToken());
            resetPassword
                    .asyncRequest(
                            ForgetPWActivity.this,
                            new IRestApiListener<ResetPassword.Response>() {

                                @Override
                                public void onSuccess(final int statusCode,
                                        ResetPassword.Response response) {
                                    // Created per callback to write the server results into the
                                    // stored preferences.
                                    UserSharePrefence sharePrefence = new UserSharePrefence(
                                            ForgetPWActivity.this);
                                    Log.e("su", "statusCode-->" + statusCode);
                                    // On success the response token and phone are stored before
                                    // user info is checked, so they stay stored even when userinfo
                                    // is null and the screen stays open.
                                    if (response.isSucceed()) {
                                        // 重设密码成功
                                        // 存入responseToken
                                        sharePrefence
                                                .setResponseToken(response.result.token);
                                        // 存入phone
                                        sharePrefence.setPhone(phone);
                                        GetUserInfo.UserInfo userInfo = response.result.userinfo;
                                        if (userInfo != null) {
                                            // User info is set on the application object and also
                                            // handed to saveLoginUserInfo.
                                            YoushaaApplication application = (YoushaaApplication) getApplication();
                                            application.setUserInfo(userInfo);
                                            CommonUtils
                                                    .saveLoginUserInfo(userInfo);
                                            Log.e("su",
                                                    "mobile-->"
                                                            + application
                                                                    .getUserInfo().mobile);
                                            dl.cancel();
                                            // The activity finishes only on this branch. Every
                                            // other outcome cancels the dialog and leaves the form
                                            // open for another try.
                                            ForgetPWActivity.this.finish();
                                        } else {
                                            CommonUtils.ShowToast(
                                                    ForgetPWActivity.this,
                                                    "用户信息为空",
                                                    Toast.LENGTH_SHORT);
                                            dl.cancel();
                                        }
                                    } else {
                                        // 重设密码失败
                                        CommonUtils
                                                .showWebApiMessage(
                                                        ForgetPWActivity.this,
                                                        response, "修改失败");
                                        // 清除用户信息
                                        sharePrefence.clearInfo();
                                        dl.cancel();
                                    }
                                }

                                @Override
                                public void onFailure(final int statusCode,
                                        Throwable throwable,
                                        ResetPassword.Response response) {
                                    // Transport or HTTP failures show the same fallback text as a
                                    // rejected reset. Unlike the rejected case, they leave the
                                    // stored user info untouched.
                                    CommonUtils
                                            .showWebApiMessage(
                                                    ForgetPWActivity.this,
                                                    response, "修改失败");
                                    dl.cancel();
                                }
                            });
            break;
        default:
            break;
        }
    }

    /**
     * 检查手机号
     */
    private void checkPhone(String phone) {
        // 显示加载对话框
        try {
            // For a registered number the dialog stays open until getCode's callbacks cancel it,
            // so the check and the SMS send show as one loading phase.
            dl = CommonUtils.createLoadingDialog(this);
            dl.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CheckMobile checkMobile = new CheckMobile(phone, "2");
        checkMobile
                .asyncRequest(
                        ForgetPWActivity.this,
                        new IRestApiListener<CheckMobile.Response>() {
                            @Override
                            public void onSuccess(int statusCode,
                                    CheckMobile.Response response) {
                                // Code 0 shows the not-registered fallback and stops. Code 1 goes
                                // on to getCode without closing the dialog. Any other code is
                                // treated as a failed check.
                                if (response.code == 0) {
                                    CommonUtils
                                            .showWebApiMessage(
                                                    ForgetPWActivity.this,
                                                    response, "该手机号码未注册");
                                    dl.cancel();
                                } else if (response.code == 1) {
                                    // 获取验证码
                                    getCode();
                                } else {
                                    CommonUtils.showWebApiMessage(
                                            ForgetPWActivity.this, response,
                                            "手机号码验证失败");
                                    dl.cancel();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode,
                                    Throwable throwable,
                                    CheckMobile.Response response) {
                                CommonUtils
                                        .showWebApiMessage(
                                                ForgetPWActivity.this,
                                                response, "手机号码验证失败");
                                dl.cancel();
                            }
                        });
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // 请求验证码接口
        SendSms sendSms = new SendSms(phone, 3, token);
        // Uses the phone field set in onClick and the token from onCreate. The number given to
        // SendSms is passed as it stands.
        sendSms.asyncRequest(ForgetPWActivity.this,
                new IRestApiListener<SendSms.Response>() {

                    @Override
                    public void onSuccess(int statusCode,
                            SendSms.Response response) {
                        if (response.isSucceed()) {
                            // 请求成功
                            // 获取验证码提示
                            CommonUtils.ShowToast(ForgetPWActivity.this,
                                    "验证码已发送", Toast.LENGTH_SHORT);
                            // 倒计时期间禁用获取验证码按钮、防止重复发送
                            timer = new CountDownTimer(90000, 1000) {

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Integer division drops the fraction: with 45500 ms left the
                                    // button reads 请45s后再获取. Disabling it on every once-a-second
                                    // tick keeps it locked for the whole 90 seconds.
                                    getCodeButton.setText("请"
                                            + millisUntilFinished / 1000
                                            + "s后再获取");
                                    getCodeButton.setEnabled(false);
                                }

                                @Override
                                public void onFinish() {
                                    // Restoring the label and enabling the button is the only way
                                    // back to sending another code.
                                    getCodeButton.setText("获取验证码");
                                    getCodeButton.setEnabled(true);
                                }
                            }.start();
                        } else {
                            // 请求失败
                            // 提示错误信息
                            CommonUtils.showWebApiMessage(
                                    ForgetPWActivity.this, response, "验证码发送失败");

                        }
                        // 关闭加载对话框
                        dl.cancel();
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable throwable,
                            SendSms.Response response) {
                        // 请求失败
                        // 提示错误信息
                        CommonUtils.showWebApiMessage(ForgetPWActivity.this,
                                response, "验证码发送失败");
                        // 关闭加载对话框
                        dl.cancel();
                    }
                });

    }

    @Override
    protected void onDestroy() {
        // The timer is null if no code was ever sent. Cancelling stops pending ticks from changing
        // the button after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
