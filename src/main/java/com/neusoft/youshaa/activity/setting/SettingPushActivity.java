/*
 * Shows and changes the message push setting held as `msgstatus` in the login user info, where "1"
 * means on. Toggling the switch sends the new state to `MsgSetting`. The returned user info is
 * saved only on success, so after any failure the switch is reset from the stored value.
 */
package com.neusoft.youshaa.activity.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.activity.BaseActivity;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.customview.SwitchView;
import com.neusoft.youshaa.common.customview.TitleLayout;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.webapi.GetUserInfo;
import com.neusoft.youshaa.webapi.MsgSetting;
import com.neusoft.youshaa.webapi.core.IRestApiListener;

public class SettingPushActivity extends BaseActivity {
    private TitleLayout titleLayout;
    private SwitchView msgSwitchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_push);
        init();
    }

    @Override
    public void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.setting_push_title);
        msgSwitchView = (SwitchView) findViewById(R.id.switchactivity_Setting);

        // Any `msgstatus` other than "1", including null, shows the switch as off.
        msgSwitchView.setChecked("1".equals(CommonUtils.reloadLoginUserInfo().msgstatus));
    }

    @Override
    public void initEvent() {
        titleLayout.setOnBackListener(new TitleLayout.OnBackListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        msgSwitchView.setOnClickChangedListener(new SwitchView.OnClickChangedListener() {
            @Override
            public void OnClickChanged(SwitchView wiperSwitch, boolean checkState) {
                // The token is read from preferences on every toggle, and `checkState` is sent as
                // "1" for on and "0" for off.
                MsgSetting msgSetting = new MsgSetting(new UserSharePrefence(SettingPushActivity.this).getResponseToken(), checkState ? "1" : "0");
                msgSetting.asyncRequest(SettingPushActivity.this, new IRestApiListener<MsgSetting.Response>() {
                    @Override
                    public void onFailure(int statusCode, Throwable error, MsgSetting.Response response) {

                        // The stored status is still the pre-toggle value, because it only changes
                        // on success, so this puts the switch back where it was.
                        msgSwitchView.setChecked("1".equals(CommonUtils.reloadLoginUserInfo().msgstatus));

                        CommonUtils.showWebApiMessage(SettingPushActivity.this, response, "设置失败");
                    }

                    @Override
                    public void onSuccess(int statusCode, MsgSetting.Response response) {

                        if (response.isSucceed()) {
                            GetUserInfo.UserInfo data = response.result.userinfo;

                            if (data != null) {
                                YoushaaApplication app = (YoushaaApplication) getApplication();
                                app.setUserInfo(data);
                                Log.e("su", "mobile-->" + app.getUserInfo().mobile);

                                // Saving the returned info means the next `reloadLoginUserInfo`
                                // reports the new `msgstatus`, which later resets rely on.
                                CommonUtils.saveLoginUserInfo(data);
                            } else {
                                // Here the switch keeps its toggled position while the stored
                                // status is unchanged, so the two can differ until the screen is
                                // reopened.
                                CommonUtils.showWebApiMessage(SettingPushActivity.this, response, "用户信息为空");
                            }
                        } else {

                            msgSwitchView.setChecked("1".equals(CommonUtils.reloadLoginUserInfo().msgstatus));

                            CommonUtils.showWebApiMessage(SettingPushActivity.this, response, "设置失败");
                        }
                    }
                });
            }
        });
    }

    @Override
    public View getTitleLayout() {
        return titleLayout;
    }
}
