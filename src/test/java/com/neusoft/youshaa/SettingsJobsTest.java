/*
 * Robolectric tests cover the settings screen and its sub-pages against the AppHost server, after
 * setUp starts the host and logs in through MyTabJobsTest. Small helpers read a settings row's
 * left and right labels, type into an input item, read the saved push aliases, count open-mall
 * notifications from YoushaaNativeApi, and rewrite the saved user's password flags so that screens
 * show their other state. Each test opens the activity it needs with AppHost.open, often from the
 * intent the previous tap started, and waits with AppHost.runUntil wherever the server answers
 * asynchronously. Logging out and switching servers are checked through preferences, cookies, the
 * configuration database and the user info the application keeps.
 */
package com.neusoft.youshaa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.neusoft.youshaa.activity.LoginActivity;
import com.neusoft.youshaa.activity.MainActivity;
import com.neusoft.youshaa.activity.setting.AboutActivity;
import com.neusoft.youshaa.activity.setting.SettingActivity;
import com.neusoft.youshaa.activity.setting.SettingLoginPWActivity;
import com.neusoft.youshaa.activity.setting.SettingPayPWActivity;
import com.neusoft.youshaa.activity.setting.SettingPushActivity;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.YoushaaNativeApi;
import com.neusoft.youshaa.common.utils.YoushaaUrlHelper;
import com.neusoft.youshaa.db.YoushaaHelperDB;
import com.neusoft.youshaa.webapi.GetUserInfo;
import com.umeng.message.PushAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import static com.neusoft.youshaa.MyTabJobsTest.started;
import static com.neusoft.youshaa.AppHost.tap;
import static com.neusoft.youshaa.MyTabJobsTest.text;
import static com.neusoft.youshaa.MyTabJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, passwords, push switch and about, for the logged-in demo user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost().start();
        // Every test starts logged in; tests that need another user state change it afterwards.
        MyTabJobsTest.startAndLogIn();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static SettingActivity openSettings() throws Exception {
        return AppHost.open(new Intent(AppHost.app(), SettingActivity.class));
    }

    /**
     * Settings rows share one item layout, so the row's own id picks the row and a fixed inner id
     * picks the label.
     */
    private static String right(Activity activity, int row) {
        return text(activity.findViewById(row), R.id.item_layout_right_textview);
    }

    private static String left(Activity activity, int row) {
        return text(activity.findViewById(row), R.id.item_layout_left_textview);
    }

    /**
     * Each input row wraps its EditText, which is found by the shared inner id.
     */
    private static void type(Activity activity, int input, String value) {
        ((EditText) activity.findViewById(input).findViewById(R.id.input_item_edittext)).setText(value);
    }

    /**
     * The push aliases the app registers are kept as a string set; when the set is absent it reads
     * as empty, so contains checks just return false.
     */
    private static Set<String> aliases() {
        return AppHost.app().getSharedPreferences("umeng_push_standin", Context.MODE_PRIVATE)
                .getStringSet("aliases", new HashSet<String>());
    }

    /**
     * Registers a listener that counts onOpenMall calls; the AtomicInteger is a final holder the
     * anonymous class can change, and the listener stays registered for the rest of the test.
     */
    private static AtomicInteger countOpenMall() {
        final AtomicInteger count = new AtomicInteger();
        YoushaaNativeApi.getInstance().addYoushaaNativeApiListener(new YoushaaNativeApi.YoushaaNativeApiListener() {
            @Override
            public void onOpenMall() {
                count.incrementAndGet();
            }

            @Override
            public void onMapSearchResult(String sid, String mallPID, String mallName, String shopID, String shopName,
                                          Integer floorID, Double longitude, Double latitude) {
            }
        });
        return count;
    }

    /**
     * Reads the saved user, flips its password flags and saves it back; the screens read these
     * flags, while the tests below show the server still answering by its own record.
     */
    private static void changeSavedUser(boolean hasPassword, boolean hasPayWord) {
        GetUserInfo.UserInfo user = YoushaaApplication.getApplication().getUserInfo();
        user.haspassword = hasPassword;
        user.haspayword = hasPayWord;
        YoushaaApplication.getApplication().setUserInfo(user);
    }

    @Test
    public void settingsFromTheMyTabCheckForUpdateAndLogOut() throws Exception {
        // The app started again with the user logged in: its start puts the login token in the cookie.
        AppHost.giveFix(AppHost.DALIAN_LNG, AppHost.DALIAN_LAT);
        // Launching again with the saved login is what places the token in the cookie checked
        // below.
        AppHost.launch();
        // The launcher starts the main activity asynchronously, so the test waits until one is
        // queued.
        assertTrue(AppHost.runUntil(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 10000));
        MainActivity main = AppHost.next();
        main.findViewById(R.id.id_tab_my).performClick();
        // The result is not asserted; the tab's content appears after the click, and the following
        // lines fail if it never does.
        AppHost.runUntil(() -> main.findViewById(R.id.my_title_setting_btn) != null, 5000);
        String token = new UserSharePrefence(main).getResponseToken();
        assertEquals(token, CommonUtils.getCookieAuto());
        // Launching registers a push alias for the logged-in user.
        assertTrue(AppHost.runUntil(() -> aliases().contains("KAIXIN:10001"), 5000));

        tap(main.findViewById(R.id.my_title_setting_btn));
        SettingActivity settings = AppHost.open(started(SettingActivity.class));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_layout).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_logout).getVisibility());
        assertEquals("登录密码", left(settings, R.id.mysetting_login_psw));
        assertEquals("修改", right(settings, R.id.mysetting_login_psw));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.mysetting_paypsw).getVisibility());
        // The about row's right label carries the version.
        assertEquals("1.0", right(settings, R.id.mysetting_about));

        tap(settings.findViewById(R.id.shetting_checkforupdate));
        AppHost.runUntil(() -> toast() != null, 5000);
        assertEquals("当前已是最新版本", toast());

        // Counting starts just before logout, which is expected to raise exactly one open-mall
        // notification.
        AtomicInteger openMall = countOpenMall();
        synchronized (PushAgent.class) {
            // The push service answers only after the tap has run through, as a slow one would.
            tap(settings.findViewById(R.id.setting_logout));
        }
        // The settings page finishes at once, while the alias removal completes later and is
        // waited for.
        assertTrue(settings.isFinishing());
        assertTrue(AppHost.runUntil(() -> !aliases().contains("KAIXIN:10001"), 5000));
        UserSharePrefence prefs = new UserSharePrefence(main);
        assertFalse(prefs.getLogin());
        assertEquals("", prefs.getResponseToken());
        assertNull(YoushaaApplication.getApplication().getUserInfo());
        assertNull(CommonUtils.reloadLoginUserInfo());
        assertNull(CommonUtils.getCookieAuto());
        // Logout clears the user, the token and the auth cookie but keeps the mall id cookie.
        assertEquals("1001", CommonUtils.getCookieAppMallId());
        assertEquals(1, openMall.get());
    }

    @Test
    public void settingsRowsFollowTheLoginAndTheUsersPassword() throws Exception {
        // A user with neither password sees the "set" wording on the login row and no pay-word
        // row.
        changeSavedUser(false, false);
        SettingActivity settings = openSettings();
        assertEquals("设置登录密码", left(settings, R.id.mysetting_login_psw));
        assertEquals("设置", right(settings, R.id.mysetting_login_psw));
        assertEquals(View.GONE, settings.findViewById(R.id.mysetting_paypsw).getVisibility());

        // Once logged out, the account block and the logout button are hidden, while update check
        // and about stay visible.
        CommonUtils.logout();
        settings = openSettings();
        assertEquals(View.GONE, settings.findViewById(R.id.setting_layout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.setting_logout).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.shetting_checkforupdate).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.mysetting_about).getVisibility());
    }

    @Test
    public void loginPasswordIsChanged() throws Exception {
        SettingActivity settings = openSettings();
        tap(settings.findViewById(R.id.mysetting_login_psw));
        // A user with a login password gets the old-password field.
        SettingLoginPWActivity change = AppHost.open(started(SettingLoginPWActivity.class));
        assertEquals(View.VISIBLE, change.findViewById(R.id.setting_login_pw_used_input_edit).getVisibility());
        type(change, R.id.setting_login_pw_used_input_edit, "123456");
        type(change, R.id.setting_login_pw_new_input_edit, "654321");
        type(change, R.id.setting_login_pw_cofnew_input_edit, "654321");
        tap(change.findViewById(R.id.setting_login_pw_surebtn));
        assertTrue(AppHost.runUntil(change::isFinishing, 10000));
        assertEquals("设置成功", toast());
        // Logging in with the new password shows the server stored it.
        MyTabJobsTest.logIn(AppHost.open(new Intent(AppHost.app(), LoginActivity.class)), "654321");
    }

    @Test
    public void loginPasswordChecksAndTheServersRefusals() throws Exception {
        SettingLoginPWActivity change = AppHost.open(new Intent(AppHost.app(), SettingLoginPWActivity.class));
        View sure = change.findViewById(R.id.setting_login_pw_surebtn);
        // Each client check shown here stops with a toast before any request: a short old
        // password, then a short confirmation, then a mismatch.
        type(change, R.id.setting_login_pw_used_input_edit, "12345");
        tap(sure);
        assertEquals("原密码不能少于6位", toast());
        type(change, R.id.setting_login_pw_used_input_edit, "111111");
        type(change, R.id.setting_login_pw_new_input_edit, "654321");
        type(change, R.id.setting_login_pw_cofnew_input_edit, "12345");
        tap(sure);
        assertEquals("确认密码不能少于6位", toast());
        type(change, R.id.setting_login_pw_cofnew_input_edit, "654320");
        tap(sure);
        assertEquals("新密码和确认密码不一致", toast());
        type(change, R.id.setting_login_pw_cofnew_input_edit, "654321");
        // Every local check passes, so the server rejects the wrong old password and the page
        // stays open.
        tap(sure);
        assertTrue(AppHost.runUntil(() -> "原密码错误".equals(toast()), 10000));
        assertFalse(change.isFinishing());

        // Without the local password flag the old-password field is hidden, yet the server still
        // refuses because the account already has a password.
        changeSavedUser(false, true);
        SettingLoginPWActivity set = AppHost.open(new Intent(AppHost.app(), SettingLoginPWActivity.class));
        assertEquals(View.GONE, set.findViewById(R.id.setting_login_pw_used_input_edit).getVisibility());
        type(set, R.id.setting_login_pw_new_input_edit, "654321");
        type(set, R.id.setting_login_pw_cofnew_input_edit, "654321");
        tap(set.findViewById(R.id.setting_login_pw_surebtn));
        assertTrue(AppHost.runUntil(() -> "已设置过登录密码".equals(toast()), 10000));
    }

    @Test
    public void payWordIsChanged() throws Exception {
        SettingActivity settings = openSettings();
        tap(settings.findViewById(R.id.mysetting_paypsw));
        SettingPayPWActivity change = AppHost.open(started(SettingPayPWActivity.class));
        // The first field takes the account's login password, as the server's refusal in the next
        // test shows.
        type(change, R.id.setting_pay_pw_used_input_edit, "123456");
        type(change, R.id.setting_pay_pw_new_input_edit, "246810");
        type(change, R.id.setting_pay_pw_cofnew_input_edit, "246810");
        tap(change.findViewById(R.id.setting_pay_pw_surebtn));
        assertTrue(AppHost.runUntil(change::isFinishing, 10000));
        assertEquals("设置成功", toast());
    }

    @Test
    public void payWordChecksAndTheServersRefusals() throws Exception {
        SettingPayPWActivity change = AppHost.open(new Intent(AppHost.app(), SettingPayPWActivity.class));
        View sure = change.findViewById(R.id.setting_pay_pw_surebtn);
        type(change, R.id.setting_pay_pw_used_input_edit, "123456");
        // The new pay word must be six digits; this toast comes before the still-empty
        // confirmation is compared.
        type(change, R.id.setting_pay_pw_new_input_edit, "24681");
        tap(sure);
        assertEquals("消费口令为6位纯数字", toast());
        type(change, R.id.setting_pay_pw_new_input_edit, "246810");
        type(change, R.id.setting_pay_pw_cofnew_input_edit, "246811");
        tap(sure);
        assertEquals("两次口令输入不一致！", toast());
        // The local checks pass with a wrong first field, so the refusal comes from the server and
        // the page stays open.
        type(change, R.id.setting_pay_pw_used_input_edit, "1234567");
        type(change, R.id.setting_pay_pw_cofnew_input_edit, "246810");
        tap(sure);
        assertTrue(AppHost.runUntil(() -> "登录密码错误".equals(toast()), 10000));
        assertFalse(change.isFinishing());

        // Flagging the user as having no pay word does not change the server's answer for the
        // account.
        changeSavedUser(true, false);
        SettingPayPWActivity set = AppHost.open(new Intent(AppHost.app(), SettingPayPWActivity.class));
        type(set, R.id.setting_pay_pw_used_input_edit, "123456");
        type(set, R.id.setting_pay_pw_new_input_edit, "246810");
        type(set, R.id.setting_pay_pw_cofnew_input_edit, "246810");
        tap(set.findViewById(R.id.setting_pay_pw_surebtn));
        assertTrue(AppHost.runUntil(() -> "已设置过消费口令".equals(toast()), 10000));
    }

    @Test
    public void pushSwitchIsSavedAndRestoredWhenTheServerRefuses() throws Exception {
        SettingActivity settings = openSettings();
        tap(settings.findViewById(R.id.mysetting_sendmsg));
        SettingPushActivity push = AppHost.open(started(SettingPushActivity.class));
        // switch_on is visible while push is on and hidden while it is off.
        View on = push.findViewById(R.id.switch_on);
        assertEquals(View.VISIBLE, on.getVisibility());
        tap(push.findViewById(R.id.switch_layout));
        // The saved user info shows msgstatus 0 once the server has accepted the change.
        assertTrue(AppHost.runUntil(() -> "0".equals(CommonUtils.reloadLoginUserInfo().msgstatus), 10000));
        assertEquals(View.GONE, on.getVisibility());

        // An invalid token makes the server refuse the next change.
        new UserSharePrefence(push).setResponseToken("expired");
        tap(push.findViewById(R.id.switch_layout));
        // The switch flips back to on as soon as it is tapped, before the reply arrives.
        assertEquals(View.VISIBLE, on.getVisibility());
        assertTrue(AppHost.runUntil(() -> "token invalid".equals(toast()), 10000));
        // On refusal the switch returns to off and the saved status stays 0.
        assertEquals(View.GONE, on.getVisibility());
        assertEquals("0", CommonUtils.reloadLoginUserInfo().msgstatus);
    }

    @Test
    public void aboutShowsTheVersionAndThreeQuickTapsSwitchTheServer() throws Exception {
        SettingActivity settings = openSettings();
        tap(settings.findViewById(R.id.mysetting_about));
        AboutActivity about = AppHost.open(started(AboutActivity.class));
        // The about text joins a prefix with the same version shown in settings.
        assertEquals("版本v1.0", text(about.getWindow().getDecorView(), R.id.about_text));

        View logo = about.findViewById(R.id.about_img);
        // The test server root, which must stay in use when the taps are not quick enough.
        String testRoot = YoushaaUrlHelper.getRootUrl();
        logo.performClick();
        logo.performClick();
        long second = System.currentTimeMillis();
        // Waits until more than 1.1 s has passed on the clock since the second tap, so the third
        // tap no longer counts together with the first two.
        AppHost.runUntil(() -> System.currentTimeMillis() - second > 1100, 2000);
        logo.performClick();
        assertEquals(testRoot, YoushaaUrlHelper.getRootUrl());
        assertTrue(new UserSharePrefence(about).getLogin());

        // A location reading is given before the switch, so the city lookup that follows it can
        // find a city from it.
        AppHost.giveFix(AppHost.DALIAN_LNG, AppHost.DALIAN_LAT);
        AtomicInteger openMall = countOpenMall();
        // With the earlier tap this makes three quick taps, which switches to the production root
        // URL, saves it in the database, clears the last city and logs out.
        logo.performClick();
        logo.performClick();
        assertEquals("http://www.mall-portal.example", YoushaaUrlHelper.getRootUrl());
        assertEquals("数据访问已切换为正式服务器", toast());
        assertEquals("http://www.mall-portal.example", YoushaaHelperDB.getInstance().getConfigurationValue("ROOT_URL"));
        assertEquals("", YoushaaHelperDB.getInstance().getConfigurationValue("CITY_ID_LAST"));
        assertFalse(new UserSharePrefence(about).getLogin());
        assertNull(YoushaaApplication.getApplication().getUserInfo());
        // Notifications raised by the logout itself are counted before waiting for the one that
        // follows the city lookup.
        int afterLogout = openMall.get();
        // The production host can't be reached here; a resolver without network may take a while to say so.
        assertTrue(AppHost.runUntil(() -> {
            // Moving the clock lets scheduled retries and timeouts run while the test waits.
            AppHost.advance(100);
            return openMall.get() > afterLogout;
        }, 60000));
        // The location cookie and the city both come from the reading given above.
        assertEquals(String.valueOf(AppHost.DALIAN_LAT), CommonUtils.getCookies().get("lat"));
        assertEquals("210200", YoushaaApplication.getApplication().getCityInfo().city_id);
    }
}
