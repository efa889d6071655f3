/*
 * Runs the app's login flows end to end against the test host's server. It covers password login,
 * SMS login, registration, forgotten password, and the two third-party logins. Each test starts a
 * fresh AppHost, gives a location fix, launches to the main screen, then reaches the login or
 * register screen through the "my" tab. Success is judged by the stored login flag and by the user
 * held in the application object. Failures are judged by the latest toast and by the screen
 * staying open. SMS codes are read back from the test server, keyed by phone number and a
 * send-type argument that differs per flow.
 */
package com.neusoft.youshaa;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.neusoft.youshaa.activity.BindPhoneActivity;
import com.neusoft.youshaa.activity.ForgetPWActivity;
import com.neusoft.youshaa.activity.LoginActivity;
import com.neusoft.youshaa.activity.MainActivity;
import com.neusoft.youshaa.activity.RegisterActivity;
import com.neusoft.youshaa.activity.other.WebBrowseActivity;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.utils.YoushaaUrlHelper;
import com.neusoft.youshaa.webapi.GetUserInfo;
import com.neusoft.youshaa.wxapi.WXEntryActivity;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.neusoft.youshaa.AppHost.tap;
import static org.robolectric.Shadows.shadowOf;

/** Password login, SMS login, register, forgot password, QQ and WeChat login. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * A number the test server already treats as registered. Its password is 123456 here, and it
     * is 654321 after the forgot-password test resets it.
     */
    private static final String DEMO = "13800000001";

    private AppHost host;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new AppHost().start();
        AppHost.giveFix(AppHost.DALIAN_LNG, AppHost.DALIAN_LAT);
        main = startApp();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static MainActivity startApp() throws Exception {
        AppHost.launch();
        // Waits up to 10 s for the launcher to queue the main screen, then takes it; both setUp
        // and the restart test depend on this.
        assertTrue(AppHost.runUntil(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 10000));
        return AppHost.next();
    }

    /**
     * Switches to the "my" tab first, because the login and register buttons live there. It
     * returns whichever activity the tap queued next, cast to the caller's expected type.
     */
    private <T extends Activity> T fromMyTab(int button) throws Exception {
        tap(main.findViewById(R.id.id_tab_my));
        tap(main.findViewById(button));
        return AppHost.next();
    }


    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static boolean toastIs(String text) {
        // Only the most recent toast is compared. A check therefore passes only when the expected
        // message is the last one shown, not just one shown earlier.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static UserSharePrefence prefs() {
        // A new preferences wrapper is built each time, so reads reflect what is stored rather
        // than a cached copy.
        return new UserSharePrefence(AppHost.app());
    }

    private static GetUserInfo.UserInfo user() {
        // Reads the user the application holds in memory, not the stored preferences, so it checks
        // a separate source from prefs().
        return YoushaaApplication.getApplication().getUserInfo();
    }

    /** A restart: the process's memory is gone, the application starts again, then the launcher. */
    @Test
    public void passwordLoginIsKeptOverRestart() throws Exception {
        LoginActivity login = fromMyTab(R.id.my_title_login_btn);
        type(login, R.id.login_phone, DEMO);
        type(login, R.id.login_code, "123456");
        tap(login.findViewById(R.id.login_btn));
        // Login finishes its screen only after the server reply arrives, so the test polls up to
        // 10 s for that.
        assertTrue(AppHost.runUntil(login::isFinishing, 10000));
        assertTrue(prefs().getLogin());
        assertFalse(prefs().getResponseToken().isEmpty());
        assertEquals("10001", user().id);

        Field memory = YoushaaApplication.class.getDeclaredField("userInfo");
        memory.setAccessible(true);
        // Clearing the private userInfo field by reflection makes the in-memory user disappear,
        // the way it would after the process died.
        memory.set(AppHost.app(), null);
        AppHost.app().onCreate();
        // The id is back after onCreate, so the application rebuilt the user from what the login
        // stored.
        assertEquals("10001", user().id);
        main = startApp();
        tap(main.findViewById(R.id.id_tab_my));
        // After the restart, the "my" tab header must show the user's nickname rather than the
        // login prompt.
        assertEquals("小优", ((TextView) main.findViewById(R.id.my_title_register_login_text)).getText().toString());
        assertTrue(prefs().getLogin());
    }

    @Test
    public void smsQuickLogin() throws Exception {
        LoginActivity login = fromMyTab(R.id.my_title_login_btn);
        // Switches the form to quick SMS login before typing, so the code field is read as an SMS
        // code.
        tap(login.findViewById(R.id.login_quick_btn));
        type(login, R.id.login_phone, DEMO);
        TextView getCode = login.findViewById(R.id.login_getcode_btn);
        tap(getCode);
        // Disabling the button marks that the send request succeeded and the countdown began.
        assertTrue(AppHost.runUntil(() -> !getCode.isEnabled(), 10000));
        AppHost.advance(89000);
        // Still disabled 89 s later, and enabled after one more second. So the countdown ends
        // within that second, measured from when the button was first seen disabled.
        assertFalse(getCode.isEnabled());
        AppHost.advance(1000);
        assertTrue(getCode.isEnabled());
        // The second argument selects the send type this flow uses. It is "2" for login here, "1"
        // for registration, "3" for forgot password and "5" for binding a phone.
        type(login, R.id.login_code, host.server.lastSmsCode(DEMO, "2"));
        tap(login.findViewById(R.id.login_btn));
        assertTrue(AppHost.runUntil(login::isFinishing, 10000));
        assertTrue(prefs().getLogin());
        assertEquals(DEMO, user().mobile);
    }

    @Test
    public void registerThenLoggedIn() throws Exception {
        String phone = "13900000002";
        RegisterActivity register = fromMyTab(R.id.my_title_register_btn);
        // The agreement link opens a browse screen on the agreement URL, and the test checks that
        // the agreement heading text appears on it.
        tap(register.findViewById(R.id.uesr_));
        WebBrowseActivity agreement = AppHost.next();
        assertEquals(YoushaaUrlHelper.getUserAgreementURL(), agreement.getIntent().getStringExtra("url"));
        // texts collects the text shown inside the decor view, so this checks the rendered page
        // content, not just the intent extra.
        assertTrue(AppHost.texts(agreement.getWindow().getDecorView()).contains("用户协议"));

        type(register, R.id.register_phonenum, phone);
        View getCode = register.findViewById(R.id.register_getcode);
        tap(getCode);
        assertTrue(AppHost.runUntil(() -> !getCode.isEnabled(), 10000));
        type(register, R.id.register_code, host.server.lastSmsCode(phone, "1"));
        type(register, R.id.register_pwd, "abc123");
        // Registration is refused unless the agreement checkbox is ticked;
        // registeredAndUnregisteredMobileChecks shows the refusal.
        tap(register.findViewById(R.id.is_read_xieyi));
        tap(register.findViewById(R.id.register_btn));
        assertTrue(AppHost.runUntil(register::isFinishing, 10000));
        // Register reports RESULT_OK to its caller and also leaves the user logged in with the new
        // phone.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(prefs().getLogin());
        assertEquals(phone, user().mobile);
    }

    @Test
    public void forgotPasswordThenLoginWithTheNewOne() throws Exception {
        LoginActivity login = fromMyTab(R.id.my_title_login_btn);
        tap(login.findViewById(R.id.login_forget_pwd));
        ForgetPWActivity forget = AppHost.next();
        type(forget, R.id.forgetpw_phonenum, DEMO);
        View getCode = forget.findViewById(R.id.forgetpw_getcode);
        tap(getCode);
        assertTrue(AppHost.runUntil(() -> !getCode.isEnabled(), 10000));
        type(forget, R.id.forgetpw_code, host.server.lastSmsCode(DEMO, "3"));
        type(forget, R.id.forgetpw_newPW, "654321");
        type(forget, R.id.forgetpw_cofnewPW, "654321");
        tap(forget.findViewById(R.id.forgetpw_btn));
        // The reset only counts once its screen finishes. The old login screen stays open
        // underneath and is reused for the new password.
        assertTrue(AppHost.runUntil(forget::isFinishing, 10000));

        type(login, R.id.login_phone, DEMO);
        // The new password 654321 now works where 123456 did before.
        type(login, R.id.login_code, "654321");
        tap(login.findViewById(R.id.login_btn));
        assertTrue(AppHost.runUntil(login::isFinishing, 10000));
        assertTrue(prefs().getLogin());
    }

    @Test
    public void qqLoginBindsPhoneFirstThenLogsInAtOnce() throws Exception {
        String phone = "13900000003";
        LoginActivity login = fromMyTab(R.id.my_title_login_btn);
        tap(login.findViewById(R.id.login_third_qq));
        // The QQ step is asynchronous, so the test waits for the bind screen to be queued before
        // taking it.
        assertTrue(AppHost.runUntil(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 10000));
        BindPhoneActivity bind = AppHost.next();
        type(bind, R.id.bindphone_phone_et, phone);
        View getCode = bind.findViewById(R.id.bindphone_codebtn);
        tap(getCode);
        assertTrue(AppHost.runUntil(() -> !getCode.isEnabled(), 10000));
        type(bind, R.id.bindphone_code_et, host.server.lastSmsCode(phone, "5"));
        tap(bind.findViewById(R.id.bindphone_surebtn));
        // Binding a phone must close both the bind screen and the login screen beneath it.
        assertTrue(AppHost.runUntil(() -> bind.isFinishing() && login.isFinishing(), 10000));
        assertTrue(prefs().getLogin());
        assertEquals(phone, user().mobile);
        // The nickname comes from the QQ profile, while the mobile comes from the bind step.
        assertEquals("QQ测试用户", user().nickname);

        // Logging out keeps the phone bound on the server, so a second QQ login must skip the bind
        // screen.
        prefs().clearInfo();
        LoginActivity again = fromMyTab(R.id.my_title_login_btn);
        tap(again.findViewById(R.id.login_third_qq));
        assertTrue(AppHost.runUntil(again::isFinishing, 10000));
        // Nothing new is queued, confirming that the second QQ login went straight through.
        assertNull(shadowOf(AppHost.app()).peekNextStartedActivity());
        assertTrue(prefs().getLogin());
    }

    /** QQ's profile service answering an error reply: ret and msg, no profile fields. */
    @Implements(UserInfo.class)
    public static class ProfileRefused {
        @Implementation
        protected void getUserInfo(IUiListener listener) throws Exception {
            listener.onComplete(new JSONObject().put("ret", 100030).put("msg", "用户未授权"));
        }
    }

    @Test
    @Config(shadows = ProfileRefused.class)
    public void qqLoginWithoutProfileClosesTheLoadingDialog() throws Exception {
        LoginActivity login = fromMyTab(R.id.my_title_login_btn);
        tap(login.findViewById(R.id.login_third_qq));
        assertTrue(AppHost.runUntil(() -> toastIs("获取第三方个人信息失败"), 10000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertFalse(prefs().getLogin());
    }

    @Test
    public void weChatCodeReachesLoginWhoseWebApiCallFails() throws Exception {
        LoginActivity login = fromMyTab(R.id.my_title_login_btn);
        tap(login.findViewById(R.id.login_third_wx));
        // The WeChat entry screen finishes immediately after passing the code on. The later login
        // call to the web API then fails.
        WXEntryActivity entry = AppHost.next();
        assertTrue(entry.isFinishing());
        assertTrue(AppHost.runUntil(() -> toastIs("授权失败"), 10000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertFalse(prefs().getLogin());
    }

    @Test
    public void passwordLoginChecks() throws Exception {
        LoginActivity login = fromMyTab(R.id.my_title_login_btn);
        View button = login.findViewById(R.id.login_btn);
        // The checks run in a fixed order: empty phone, a phone one digit short, empty password, a
        // password under six characters, and only then the server. Each fix reveals the next
        // error.
        tap(button);
        // Local checks toast synchronously, so no waiting is needed. Only the server's
        // wrong-password reply below needs runUntil.
        assertTrue(toastIs("手机号不能为空"));
        type(login, R.id.login_phone, "1380000000");
        tap(button);
        assertTrue(toastIs("手机号有误"));
        type(login, R.id.login_phone, DEMO);
        tap(button);
        assertTrue(toastIs("密码不能为空"));
        type(login, R.id.login_code, "12345");
        tap(button);
        assertTrue(toastIs("密码不能少于6位"));
        type(login, R.id.login_code, "654321");
        tap(button);
        assertTrue(AppHost.runUntil(() -> toastIs("密码错误"), 10000));
        assertFalse(login.isFinishing());
        assertFalse(prefs().getLogin());
    }

    @Test
    public void smsLoginChecks() throws Exception {
        LoginActivity login = fromMyTab(R.id.my_title_login_btn);
        tap(login.findViewById(R.id.login_quick_btn));
        View getCode = login.findViewById(R.id.login_getcode_btn);
        // An unregistered number must be refused by the server while the button stays enabled,
        // with no countdown started.
        type(login, R.id.login_phone, "13900000009");
        tap(getCode);
        assertTrue(AppHost.runUntil(() -> toastIs("该手机号码未注册"), 10000));
        assertTrue(getCode.isEnabled());

        type(login, R.id.login_phone, DEMO);
        tap(getCode);
        assertTrue(AppHost.runUntil(() -> !getCode.isEnabled(), 10000));
        View button = login.findViewById(R.id.login_btn);
        // A five-digit code is rejected locally with no request sent.
        type(login, R.id.login_code, "12345");
        tap(button);
        assertTrue(toastIs("验证码有误"));
        String sent = host.server.lastSmsCode(DEMO, "2");
        // Builds a six-digit code that is always different from the one sent, so the server
        // rejects it. For example, 999999 gives (999999 + 1) % 1000000 = 0, formatted as 000000.
        type(login, R.id.login_code, String.format("%06d", (Integer.parseInt(sent) + 1) % 1000000));
        tap(button);
        assertTrue(AppHost.runUntil(() -> toastIs("验证码错误或已过期"), 10000));
        assertFalse(login.isFinishing());
        assertFalse(prefs().getLogin());
    }

    @Test
    public void registeredAndUnregisteredMobileChecks() throws Exception {
        RegisterActivity register = fromMyTab(R.id.my_title_register_btn);
        type(register, R.id.register_phonenum, DEMO);
        tap(register.findViewById(R.id.register_getcode));
        assertTrue(AppHost.runUntil(() -> toastIs("该手机号已被注册"), 10000));
        // No code is recorded for the already registered number, so the refusal happened before
        // any SMS was sent.
        assertNull(host.server.lastSmsCode(DEMO, "1"));
        type(register, R.id.register_phonenum, "13900000004");
        type(register, R.id.register_code, "123456");
        type(register, R.id.register_pwd, "abc123");
        // All fields are valid and only the agreement checkbox is left unticked, so that is the
        // one error reported.
        tap(register.findViewById(R.id.register_btn));
        assertTrue(toastIs("请阅读并同意用户协议"));

        LoginActivity login = fromMyTab(R.id.my_title_login_btn);
        tap(login.findViewById(R.id.login_forget_pwd));
        ForgetPWActivity forget = AppHost.next();
        type(forget, R.id.forgetpw_phonenum, "13900000004");
        tap(forget.findViewById(R.id.forgetpw_getcode));
        assertTrue(AppHost.runUntil(() -> toastIs("该手机号码未注册"), 10000));
        // Forgot password needs a registered number, so no code is recorded for this new one.
        assertNull(host.server.lastSmsCode("13900000004", "3"));
    }
}
