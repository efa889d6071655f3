package com.neusoft.youshaa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.analytics.AnalyticsUtil;
import com.neusoft.youshaa.common.customview.QuestionDialog;
import com.neusoft.youshaa.common.service.PushIntentService;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.YoushaaNativeApi;
import com.neusoft.youshaa.fragment.mainui.BusinessmanFragment;
import com.neusoft.youshaa.fragment.mainui.MyFragment;
import com.neusoft.youshaa.fragment.mainui.PreferentialFragment;
import com.neusoft.youshaa.fragment.mainui.SelectFragment;
import com.neusoft.youshaa.webapi.GetUserInfo;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    private LinearLayout mTabSelect, mTabPreferential, mTabBusinessman, mTabMy;
    private Fragment mTab01, mTab02, mTab03, mTab04;
    private ImageButton mImgSelect, mImgPreferential, mImgBusinessman, mImgMy;
    private TextView mTextSelect, mTextPreferential, mTextBusinessman, mTextMy;
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    private String device_token;

    private static String Tag ;
    private UserSharePrefence userSharePrefence;
    private QuestionDialog questionDialog;
    private ImageView mImgNewMsg;
    // 当前tab页，用于返回键处理
    private volatile int currentTabIndex = 0;

    private String action = "new_msg";
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each "new_msg" broadcast adds one to the cached unread count, with an empty value
            // counted as 0, so "3" becomes "4". Without cached user info nothing is stored, and
            // the badge is refreshed either way.
            GetUserInfo.UserInfo userInfo = YoushaaApplication.getApplication().getUserInfo();
            int count = 0;
            if (userInfo != null) {
                if (!TextUtils.isEmpty(userInfo.unreadmsg)) {
                    count = Integer.valueOf(userInfo.unreadmsg);
                }
                userInfo.unreadmsg = String.valueOf(++count);
            }
            checkNewMessage();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("MainActivity", "onCreate");
        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        // Paired with unregisterReceiver in onDestroy. Broadcasts arrive on the main thread, so
        // onReceive cannot run before initView has set mImgNewMsg.
        registerReceiver(receiver, intentFilter);
        AnalyticsUtil.openActivityDurationTrack(false);
        userSharePrefence=new UserSharePrefence(this);

        initView();
        initEvent();

        // After a recreation the fragment manager has brought the tabs back under their tags.
        FragmentManager fm = getSupportFragmentManager();
        mTab01 = fm.findFragmentByTag("0");
        mTab02 = fm.findFragmentByTag("1");
        mTab03 = fm.findFragmentByTag("2");
        mTab04 = fm.findFragmentByTag("3");

        // Tabs 2 and 1 are added to the container up front so they exist before the user taps
        // them; each later transaction hides them. resetImgs clears the pressed icon and colour
        // these two calls left, and tab 0 ends up shown, current and holding Tag "0". Tab 3 is
        // only created on its first tap.
        setSelect(2);
        setSelect(1);
        resetImgs();
        setSelect(0);

        //开启app自动更新
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.update(this);
        //启动推送
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        mPushAgent.enable();
        mPushAgent.setPushIntentServiceClass(PushIntentService.class);
        mPushAgent.getMessageHandler();
        // deviceToken
        device_token = UmengRegistrar.getRegistrationId(this);
        // The push registration id is saved to preferences on every start.
        userSharePrefence.setToken(device_token);
        Log.e("su", "device_token-->" + device_token);

        //检测是否需要自动登录
        if(userSharePrefence.getLogin()){
            loginAfterOpenSoftware();
        }
        //定位城市未开通时提示切换城市
        checkShowSwithCityDialog();
    }

    /**定位城市未开通时提示切换城市*/
    private void checkShowSwithCityDialog() {
        String locationCityName = getIntent().getStringExtra("locationCityName");
        // The dialog appears only when the launching intent names a located city; OK opens
        // SelectCityActivity, and this activity stays open underneath.
        if(!TextUtils.isEmpty(locationCityName)){
            questionDialog= new QuestionDialog(this);
            questionDialog.setTitle("温馨提示");
            questionDialog.setContent("当前城市("+locationCityName+")未开通，换个城市试试");
            questionDialog.setOkOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(v.getContext(), SelectCityActivity.class));
                    questionDialog.dismiss();
                }
            });
            questionDialog.show();
        }
    }

    /**
     * 自动登录
     */
    private void loginAfterOpenSoftware() {
        final YoushaaApplication application = (YoushaaApplication) getApplication();
        final GetUserInfo.UserInfo userInfo = application.getUserInfo();
        // Without cached user info the saved login state is cleared, so auto login is not tried
        // again on the next start.
        if (userInfo == null) {
            userSharePrefence.clearInfo();
        }else{
            userSharePrefence.setLogin(true);
            if (userInfo != null) {
                AnalyticsUtil.onProfileSignIn(userInfo.id);
                CommonUtils.saveLoginUserInfo(userInfo);
                //绑定账号
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The alias is removed and then added again so the push account is rebound
                        // to this user. This runs off the UI thread, and failures are ignored so
                        // startup is not affected.
                        try {
                            PushAgent.getInstance(MainActivity.this).removeAlias(userInfo.id, "KAIXIN");
                            PushAgent.getInstance(MainActivity.this).addAlias(userInfo.id, "KAIXIN");
                        } catch (Exception e) {
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * 初始化所有事件
     *
     */
    private void initEvent() {
        mTabSelect.setOnClickListener(this);
        mTabPreferential.setOnClickListener(this);
        mTabBusinessman.setOnClickListener(this);
        mTabMy.setOnClickListener(this);
    }



    /**
     * 初始化所有的控件
     *
     */
    private void initView() {
        mTabSelect = (LinearLayout) findViewById(R.id.id_tab_select);
        mTabPreferential = (LinearLayout) findViewById(R.id.id_tab_preferential);
        mTabBusinessman = (LinearLayout) findViewById(R.id.id_tab_businessman);
        mTabMy = (LinearLayout) findViewById(R.id.id_tab_my);

        mImgSelect = (ImageButton) findViewById(R.id.id_tab_select_img);
        mImgPreferential = (ImageButton) findViewById(R.id.id_tab_preferential_img);
        mImgBusinessman = (ImageButton) findViewById(R.id.id_tab_businessman_img);
        mImgMy = (ImageButton) findViewById(R.id.id_tab_my_img);

        mTextSelect = (TextView) findViewById(R.id.id_tab_select_text);
        mTextPreferential = (TextView) findViewById(R.id.id_tab_preferential_text);
        mTextBusinessman = (TextView) findViewById(R.id.id_tab_businessman_text);
        mTextMy = (TextView) findViewById(R.id.id_tab_my_text);
        mImgNewMsg=(ImageView) findViewById(R.id.id_newmsg_img);

    }

    /**
     * 设置点击的Tab
     *
     * @param i
     */
    private synchronized void setSelect(int i) {
        // Tag is static and always holds the index of the last selected tab as a string. Each
        // fragment is added under the index it was first shown with, so onActivityResult can find
        // the visible tab by this tag.
        Tag =""+i;
        currentTabIndex = i;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Every existing tab is hidden first, so after commit only the chosen one is visible. An
        // index outside 0 to 3 still updates Tag and currentTabIndex but leaves all tabs hidden.
        hideFragment(transaction);
        switch (i) {
            case 0:
                if (mTab01 == null) {
                    mTab01 = new SelectFragment();
                    transaction.add(R.id.id_content, mTab01,Tag);
                } else {
                    transaction.show(mTab01);
                }
                // Only the chosen tab is highlighted here; callers reset the other tabs with
                // resetImgs before calling this.
                mImgSelect.setBackgroundResource(R.mipmap.buttom_select_press);
                mTextSelect.setTextColor(Color.parseColor("#ff2c4c"));
                break;
            case 1:
                if (mTab02 == null) {
                    mTab02 = new PreferentialFragment();
                    transaction.add(R.id.id_content, mTab02,Tag);
                } else {
                    transaction.show(mTab02);
                }
                mImgPreferential.setBackgroundResource(R.mipmap.buttom_preferential_press);
                mTextPreferential.setTextColor(Color.parseColor("#ff2c4c"));

                break;
            case 2:
                if (mTab03 == null) {
                    mTab03 = new BusinessmanFragment();
                    transaction.add(R.id.id_content, mTab03,Tag);
                } else {
                    transaction.show(mTab03);

                }
                mImgBusinessman.setBackgroundResource(R.mipmap.buttom_businessman_press);
                mTextBusinessman.setTextColor(Color.parseColor("#ff2c4c"));
                break;
            case 3:
                if (mTab04 == null) {
                    mTab04 = new MyFragment();
                    transaction.add(R.id.id_content, mTab04,Tag);
                } else {
                    transaction.show(mTab04);

                }
                mImgMy.setBackgroundResource(R.mipmap.buttom_my_press);
                mTextMy.setTextColor(Color.parseColor("#ff2c4c"));
                break;
        }
        transaction.commit();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 获取对应的SsoHandler
        UMSsoHandler ssoHandler = mController.getConfig()
                .getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // The result is forwarded to whichever tab was selected last, looked up by the tag
        // setSelect stored.
        Fragment f =getSupportFragmentManager().findFragmentByTag(Tag);
        f.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fragment全部隐藏，防止出现重叠
     *
     * @param transaction
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (mTab01 != null) {
            transaction.hide(mTab01);
        }
        if (mTab02 != null) {
            transaction.hide(mTab02);
        }
        if (mTab03 != null) {
            transaction.hide(mTab03);
        }
        if (mTab04 != null) {
            Log.e("su","hide mTab04");
            transaction.hide(mTab04);
        }
    }

    /**
     * 图片或字体颜色切换
     *
     */
    @Override
    public void onClick(View v) {
        // 把图片和字体颜色全部置位灰色
        resetImgs();
        // 判断是什么事件
        switch (v.getId()) {
            case R.id.id_tab_select:
                // 切换到对应的Fragment
                setSelect(0);
                // 友盟统计
                AnalyticsUtil.onEvent(this, "select");
                break;
            case R.id.id_tab_preferential:
                setSelect(1);
                AnalyticsUtil.onEvent(this, "preferential");
                break;
            case R.id.id_tab_businessman:
                setSelect(2);
                AnalyticsUtil.onEvent(this, "businessman");
                break;
            case R.id.id_tab_my:
                setSelect(3);
                AnalyticsUtil.onEvent(this, "myTest");
                break;
        }
    }

    /**
     * 图片或字体颜色重置
     *
     */
    private void resetImgs() {
        mImgSelect.setBackgroundResource(R.mipmap.buttom_select_nor);
        mImgPreferential.setBackgroundResource(R.mipmap.buttom_preferential_nor);
        mImgBusinessman.setBackgroundResource(R.mipmap.buttom_businessman_nor);
        mImgMy.setBackgroundResource(R.mipmap.buttom_my_nor);
        mTextSelect.setTextColor(Color.parseColor("#999999"));
        mTextPreferential.setTextColor(Color.parseColor("#999999"));
        mTextBusinessman.setTextColor(Color.parseColor("#999999"));
        mTextMy.setTextColor(Color.parseColor("#999999"));
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean blnRet = false;
        // Only the first back event is handled; repeats from a held key are ignored. Returning
        // true stops the default back handling from finishing the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Outside the "my" tab, when a mall id cookie is present, back rewrites the cookie
            // with the mall id set to null and reopens the mall instead of asking to exit.
            if (currentTabIndex != 3 && !TextUtils.isEmpty(CommonUtils.getCookieAppMallId())) {
                CommonUtils.setCookie(new UserSharePrefence(this).getResponseToken(),CommonUtils.getCookieAppCityId(),null);
                YoushaaNativeApi.getInstance().openMall();
            }else{
                dialog();
            }
            blnRet = true;
        } else {
            blnRet = super.onKeyDown(keyCode, event);
        }
        return blnRet;
    }

    public void dialog() {
        questionDialog= new QuestionDialog(MainActivity.this);
        questionDialog.setTitle("提示");
        questionDialog.setContent("确认退出吗？");
        questionDialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionDialog.dismiss();
                // finish alone would leave the process running; System.exit(0) ends it as well.
                finish();
                System.exit(0);
            }
        });
        questionDialog.show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with AnalyticsUtil.onPause in onPause.
        AnalyticsUtil.onResume(this);
        // This refreshes the badge after returning from other screens that may have changed the
        // unread count.
        checkNewMessage();
        Log.d("zhyw", "====" + AnalyticsUtil.getDeviceInfo(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtil.onPause(this);
    }

    /**检测是否有新消息*/
    private void checkNewMessage() {
        GetUserInfo.UserInfo userInfo = YoushaaApplication.getApplication().getUserInfo();
        // The badge shows only when the cached unread count is above zero.
        if(userInfo != null && (!TextUtils.isEmpty(userInfo.unreadmsg)) && Integer.valueOf(userInfo.unreadmsg)>0){
            mImgNewMsg.setVisibility(View.VISIBLE);
        }else{
            mImgNewMsg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
