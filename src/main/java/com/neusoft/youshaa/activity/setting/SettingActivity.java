/*
 * Settings screen linking to the login-password, pay-password, push and about screens, with an
 * update check and logout. initView shows the version and hides the settings group and logout
 * button when the preference flag says the user is not logged in. onResume re-reads the user info
 * each time the screen returns and adjusts the password rows. Clicks pass through a
 * fast-double-click guard before being dispatched on view id. The update listener registered for
 * the check is cleared in onDestroy.
 */
package com.neusoft.youshaa.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.activity.BaseActivity;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.analytics.AnalyticsUtil;
import com.neusoft.youshaa.common.customview.ItemLayout;
import com.neusoft.youshaa.common.customview.TitleLayout;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.ViewOnTouchListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ItemLayout update, login_pw, pay_pw, push, about;
    private TitleLayout titleLayout;
    private LinearLayout linearLayout;
    private Button logout;
    private View view;
    /**
     * A single instance shared by the five item rows; the logout button does not get it.
     */
    private ViewOnTouchListener viewOnTouchListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        init();
    }

    @Override
    public void initView() {

        update = (ItemLayout) findViewById(R.id.shetting_checkforupdate);
        titleLayout = (TitleLayout) findViewById(R.id.setting_title);
        login_pw = (ItemLayout) findViewById(R.id.mysetting_login_psw);
        pay_pw = (ItemLayout) findViewById(R.id.mysetting_paypsw);
        push = (ItemLayout) findViewById(R.id.mysetting_sendmsg);
        about = (ItemLayout) findViewById(R.id.mysetting_about);
        linearLayout = (LinearLayout) findViewById(R.id.setting_layout);
        logout = (Button) findViewById(R.id.setting_logout);
        view = findViewById(R.id.mysetting_view);

        about.setRightText(getAppVersionName(this));

        initLoginInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from a password screen refreshes the rows. With no
        // user, the pay-password row and divider are hidden. With haspassword set, the pay row and
        // divider show and the login row is labelled for changing the password. Otherwise the
        // login row offers to set one.
        if(CommonUtils.reloadLoginUserInfo() == null){
            pay_pw.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }else if (CommonUtils.reloadLoginUserInfo().haspassword ) {
            pay_pw.setVisibility(View.VISIBLE);
            login_pw.setLeftText("登录密码");
            login_pw.setRightText("修改");
            view.setVisibility(View.VISIBLE);
        } else {
            pay_pw.setVisibility(View.GONE);
            login_pw.setLeftText("设置登录密码");
            login_pw.setRightText("设置");
            view.setVisibility(View.GONE);

        }
    }

    /**
     * Reads login state from the shared preference flag, not from the reloaded user info that
     * onResume uses.
     */
    private void initLoginInfo() {

        UserSharePrefence userSharePrefence = new UserSharePrefence(this);
        if (!userSharePrefence.getLogin()) {
            linearLayout.setVisibility(View.GONE);
            logout.setVisibility(View.GONE);

        } else {
            linearLayout.setVisibility(View.VISIBLE);
            logout.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void initEvent() {
        update.setOnClickListener(this);
        login_pw.setOnClickListener(this);
        pay_pw.setOnClickListener(this);
        push.setOnClickListener(this);
        about.setOnClickListener(this);
        logout.setOnClickListener(this);
        titleLayout.setOnBackListener(new TitleLayout.OnBackListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewOnTouchListener = new ViewOnTouchListener();


        update.setOnTouchListener(viewOnTouchListener);
        login_pw.setOnTouchListener(viewOnTouchListener);
        pay_pw.setOnTouchListener(viewOnTouchListener);
        push.setOnTouchListener(viewOnTouchListener);
        about.setOnTouchListener(viewOnTouchListener);
    }

    @Override
    public View getTitleLayout() {
        return titleLayout;
    }


    /**
     * Same lookup as in AboutActivity: returns an empty string when the name is missing or the
     * lookup throws.
     */
    public String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    @Override
    public void onClick(View v) {

        // Drops a click entirely when isFastDoubleClick reports it too close to the previous one.
        if (!CommonUtils.isFastDoubleClick()) {
            int i = v.getId();
            switch (i) {
                case R.id.mysetting_login_psw://登录密码设置
                    startActivity(new Intent(this, SettingLoginPWActivity.class));
                    break;

                case R.id.mysetting_paypsw://支付密码设置
                    startActivity(new Intent(this, SettingPayPWActivity.class));
                    break;

                case R.id.mysetting_sendmsg://推送消息
                    startActivity(new Intent(this, SettingPushActivity.class));
                    break;

                case R.id.mysetting_about://关于
                    startActivity(new Intent(this, AboutActivity.class));
                    break;

                case R.id.shetting_checkforupdate://检查新版本
                    // Resets the agent defaults, forces a check and registers a listener; only
                    // status 1 shows the already-latest toast from here.
                    UmengUpdateAgent.setDefault();
                    UmengUpdateAgent.forceUpdate(this);
                    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                        @Override
                        public void onUpdateReturned(int updateStatus, UpdateResponse updateResponse) {
                            if (updateStatus == 1) {
                                CommonUtils.ShowToast(SettingActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT);
                            }
                        }
                    });
                    break;

                case R.id.setting_logout://注销
                    // Records the sign-off for analytics before the local logout, then closes the
                    // screen.
                    AnalyticsUtil.onProfileSignOff();

                    CommonUtils.logout();

                    finish();
                    break;
            }

        }
    }

    @Override
    protected void onDestroy() {
        // The update listener is static; it is cleared so it no longer holds this screen.
        UmengUpdateAgent.setUpdateListener(null);
        super.onDestroy();
    }
}
