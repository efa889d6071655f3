/*
 * Drives the JavaScript bridge that the main screen's tab pages reach as youshaaNative, calling
 * its methods directly from the test as a page would. It checks which screen each call starts and
 * what extras it hands over. setUp starts a fresh AppHost, gives a location fix and launches the
 * app, then takes the bridge object registered on the first tab's web view. Because
 * getNextStartedActivity removes each intent it returns, every bridge call that opens a screen is
 * followed by exactly one started() call, so later checks read their own intent and not a leftover
 * one.
 */
package com.neusoft.youshaa;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.neusoft.youshaa.activity.FreeWIFIActivity;
import com.neusoft.youshaa.activity.MainActivity;
import com.neusoft.youshaa.activity.ShopPayActivity;
import com.neusoft.youshaa.activity.indoormap.IndoorMapActivity;
import com.neusoft.youshaa.activity.indoormap.IndoorPathActivity;
import com.neusoft.youshaa.activity.indoormap.MapLocationActivity;
import com.neusoft.youshaa.activity.other.WebBrowseActivity;
import com.neusoft.youshaa.activity.parking.ParkingFindCarActivity;
import com.neusoft.youshaa.activity.parking.ParkingUpLoadActivity;
import com.neusoft.youshaa.common.customview.CustomWebView;
import com.neusoft.youshaa.common.utils.YoushaaNativeApi;
import com.neusoft.youshaa.common.utils.YoushaaUrlHelper;
import com.neusoft.youshaa.db.YoushaaHelperDB;
import com.neusoft.youshaa.db.modle.DBParkingInformation;
import com.neusoft.youshaa.map.AliMapContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page bridge window.youshaaNative, called as the pages of the app's tabs call it. */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own host and stored data.
     */
    private AppHost host;
    private MainActivity main;
    private YoushaaNativeApi page;

    @Before
    public void setUp() throws Exception {
        host = new AppHost().start();
        AppHost.giveFix(AppHost.DALIAN_LNG, AppHost.DALIAN_LAT);
        AppHost.launch();
        // The launcher hands over to the main screen asynchronously, so this waits up to 10 s
        // until some activity start is queued before taking it.
        assertTrue(AppHost.runUntil(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 10000));
        main = AppHost.next();
        // The bridge is the object registered under the name youshaaNative on the first tab's web
        // view; the later tests reach every page call through it.
        page = (YoushaaNativeApi) shadowOf(tabWebView(R.id.select_custom_webview)).getJavascriptInterface("youshaaNative");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void pageCallsOpenTheirScreens() throws Exception {
        page.openFilm();
        // Reading the intent consumes it, so the next call's intent is the next one in the queue.
        assertEquals(YoushaaUrlHelper.getMovieURL(), started(WebBrowseActivity.class).getStringExtra("url"));
        page.openReceiptsIntegral();
        // The points page is actually opened here, not just inspected, so that its web view's
        // loaded URL and permission overlay can be checked.
        WebBrowseActivity points = AppHost.open(started(WebBrowseActivity.class));
        CustomWebView pointsPage = (CustomWebView) points.findViewById(R.id.web_browse_webview);
        assertEquals("http://www.receipt-points.example", shadowOf(pointsPage.getSystemWebView()).getLastLoadedUrl());
        // The permission overlay must stay hidden for this address, so the page is shown without
        // it.
        assertEquals(View.GONE, pointsPage.findViewById(R.id.url_permission_layout).getVisibility());

        page.openFreeWiFi("优飒大连中山店", "youshaa-free", "12345678", "3");
        Intent wifi = started(FreeWIFIActivity.class);
        // Joining the four extras with a separator checks all of them in one assertion, and in the
        // order the bridge received them.
        assertEquals("优飒大连中山店|youshaa-free|12345678|3", wifi.getStringExtra("mallName") + "|" + wifi.getStringExtra("ssid")
                + "|" + wifi.getStringExtra("password") + "|" + wifi.getStringExtra("encryption"));

        page.openIndoorMap("1001_018", "1001", "金饰珠宝", 1, 70.0, 15.0);
        AliMapContext shop = mapContext(started(IndoorMapActivity.class));
        assertEquals("1001", shop.getPID());
        // The user position keeps the shop's poi id, floor and x,y exactly as passed to the bridge
        // call.
        assertEquals("1001_018 1 (70.0,15.0)", point(shop.getUserInfo()));

        page.openIndoorNavigation("1001", "优品服饰", "1001_010", 1, 15.0, 15.0, "金饰珠宝", "1001_018", -1, 70.0, 15.0);
        AliMapContext route = mapContext(started(IndoorPathActivity.class));
        assertEquals("1001", route.getPID());
        // For navigation, the route's from and to points carry floor and coordinates but a null
        // poi id, even though ids were passed in.
        assertEquals("null 1 (15.0,15.0)", point(route.getFromInfo()));
        // The destination floor -1 is passed through unchanged.
        assertEquals("null -1 (70.0,15.0)", point(route.getToInfo()));

        page.selectIndoorMapPosition("1001", "优品服饰", "1001_010", 1, 15.0, 15.0, "金饰珠宝", "1001_018", 1, 70.0, 15.0);
        AliMapContext select = mapContext(started(IndoorMapActivity.class));
        assertEquals("1001_010 1 (15.0,15.0)", point(select.getFromInfo()));
        assertEquals("1001_018 1 (70.0,15.0)", point(select.getUserInfo()));
        // Selecting a position rather than navigating keeps both poi ids and marks the map context
        // as coming from parking.
        assertTrue(select.isFromParking());

        page.openOutdoorMap(121.643, 38.921, "优飒大连中山店", "大连市中山区");
        Intent outdoor = started(MapLocationActivity.class);
        assertEquals("优飒大连中山店 大连市中山区 121.643,38.921", outdoor.getStringExtra("placeName") + " "
                + outdoor.getStringExtra("address") + " " + outdoor.getDoubleExtra("longitude", 0)
                + "," + outdoor.getDoubleExtra("latitude", 0));

        // A non-empty second argument lets the order id through to the pay screen.
        page.PayJudgment("20160301000001", "星巴克 咖啡券");
        assertEquals("20160301000001", started(ShopPayActivity.class).getStringExtra("order_id"));
        // With an empty second argument, no pay screen opens, a toast is shown instead, and the
        // assertNull below confirms nothing else was queued.
        page.PayJudgment("20160301000001", "");
        assertEquals("订单获取失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void parkingAssistantFindsCarOnlyWithRecordInThatMall() throws Exception {
        // With no parking record stored yet, the assistant opens the upload screen for the mall.
        page.openParkingAssistant("1001");
        Intent upload = started(ParkingUpLoadActivity.class);
        assertEquals("1001", upload.getStringExtra("mallID"));
        // The extra's value equals its own key; the find-car case below uses the same pattern.
        assertEquals("sweep_parking_up", upload.getStringExtra("sweep_parking_up"));

        // A record for a different mall (1002) must not count, so asking for 1001 still opens the
        // upload screen.
        saveParkingRecord("1002");
        page.openParkingAssistant("1001");
        started(ParkingUpLoadActivity.class);

        // Only once a record exists for the same mall id does the assistant switch to the find-car
        // screen.
        saveParkingRecord("1001");
        page.openParkingAssistant("1001");
        Intent find = started(ParkingFindCarActivity.class);
        assertEquals("1001", find.getStringExtra("mallID"));
        assertEquals("sweep_find_car", find.getStringExtra("sweep_find_car"));
    }

    @Test
    public void openMallAndSearchResultReachTheirListeners() throws Exception {
        page.openMall();
        // The reloads and view changes are posted rather than done inline, so 100 ms of looper
        // time is run before checking them.
        AppHost.advance(100);
        for (int id : new int[]{R.id.select_custom_webview, R.id.preferential_custom_webview, R.id.businessman_custom_webview}) {
            // Each of the three tab web views must be reloaded exactly once, not zero times and
            // not twice.
            assertEquals(1, shadowOf(tabWebView(id)).getReloadInvocations());
        }
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.navigation_back_layout).getVisibility());
        }

        page.openFilm();
        WebBrowseActivity film = AppHost.next();
        WebView filmPage = ((CustomWebView) film.findViewById(R.id.web_browse_webview)).getSystemWebView();
        YoushaaNativeApi filmBridge = (YoushaaNativeApi) shadowOf(filmPage).getJavascriptInterface("youshaaNative");
        // The film page's web view exposes the very same bridge instance as the tab page, so its
        // state is shared across screens.
        assertSame(page, filmBridge);
        // A search result delivered through the bridge from a browse page makes that page finish
        // after a short posted delay.
        filmBridge.setMapSearchResult("1", "1001", "优飒大连中山店", "1001_018", "金饰珠宝", 1, 70.0, 15.0);
        AppHost.advance(10);
        assertTrue(film.isFinishing());
    }

    /** A parking spot recorded as the scanner records one (B102 on B1 of the mall). */
    private static void saveParkingRecord(String mallId) {
        // Uses the same field values as the parking record in the map tests: spot B102 on floor -1
        // at (20,10). The poi id is built from the mall, so 1001 gives 1001_027.
        DBParkingInformation record = new DBParkingInformation();
        // The time stamp is the current wall-clock time, so the record counts as fresh.
        record.addTime = System.currentTimeMillis();
        record.userID = "";
        record.mallID = mallId;
        record.carportName = "B102";
        record.floorID = -1;
        record.fx = 20.0;
        record.fy = 10.0;
        record.poid = mallId + "_027";
        YoushaaHelperDB.getInstance().saveDBData(record);
    }

    private static Intent started(Class<?> screen) {
        // Pops the oldest queued start, so calls must match the order the screens were started. A
        // missing start gives a null intent and fails on getComponent.
        Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static AliMapContext mapContext(Intent intent) {
        // Map screens receive their whole input as one serialized context under inputData.
        return (AliMapContext) intent.getSerializableExtra("inputData");
    }

    private static String point(AliMapContext.PositionInfo info) {
        // Formats a position as poi id, floor, then (x,y). For example, poi 1001_018 on floor 1 at
        // 70,15 gives "1001_018 1 (70.0,15.0)"; a null poi id prints as "null".
        return info.getPoiId() + " " + info.getFloorIndex() + " (" + info.getX() + "," + info.getY() + ")";
    }

    private WebView tabWebView(int id) {
        // The custom view wraps a platform WebView, and the shadow calls need that inner view.
        return ((CustomWebView) main.findViewById(id)).getSystemWebView();
    }
}
