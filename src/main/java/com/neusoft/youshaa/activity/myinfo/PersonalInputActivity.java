/*
 * Lets the signed-in user edit one profile field, chosen by the "input_flag" intent extra:
 * nickname, real name, sex, birthday or mobile number. initView hides every input section, then
 * shows and fills the one that matches the flag. The confirm button checks the input for that
 * field. Nickname, name, sex and birthday changes go through updateInfo. A phone change needs a
 * code first: the get-code button calls isRegistered, which calls getCode only when the number is
 * free, and confirm then sends UpUserMobile. The click handlers and the web callbacks share the
 * phone, dl and timer fields, and a successful update stores the returned user info before the
 * screen closes.
 */
package com.neusoft.youshaa.activity.myinfo;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.activity.BaseActivity;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.customview.InputEditText;
import com.neusoft.youshaa.common.customview.TitleLayout;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.webapi.CheckMobile;
import com.neusoft.youshaa.webapi.GetUserInfo;
import com.neusoft.youshaa.webapi.SendSms;
import com.neusoft.youshaa.webapi.UpUserInfo;
import com.neusoft.youshaa.webapi.UpUserMobile;
import com.neusoft.youshaa.webapi.core.IRestApiListener;

import java.util.regex.Pattern;

/**
 * 个人信息输入：昵称、姓名、性别、生日、修改手机号
 */
public class PersonalInputActivity extends BaseActivity {

    /**
     * 输入框类型 昵称、姓名、性别、生日、手机号
     */
    public final static String NICKNAME = "nickname";
    /**
     * Along with NICKNAME, these are the only flag values the screen handles. If the flag is
     * missing or unknown, no equals check matches: every section stays hidden and the confirm
     * button does nothing.
     */
    public final static String NAME = "name";
    public final static String SEX = "sex";
    public final static String BIRTHDAY = "birthday";
    public final static String PHONE = "phone";

    private TitleLayout titleLayout;
    private InputEditText nameEditText;//输入框
    private DatePicker datePicker;//日期选择器
    private ImageView manImageView;//男、女
    private ImageView womanImageView;
    /**
     * Holds the login password for the phone change. The confirm handler trims it and sends it as
     * pwd.
     */
    private InputEditText loginpwEditText;
    private InputEditText newPhoneEditText;
    private InputEditText codeEditText;

    private TextView manTextView;
    private TextView womenTextView;
    private Button sureButton;
    private Button getCodeButton;
    /**
     * Set once in initView from the intent. The confirm handler reads it on each click to pick the
     * branch.
     */
    private String flag;

    private LinearLayout updatePhoneLinearLayout;
    private LinearLayout sexLinearLayout;
    private RelativeLayout dateRelativeLayout;

    /**
     * Set by the get-code handler before isRegistered runs, because isRegistered and getCode both
     * send this number. The confirm handler sets it again from the trimmed text before
     * UpUserMobile.
     */
    private String phone;//手机号
    private String pwd;
    private String code;
    /**
     * Reassigned before every request and cancelled in that request's callbacks. In the get-code
     * chain, the dialog opened by isRegistered is only closed by getCode's callbacks.
     */
    private Dialog dl;
    /**
     * Created only after an SMS is sent successfully. onDestroy cancels it so that no tick runs
     * after the screen is gone.
     */
    private CountDownTimer timer;
    /**
     * Read from preferences once in initView. It is passed to UpUserInfo and UpUserMobile.
     */
    private String responseToken;

    //手机号是否已注册
    private boolean isRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_input);
        init();
    }


    @Override
    public void initView() {

        titleLayout = (TitleLayout) findViewById(R.id.personal_input_title);
        nameEditText = (InputEditText) findViewById(R.id.personal_input_edit);
        datePicker = (DatePicker) findViewById(R.id.personal_input_date_picker);
        loginpwEditText = (InputEditText) findViewById(R.id.personal_input_update_phone_loginpw);
        newPhoneEditText = (InputEditText) findViewById(R.id.personal_input_update_phone_newnum);
        codeEditText = (InputEditText) findViewById(R.id.personal_input_update_phone_code);

        manTextView = (TextView) findViewById(R.id.personal_input_man);
        womenTextView = (TextView) findViewById(R.id.personal_input_womant);
        sureButton = (Button) findViewById(R.id.personal_input_surebtn);
        updatePhoneLinearLayout = (LinearLayout) findViewById(R.id.personal_input_update_phone_layout);
        sexLinearLayout = (LinearLayout) findViewById(R.id.personal_input_sex_layout);
        dateRelativeLayout = (RelativeLayout) findViewById(R.id.personal_input_date_layout);
        getCodeButton = (Button) findViewById(R.id.personal_input_update_phone_codebtn);
        manImageView = (ImageView) findViewById(R.id.personal_input_man_img);
        womanImageView = (ImageView) findViewById(R.id.personal_input_woman_img);


        // This token is separate from the device token read by getToken. The phone-change and SMS
        // requests also need that device token.
        responseToken = new UserSharePrefence(this).getResponseToken();
        // Runs after all the findViewById calls, since hideAll uses four of those views. It resets
        // the screen so that only the section chosen below becomes visible.
        hideAll();
        flag = getIntent().getStringExtra("input_flag");//获取flag 赋值
        if (NICKNAME.equals(flag)) {//标题显示
            titleLayout.setTitleText("昵称");
            nameEditText.setHint("1-20个字符");
            nameEditText.setVisibility(View.VISIBLE);
            // Fills the field from the user info held by the application, so the user edits the
            // current value.
            nameEditText.setText(YoushaaApplication.getApplication().getUserInfo().nickname);

        } else if (NAME.equals(flag)) {
            titleLayout.setTitleText("姓名");
            nameEditText.setHint("2-16个字符（字母、空格、汉字）");
            nameEditText.setVisibility(View.VISIBLE);
            //限制字符长度
            nameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            nameEditText.setText(YoushaaApplication.getApplication().getUserInfo().name);
        } else if (SEX.equals(flag)) {
            titleLayout.setTitleText("性别");
            sexLinearLayout.setVisibility(View.VISIBLE);
            // This branch reads the user info through CommonUtils.reloadLoginUserInfo instead of
            // the application. Only 0 shows the woman tick. Any other value, such as 1 or 2, shows
            // the man tick.
            if (CommonUtils.reloadLoginUserInfo().sex == 0) { // 0是女性，1是男性
                manImageView.setVisibility(View.GONE);
                womanImageView.setVisibility(View.VISIBLE);
            } else {
                manImageView.setVisibility(View.VISIBLE);
                womanImageView.setVisibility(View.GONE);
            }
        } else if (BIRTHDAY.equals(flag)) {
            titleLayout.setTitleText("生日");
            // No date is set from the user info here, so the picker starts at whatever date the
            // layout or its default gives.
            dateRelativeLayout.setVisibility(View.VISIBLE);
        } else if (PHONE.equals(flag)) {
            titleLayout.setTitleText("修改手机号");
            updatePhoneLinearLayout.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void initEvent() {

        //返回
        titleLayout.setOnBackListener(new TitleLayout.OnBackListener() {
            @Override
            public void onClick(View v) {
                PersonalInputActivity.this.finish();
            }
        });
        //选择男
        manTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen sex exists only as which tick is visible. The confirm handler reads
                // it back through isShown.
                manImageView.setVisibility(View.VISIBLE);
                womanImageView.setVisibility(View.GONE);
            }
        });
        //选择女
        womenTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manImageView.setVisibility(View.GONE);
                womanImageView.setVisibility(View.VISIBLE);
            }
        });
        //确定 修改
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every confirm branch sits behind this guard, so a second tap in quick succession
                // sends no duplicate request.
                if (!CommonUtils.isFastDoubleClick()) {//防止重复点击
                    if (NICKNAME.equals(flag)) {
                        if (TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
                            CommonUtils.ShowToast(PersonalInputActivity.this, "请输入昵称", Toast.LENGTH_SHORT);
                        } else {
                            // Only the nickname argument is set. The other profile arguments are
                            // null, so the request names just this one field.
                            updateInfo(responseToken, nameEditText.getText().toString().trim(), null, null, null);
                        }
                    } else if (NAME.equals(flag)) {
                        if (TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
                            CommonUtils.ShowToast(PersonalInputActivity.this, "请输入姓名", Toast.LENGTH_SHORT);
                        } else if (nameEditText.getText().toString().trim().length() < 2) {
                            CommonUtils.ShowToast(PersonalInputActivity.this, "不能少于2位", Toast.LENGTH_SHORT);
                        } else if (nameEditText.getText().toString().trim().length() > 16) {
                            CommonUtils.ShowToast(PersonalInputActivity.this, "不能多于16位", Toast.LENGTH_SHORT);
                        } else if (!Pattern.matches("^[a-zA-Z \\u4e00-\\u9fa5]+$", nameEditText.getText().toString().trim())) {
                            CommonUtils.ShowToast(PersonalInputActivity.this, "只能输入字母、空格、汉字", Toast.LENGTH_SHORT);
                        } else {
                            updateInfo(responseToken, null, nameEditText.getText().toString().trim(), null, null);
                        }
                    } else if (SEX.equals(flag)) {
                        // isShown is true only if the view and all its ancestors are visible. In
                        // this branch the sex section is visible, so the result reflects the last
                        // tick the user chose.
                        if (manImageView.isShown()) {
                            updateInfo(responseToken, null, null, null, "1");
                        } else {
                            updateInfo(responseToken, null, null, null, "0");//0是女性，1是男性
                        }
                    } else if (BIRTHDAY.equals(flag)) {
                        // DatePicker的月份从0开始
                        updateInfo(responseToken, null, null, datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth(), null);
                    } else if (PHONE.equals(flag)) {
                        // The checks run in this order: phone, code, password, device token. Only
                        // the first failure shows a toast, and no request is sent.
                        phone = newPhoneEditText.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            CommonUtils.ShowToast(PersonalInputActivity.this, "手机号不能为空", Toast.LENGTH_SHORT);
                        } else if (!Pattern.matches("^\\d{11}$", phone)) {
                            CommonUtils.ShowToast(PersonalInputActivity.this, "手机号有误", Toast.LENGTH_SHORT);
                        } else {
                            code = codeEditText.getText().toString().trim();
                            // The code must be exactly six digits. Nothing here checks that a code
                            // was requested, so any six digits reach the server.
                            if (!Pattern.matches("^\\d{6}$", code)) {
                                CommonUtils.ShowToast(PersonalInputActivity.this, "验证码有误", Toast.LENGTH_SHORT);
                            } else {

                                pwd = loginpwEditText.getText().toString().trim();
                                if (TextUtils.isEmpty(pwd)) {
                                    CommonUtils.ShowToast(PersonalInputActivity.this, "密码不能为空", Toast.LENGTH_SHORT);
                                } else if (pwd.length() < 6) {
                                    CommonUtils.ShowToast(PersonalInputActivity.this, "密码不能少于6位", Toast.LENGTH_SHORT);
                                } else {
                                    // The device token from preferences is required for
                                    // UpUserMobile. Without it, the handler stops before showing
                                    // the loading dialog.
                                    if (TextUtils.isEmpty(new UserSharePrefence(PersonalInputActivity.this).getToken())) {
                                        CommonUtils.ShowToast(PersonalInputActivity.this, "sorry~未取得设备token", Toast.LENGTH_SHORT);
                                    } else {

                                        // If dialog creation throws, the stack trace is printed
                                        // and the request below still goes out.
                                        try {
                                            dl = CommonUtils.createLoadingDialog(PersonalInputActivity.this);
                                            dl.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        //请求修改手机号接口
                                        UpUserMobile upUserMobile = new UpUserMobile(responseToken, pwd, phone, code, new UserSharePrefence(PersonalInputActivity.this).getToken());
                                        upUserMobile.asyncRequest(PersonalInputActivity.this, new IRestApiListener<UpUserMobile.Response>() {
                                            @Override
                                            public void onFailure(int statusCode, Throwable throwable, UpUserMobile.Response response) {

                                                // Shows the server message from the response if
                                                // there is one, with the given fallback text
                                                // otherwise.
                                                CommonUtils.showWebApiMessage(PersonalInputActivity.this, response, "更换手机号失败");
                                                dl.cancel();
                                            }

                                            @Override
                                            public void onSuccess(int statusCode, UpUserMobile.Response response) {
                                                if (response.isSucceed()) {

                                                    //更改token
                                                    new UserSharePrefence(PersonalInputActivity.this).setResponseToken(response.result.token);

                                                    // The new response token has already been saved at
                                                    // this point. So it is kept even when userinfo is
                                                    // null and the screen stays open with a toast.
                                                    GetUserInfo.UserInfo userInfo = response.result.userinfo;
                                                    if (userInfo != null) {
                                                        YoushaaApplication app = (YoushaaApplication) getApplication();
                                                        app.setUserInfo(userInfo);
                                                        Log.e("su", "mobile-->" + app.getUserInfo().mobile);
                                                        // The new info is stored twice: on the application
                                                        // object for the running app, and through
                                                        // saveLoginUserInfo, which reloadLoginUserInfo
                                                        // reads.
                                                        CommonUtils.saveLoginUserInfo(userInfo);

                                                        // The screen closes only when the request succeeded
                                                        // and user info came back. Every other path leaves
                                                        // the user on this screen to retry.
                                                        PersonalInputActivity.this.finish();
                                                    } else {
                                                        CommonUtils.ShowToast(PersonalInputActivity.this, "用户信息为空", Toast.LENGTH_SHORT);
                                                    }
                                                } else {
                                                    CommonUtils.showWebApiMessage(PersonalInputActivity.this, response, "更换手机号失败");
                                                }
                                                // Runs on every onSuccess path, including after
                                                // finish has been called.
                                                dl.cancel();
                                            }
                                        });
                                    }
                                }

                            }
                        }
                    }

                }
            }
        });
        //获取验证码
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isFastDoubleClick()) {//防止重复点击
                    phone = newPhoneEditText.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        CommonUtils.ShowToast(PersonalInputActivity.this, "手机号不能为空", Toast.LENGTH_SHORT);
                    } else if (!Pattern.matches("^\\d{11}$", phone)) {
                        CommonUtils.ShowToast(PersonalInputActivity.this, "手机号有误", Toast.LENGTH_SHORT);
                    } else {
                        //判断当前手机号是否注册，如果未注册 给新手机发送短信
                        isRegistered();
                    }

                }

            }
        });

    }

    @Override
    public View getTitleLayout() {
        return titleLayout;
    }


    /**
     * 发送验证码
     */
    private void getCode() {

        // Sends to the number last stored in phone, along with the device token. The loading
        // dialog it closes was opened by isRegistered.
        SendSms sendSms = new SendSms(phone, 4, new UserSharePrefence(this).getToken());
        sendSms.asyncRequest(this, new IRestApiListener<SendSms.Response>() {
            @Override
            public void onFailure(int statusCode, Throwable throwable, SendSms.Response response) {

                CommonUtils.showWebApiMessage(PersonalInputActivity.this, response, "验证码发送失败");

                dl.cancel();
            }


            @Override
            public void onSuccess(int statusCode, SendSms.Response response) {
                // The dialog is cancelled before the response is checked, so it closes on both the
                // success and the server-error outcomes.
                dl.cancel();
                if (response.isSucceed()) {
                    CommonUtils.ShowToast(PersonalInputActivity.this, "验证码已发送", Toast.LENGTH_SHORT);
                    //设置获取按钮的倒计时
                    timer = new CountDownTimer(90 * 1000, 1000) {

                        // The timer runs for 90000 ms with a tick every 1000 ms. The first tick
                        // comes right at start, so the button is disabled at once. The remaining
                        // time is divided as whole numbers: 89400 ms shows "89".
                        @Override
                        public void onTick(long millisUntilFinished) {
                            getCodeButton.setText("请" + millisUntilFinished / 1000 + "s后再获取");
                            getCodeButton.setEnabled(false);
                        }

                        @Override
                        public void onFinish() {
                            // Re-enables the button after the countdown, so the user can request
                            // another code.
                            getCodeButton.setText("获取验证码");
                            getCodeButton.setEnabled(true);
                        }
                    }.start();
                } else {
                    CommonUtils.showWebApiMessage(PersonalInputActivity.this, response, "验证码发送失败");
                }

            }

        });

    }


    /**
     * 判断手机号是否被注册
     */
    private void isRegistered() {

        // The dialog opened here stays up through getCode when the number is free.
        try {
            dl = CommonUtils.createLoadingDialog(PersonalInputActivity.this);
            dl.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reset before each check, so a result from an earlier number does not carry over.
        isRegistered = false;
        // type=3 更换手机状态
        CheckMobile checkMobile = new CheckMobile(phone, "3");
        checkMobile.asyncRequest(this, new IRestApiListener<CheckMobile.Response>() {
            @Override
            public void onFailure(int statusCode, Throwable throwable, CheckMobile.Response response) {
                CommonUtils.showWebApiMessage(PersonalInputActivity.this, response, "获取注册信息失败");
                dl.cancel();
            }

            @Override
            public void onSuccess(int statusCode, CheckMobile.Response response) {
                // The response code picks one of three outcomes: 0 means the number is free, 1
                // means it is taken, and anything else is treated as a failed lookup.
                if (response.isSucceed()) {
                    //未注册
                    if (response.code == 0) {
                        isRegistered = false;
                        // dl is not cancelled here. The SendSms callbacks in getCode close it.
                        getCode();
                    } else if (response.code == 1) {//手机号已被注册

                        isRegistered = true;
                        CommonUtils.showWebApiMessage(PersonalInputActivity.this, response, "该手机号已被注册");
                        dl.cancel();

                    } else {
                        CommonUtils.showWebApiMessage(PersonalInputActivity.this, response, "获取注册信息失败");
                        dl.cancel();
                    }
                } else {
                    CommonUtils.showWebApiMessage(PersonalInputActivity.this, response, "获取注册信息失败");
                    dl.cancel();
                }
            }

        });
    }


    /**
     * 个人信息更改   昵称、姓名、性别、生日
     */
    private void updateInfo(String responseToken, String nickname, String name, String birthday, String sex) {

        try {
            dl = CommonUtils.createLoadingDialog(PersonalInputActivity.this);
            dl.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The arguments go in the order token, nickname, name, birthday, sex. Only the field being
        // edited is non-null. The birthday string is built as year, month index + 1 and day
        // without zero padding, so month index 0 and day 5 give "-1-5" after the year.
        UpUserInfo upUserInfo = new UpUserInfo(responseToken, nickname, name, birthday, sex);
        upUserInfo.asyncRequest(this, new IRestApiListener<UpUserInfo.Response>() {
            @Override
            public void onFailure(int statusCode, Throwable throwable, UpUserInfo.Response response) {
                CommonUtils.showWebApiMessage(PersonalInputActivity.this, response, "更换个人信息失败");
                dl.cancel();
            }

            @Override
            public void onSuccess(int statusCode, UpUserInfo.Response response) {
                // On success, user info is stored on the application and through
                // saveLoginUserInfo, then the screen closes. A null userinfo gives a toast and
                // keeps the screen open.
                if (response.isSucceed()) {
                    GetUserInfo.UserInfo userInfo = response.result.userinfo;
                    if (userInfo != null) {

                        YoushaaApplication app = (YoushaaApplication) getApplication();
                        app.setUserInfo(userInfo);
                        Log.e("su", "mobile-->" + app.getUserInfo().mobile);
                        CommonUtils.saveLoginUserInfo(userInfo);
                        dl.cancel();
                        PersonalInputActivity.this.finish();
                    } else {
                        dl.cancel();
                        CommonUtils.ShowToast(PersonalInputActivity.this, "用户信息为空", Toast.LENGTH_SHORT);
                    }
                } else {

                    CommonUtils.showWebApiMessage(PersonalInputActivity.this, response, "更换个人信息失败");
                    dl.cancel();
                }
            }

        });

    }

    /**
     * Hides the four top-level sections so that initView can show exactly one. The sex tick images
     * are not touched; initView sets them only when the sex section is shown.
     */
    private void hideAll() {
        updatePhoneLinearLayout.setVisibility(View.GONE);
        sexLinearLayout.setVisibility(View.GONE);
        dateRelativeLayout.setVisibility(View.GONE);
        nameEditText.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // timer is null unless an SMS was sent successfully. Cancelling stops further ticks from
        // updating the button.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

}
