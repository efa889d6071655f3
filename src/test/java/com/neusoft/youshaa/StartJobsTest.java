/*
 * Drives the app end to end under Robolectric through the AppHost harness, with a fresh host
 * started in setUp and stopped in tearDown. A test usually sets a location fix with giveFix and
 * calls startApp, which launches the app, waits for the first queued activity start and takes
 * MainActivity from the harness. From there it steps through tabs, the back key, city selection,
 * the messages page, push handling and auto login, and checks application state, cookies, dialogs
 * and web view loads. saveLoggedInUser logs in against the harness server and stores the reply as
 * an earlier login would, so a test that needs a logged-in user calls it before startApp.
 */
package com.neusoft.youshaa;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.youshaa.activity.MainActivity;
import com.neusoft.youshaa.activity.MipcaActivityCapture;
import com.neusoft.youshaa.activity.SelectCityActivity;
import com.neusoft.youshaa.activity.other.WebBrowseActivity;
import com.neusoft.youshaa.activity.setting.SettingPushActivity;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.customview.CustomWebView;
import com.neusoft.youshaa.common.service.PushIntentService;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.YoushaaNativeApi;
import com.neusoft.youshaa.common.utils.YoushaaUrlHelper;
import com.neusoft.youshaa.db.YoushaaHelperDB;
import com.neusoft.youshaa.fragment.mainui.SelectFragment;
import com.neusoft.youshaa.webapi.Login;
import com.neusoft.youshaa.webapi.core.IRestApiListener;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start, web tabs, select city, web page screen, start-up services,
 * back key and push message.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * A fix outside any open city: the start settles on Shanghai and shows the "city not opened"
     * prompt.
     */
    private static final double SHANGHAI_LNG = 121.544, SHANGHAI_LAT = 31.221;

    /**
     * Created anew for each test; its server root URL is the base the search page intent is
     * expected to carry.
     */
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        // start returns the host itself, which is why construction and start are chained.
        host = new AppHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void startPicksCityByRule() throws Exception {
        // With no fix given, the start falls back to Dalian with no mall and shows no dialog.
        startApp();
        assertCity("210200", "大连", null);
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // The Shanghai fix leads to the prompt, whose OK button starts SelectCityActivity.
        AppHost.giveFix(SHANGHAI_LNG, SHANGHAI_LAT);
        startApp();
        assertCity("310100", "上海", null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(AppHost.texts(prompt.getWindow().getDecorView()).contains("当前城市(上海)未开通，换个城市试试"));
        prompt.findViewById(R.id.question_dialog_ok).performClick();
        assertEquals(SelectCityActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The Dalian fix also selects mall 1001, while the shown-dialog list still holds only the
        // Shanghai prompt, so this start adds none.
        AppHost.giveFix(AppHost.DALIAN_LNG, AppHost.DALIAN_LAT);
        MainActivity main = startApp();
        assertCity("210200", "大连", "1001");
        assertEquals("优飒大连中山店", YoushaaApplication.getApplication().getPosinfoList().mall_name);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(YoushaaUrlHelper.getBoutiqueURL(), shadowOf(tabWebView(main, R.id.select_custom_webview)).getLastLoadedUrl());
    }

    @Test
    public void webTabsNavigation() throws Exception {
        AppHost.giveFix(AppHost.DALIAN_LNG, AppHost.DALIAN_LAT);
        MainActivity main = startApp();
        View tab = tab(main, SelectFragment.class);
        WebView page = tabWebView(main, R.id.select_custom_webview);
        // A title arriving through the chrome client becomes the tab's title text; with a mall
        // chosen, the back button is visible.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "优飒精选");
        assertEquals("优飒精选", text(tab, R.id.navigation_title_txt));
        assertEquals("大连", text(tab, R.id.navigation_title_left_text));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.navigation_back_layout).getVisibility());

        tab.findViewById(R.id.navigation_title_left_layout).performClick();
        assertEquals(SelectCityActivity.class.getName(), nextStarted().getComponent().getClassName());
        // While activity checking is on, starting an intent that no activity resolves throws, so
        // the tel: link must be claimed with true without such a start escaping; checking is
        // switched off again before the in-app screens are opened.
        shadowOf(AppHost.app()).checkActivities(true);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:041100000000"));
        shadowOf(AppHost.app()).checkActivities(false);
        tab.findViewById(R.id.navigation_search_layout).performClick();
        Intent search = nextStarted();
        assertEquals(WebBrowseActivity.class.getName(), search.getComponent().getClassName());
        // Expected search URL is the harness server root plus the boutique search path.
        assertEquals(host.server.getRootUrl() + "/app/search?type=boutique", search.getStringExtra("url"));
        tab.findViewById(R.id.navigation_scan_layout).performClick();
        Intent scan = nextStarted();
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
        assertEquals("sweep_right", scan.getStringExtra("sweep_right"));

        // Visiting both tabs and then advancing the clock lets each fragment load its own page
        // before the URLs are checked.
        main.findViewById(R.id.id_tab_preferential).performClick();
        main.findViewById(R.id.id_tab_businessman).performClick();
        AppHost.advance(100);
        assertEquals(YoushaaUrlHelper.getCouponURL(), shadowOf(tabWebView(main, R.id.preferential_custom_webview)).getLastLoadedUrl());
        assertEquals(YoushaaUrlHelper.getShopURL(), shadowOf(tabWebView(main, R.id.businessman_custom_webview)).getLastLoadedUrl());
        main.findViewById(R.id.id_tab_select).performClick();
        AppHost.advance(100);

        // Back on the selection tab leaves the mall: the mall cookie is cleared, the city is kept,
        // the back button hides, the city picker shows and the page reloads once.
        tab.findViewById(R.id.navigation_back_layout).performClick();
        AppHost.advance(100);
        assertNull(CommonUtils.getCookieAppMallId());
        assertEquals("210200", CommonUtils.getCookieAppCityId());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.navigation_back_layout).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.navigation_title_left_layout).getVisibility());
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    @Test
    public void recreatedMainKeepsOneFragmentPerTabAndDropsOldBars() throws Exception {
        AppHost.giveFix(AppHost.DALIAN_LNG, AppHost.DALIAN_LAT);
        AppHost.launch();
        assertTrue(AppHost.runUntil(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 10000));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        // Private listener list of the native API singleton, read by reflection; the test counts
        // its entries as registered bars.
        List<?> listeners = ReflectionHelpers.getField(YoushaaNativeApi.getInstance(), "youshaaNativeApiListenerList");
        int bars = listeners.size();

        // After recreation exactly one fragment tagged "0" must exist and the list size must be
        // unchanged, so the old activity's entries were removed as the new ones were added.
        main.recreate();
        int tab0 = 0;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            // getFragments can hold null slots, hence the null check before reading the tag.
            tab0 += f != null && "0".equals(f.getTag()) ? 1 : 0;
        }
        assertEquals(1, tab0);
        assertEquals(bars, listeners.size());
        main.pause().stop().destroy();
        // Destroying the activity must remove exactly three entries.
        assertEquals(bars - 3, listeners.size());
    }

    @Test
    public void selectedCityIsStoredAndUsedOnNextStart() throws Exception {
        AppHost.giveFix(SHANGHAI_LNG, SHANGHAI_LAT);
        MainActivity main = startApp();
        // Confirming the Shanghai prompt opens the city picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.question_dialog_ok).performClick();
        SelectCityActivity select = AppHost.next();
        final ListView list = (ListView) select.findViewById(R.id.select_city_activity_list);
        // The list is filled asynchronously; the wait is for three rows, and the clock advance
        // lets their views lay out before the texts are read.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getCount() == 3, 10000));
        AppHost.advance(100);
        assertEquals(Arrays.asList("大连", "北京", "上海"), AppHost.texts(list));

        // Position 1 is Beijing in the order asserted above.
        shadowOf(list).performItemClick(1);
        AppHost.advance(100);
        assertTrue(select.isFinishing());
        // The choice is kept in the config table, the city cookie and the application's city, and
        // the selection page reloads once.
        assertEquals("110100", YoushaaHelperDB.getInstance().getConfigurationValue("CITY_ID_LAST"));
        assertEquals("北京", YoushaaHelperDB.getInstance().getConfigurationValue("CITY_NAME_LAST"));
        assertEquals("110100", CommonUtils.getCookieAppCityId());
        assertEquals("北京", YoushaaApplication.getApplication().getCityInfo().city_name);
        assertEquals(1, shadowOf(tabWebView(main, R.id.select_custom_webview)).getReloadInvocations());

        // The next start comes up in Beijing, the stored choice, and adds no dialog to the earlier
        // prompt.
        startApp();
        assertCity("110100", "北京", null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void webPageScreenFromMessages() throws Exception {
        // A user saved as logged in before the start, so the My tab's message button opens the
        // messages page.
        saveLoggedInUser();
        AppHost.giveFix(AppHost.DALIAN_LNG, AppHost.DALIAN_LAT);
        MainActivity main = startApp();
        main.findViewById(R.id.id_tab_my).performClick();
        AppHost.advance(100);
        main.findViewById(R.id.my_title_msg_btn).performClick();
        WebBrowseActivity page = AppHost.next();
        assertEquals("我的消息", text(page.getWindow().getDecorView(), R.id.title_center_name));
        CustomWebView web = (CustomWebView) page.findViewById(R.id.web_browse_webview);
        assertEquals(YoushaaUrlHelper.getMsgURL(), shadowOf(web.getSystemWebView()).getLastLoadedUrl());
        assertFalse(web.isUrlPermissionLayoutVisible());
        assertEquals("设置", text(page.getWindow().getDecorView(), R.id.title_right_btn));

        page.findViewById(R.id.title_right_btn).performClick();
        assertEquals(SettingPushActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The local "close_brower" broadcast makes the page finish once the clock advances.
        LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent("close_brower"));
        AppHost.advance(10);
        assertTrue(page.isFinishing());
    }

    @Test
    public void startUpServicesAndAutoLogin() throws Exception {
        // Login flag and response token are set with no matching login; the start must clear both.
        UserSharePrefence prefs = new UserSharePrefence(AppHost.app());
        prefs.setLogin(true);
        prefs.setResponseToken("token-of-another-server");
        startApp();
        assertFalse(prefs.getLogin());
        assertTrue(TextUtils.isEmpty(prefs.getResponseToken()));
        // At start the device token is stored as the push registration ID, PushIntentService is
        // set as the message handler and push is recorded as enabled.
        assertEquals(UmengRegistrar.getRegistrationId(AppHost.app()), prefs.getToken());
        assertEquals(PushIntentService.class, PushAgent.getInstance(AppHost.app()).getMessageHandler());
        assertTrue(pushPrefs().getBoolean("enabled", false));

        // With a real saved login, auto login sets the token cookie, and no log line may contain
        // the token.
        String token = saveLoggedInUser();
        startApp();
        assertTrue(prefs.getLogin());
        assertEquals(token, CommonUtils.getCookieAuto());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(token));
        }
        // Alias registration is asynchronous, so the test waits until the alias set holds the
        // user's alias.
        assertTrue(AppHost.runUntil(() -> pushPrefs().getStringSet("aliases", null) != null
                && pushPrefs().getStringSet("aliases", null).contains("KAIXIN:10001"), 10000));
    }

    @Test
    public void backKeyLeavesMallOrAsksToExit() throws Exception {
        AppHost.giveFix(AppHost.DALIAN_LNG, AppHost.DALIAN_LAT);
        MainActivity main = startApp();
        main.findViewById(R.id.id_tab_my).performClick();
        AppHost.advance(100);
        // On the My tab, back keeps the mall and asks to exit.
        pressBack(main);
        assertEquals("1001", CommonUtils.getCookieAppMallId());
        assertExitDialog();
        ShadowDialog.getLatestDialog().dismiss();

        // On the selection tab with a mall, back leaves the mall instead; the latest dialog is the
        // dismissed exit dialog, so no new one was shown.
        main.findViewById(R.id.id_tab_select).performClick();
        AppHost.advance(100);
        pressBack(main);
        AppHost.advance(100);
        assertNull(CommonUtils.getCookieAppMallId());
        assertEquals("210200", CommonUtils.getCookieAppCityId());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, tab(main, SelectFragment.class).findViewById(R.id.navigation_back_layout).getVisibility());

        // With no mall left, back asks to exit, and the activity keeps running until that is
        // confirmed.
        pressBack(main);
        assertExitDialog();
        assertFalse(main.isFinishing());
    }

    @Test
    public void pushMessageRaisesBadgeAndNotifiesMessagesPage() throws Exception {
        saveLoggedInUser();
        // Zero unread messages, so the badge starts hidden.
        YoushaaApplication.getApplication().getUserInfo().unreadmsg = "0";
        AppHost.giveFix(AppHost.DALIAN_LNG, AppHost.DALIAN_LAT);
        MainActivity main = startApp();
        assertEquals(View.GONE, main.findViewById(R.id.id_newmsg_img).getVisibility());

        // The push body is JSON with a title and text; one start command is delivered to a freshly
        // created service.
        Robolectric.buildService(PushIntentService.class, new Intent(AppHost.app(), PushIntentService.class)
                .putExtra("body", "{\"title\":\"新优惠\",\"text\":\"满100减20\"}")).create().startCommand(0, 1);
        final ShadowNotificationManager notifications = shadowOf((NotificationManager)
                AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE));
        // Notification and badge update asynchronously; the unread count then rises from "0" to
        // "1".
        assertTrue(AppHost.runUntil(() -> notifications.size() == 1
                && main.findViewById(R.id.id_newmsg_img).getVisibility() == View.VISIBLE, 10000));
        assertEquals("1", YoushaaApplication.getApplication().getUserInfo().unreadmsg);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("新优惠", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("满100减20", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Tapping the notification opens the messages page in WebBrowseActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WebBrowseActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(YoushaaUrlHelper.getMsgURL(), open.getStringExtra("url"));
    }

    /** Launches the app and opens the screen the start ends on. */
    private static MainActivity startApp() throws Exception {
        AppHost.launch();
        // Only peeks, so the queued intent stays for AppHost.next to turn into an activity.
        assertTrue(AppHost.runUntil(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 10000));
        return AppHost.next();
    }

    /** A user logged in on an earlier run, saved as LoginActivity saves one; returns the login token. */
    private static String saveLoggedInUser() throws Exception {
        UserSharePrefence prefs = new UserSharePrefence(AppHost.app());
        // One-element array so the anonymous listener can pass the reply out to the polling wait.
        final Login.Response[] reply = new Login.Response[1];
        new Login("13800000001", "123456", prefs.getToken()).asyncRequest(AppHost.app(),
                new IRestApiListener<Login.Response>() {
                    @Override
                    public void onSuccess(int statusCode, Login.Response response) {
                        reply[0] = response;
                    }

                    // A failure leaves the reply null, so the wait below fails once its limit runs
                    // out.
                    @Override
                    public void onFailure(int statusCode, Throwable error, Login.Response response) {
                    }
                });
        assertTrue(AppHost.runUntil(() -> reply[0] != null, 10000));
        // Token, login flag and user info are stored in that order, as a finished login leaves
        // them.
        prefs.setResponseToken(reply[0].result.token);
        prefs.setLogin(true);
        YoushaaApplication.getApplication().setUserInfo(reply[0].result.userinfo);
        return reply[0].result.token;
    }

    /**
     * Application state and cookies must agree; a null mallId expects no mall in both places.
     */
    private static void assertCity(String cityId, String cityName, String mallId) {
        assertEquals(cityId, YoushaaApplication.getApplication().getCityInfo().city_id);
        assertEquals(cityName, YoushaaApplication.getApplication().getCityInfo().city_name);
        assertEquals(mallId, YoushaaApplication.getApplication().getPosinfoList().mall_id);
        assertEquals(cityId, CommonUtils.getCookieAppCityId());
        assertEquals(mallId, CommonUtils.getCookieAppMallId());
    }

    private static void pressBack(MainActivity main) {
        // Only a key-down event is sent; the assertions depend on MainActivity acting on it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void assertExitDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("确认退出吗？"));
    }

    /**
     * Push preferences the assertions read: the enabled flag and the alias set.
     */
    private static android.content.SharedPreferences pushPrefs() {
        return AppHost.app().getSharedPreferences("umeng_push_standin", Context.MODE_PRIVATE);
    }

    /**
     * Consumes the intent, so successive calls return starts in order, and null when none is
     * queued.
     */
    private static Intent nextStarted() {
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    /**
     * Root view of the first fragment of the given type, or null if none is attached.
     */
    private static View tab(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * CustomWebView wraps a system WebView; its shadow records loads and reloads.
     */
    private static WebView tabWebView(MainActivity main, int id) {
        return ((CustomWebView) main.findViewById(id)).getSystemWebView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
