/*
 * Exercises the map screens the app starts from bridge calls, QR scans, quick search and a parking
 * record. It checks which floor is shown, which poi markers appear, and which route points are
 * planned. A fresh AppHost per test supplies the server and map data. Small helpers read markers
 * and paths as strings, click views by id or by shown text, and press Back. After each click or
 * key press they run 10 ms of looper time so posted work completes. Screens that load data, such
 * as the indoor map, get seconds of simulated time before anything is checked.
 */
package com.neusoft.youshaa;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.NaviType;
import com.amap.api.navi.model.NaviLatLng;
import com.gaode.indoormap.mapview.IndoorMapView;
import com.gaode.indoormap.mapview.PoiMapCell;
import com.gaode.indoormap.mapview.PointD;
import com.neusoft.youshaa.activity.MipcaActivityCapture;
import com.neusoft.youshaa.activity.indoormap.IndoorMapActivity;
import com.neusoft.youshaa.activity.indoormap.IndoorPathActivity;
import com.neusoft.youshaa.activity.indoormap.MapLocationActivity;
import com.neusoft.youshaa.activity.indoormap.MapNaviActivity;
import com.neusoft.youshaa.activity.other.WebBrowseActivity;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.MapNavigatorUtil;
import com.neusoft.youshaa.common.utils.YoushaaUrlHelper;
import com.neusoft.youshaa.db.YoushaaHelperDB;
import com.neusoft.youshaa.db.modle.DBParkingInformation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Indoor map, indoor route, outdoor map and car navigation. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void indoorMapFromPageShowsShopAndPlansRouteBetweenTappedShops() throws Exception {
        // The map opens on the floor of the passed shop, with only that shop marked and named.
        AppHost.bridge().openIndoorMap("1001_018", "1001", "金饰珠宝", 1, 70.0, 15.0);
        IndoorMapActivity activity = openMap();
        IndoorMapView map = map(activity);
        assertEquals(1, map.getFloorID());
        assertEquals(Arrays.asList("1001_018"), poiIds(map));
        assertEquals("金饰珠宝", text(activity, R.id.goHere_storeName));
        // The floor label pairs the floor name with the poi id.
        assertEquals("F1:1001_018", text(activity, R.id.goHere_storeFloor));

        // Tapping at a shop's coordinates selects that shop; (15,15) is a different shop from the
        // one passed in.
        map.tapMapPoint(15.0, 15.0);
        assertEquals("优品服饰", text(activity, R.id.goHere_storeName));
        click(activity, R.id.indoor_set_startPoint);
        map.tapMapPoint(70.0, 15.0);
        click(activity, R.id.indoor_set_endPoint);
        // Route planning is posted, so 100 ms runs before the path is read.
        AppHost.advance(100);
        assertEquals("路线规划", text(activity, R.id.indoor_navigation_title_txt));
        // The path runs from the start shop at (15,15) to the end shop at (70,15), in that order.
        assertEquals("(15.0,15.0) (70.0,15.0)", points(map.getPathData()));
        assertEquals("终点：F1 金饰珠宝", text(activity, R.id.indoor_path_end_text));

        pressBack(activity);
        // The first Back leaves route planning. 3 s is run so the screen can return to the plain
        // map with its path cleared.
        AppHost.advance(3000);
        assertEquals("室内地图", text(activity, R.id.indoor_navigation_title_txt));
        assertNull(map.getPathData());
        // Only a second Back, with no route shown, closes the screen.
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void indoorRouteFromPageRunsThroughTheNearestEscalator() throws Exception {
        AppHost.bridge().openIndoorNavigation("1001", "川味餐厅", "1001_001", 3, 15.0, 15.0,
                "金饰珠宝", "1001_018", 1, 70.0, 15.0);
        IndoorPathActivity activity = AppHost.next();
        // The route screen plans on open, so a short advance is enough here, with no 3 s load
        // wait.
        AppHost.advance(100);
        IndoorMapView map = (IndoorMapView) activity.findViewById(R.id.indoorPath_indoorMapView);
        assertEquals(3, map.getFloorID());
        // Start is on floor 3 and end on floor 1. So the floor-3 leg ends at (50,30), which is
        // where the route changes floor.
        assertEquals("(15.0,15.0) (50.0,30.0)", points(map.getPathData()));

        // The floor switch is a text button; clickText finds it by its shown label.
        clickText(activity, "终点楼层 F1");
        assertEquals(1, map.getFloorID());
        // The floor-1 leg continues from the same (50,30) to the end shop at (70,15).
        assertEquals("(50.0,30.0) (70.0,15.0)", points(map.getPathData()));

        pressBack(activity);
        // Back clears the path and closes the route screen in one press.
        assertNull(map.getPathData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void outdoorMapGoesHereInTheMapAppElseOnTheWeb() throws Exception {
        AppHost.giveFix(AppHost.DALIAN_LNG, AppHost.DALIAN_LAT);
        // Starts then fail for intents no activity can take. So the first tap cannot open an
        // external map app and falls back to a web page.
        shadowOf(AppHost.app()).checkActivities(true);
        AppHost.bridge().openOutdoorMap(121.62, 38.92, "星海广场店", "中山路1号");
        MapLocationActivity activity = AppHost.next();
        AppHost.advance(100);
        assertEquals("星海广场店", text(activity, R.id.place_name_textview));
        assertEquals("中山路1号", text(activity, R.id.place_address_textview));

        click(activity, R.id.indoor_goHere);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowseActivity.class.getName(), web.getComponent().getClassName());
        // The web route runs from the location fix to the place, with latitude before longitude.
        assertEquals("http://m.amap.com/?from=38.91,121.6(我的位置)&to=38.92,121.62(星海广场店)&type=0&opt=0",
                web.getStringExtra("url"));

        ComponentName mapApp = new ComponentName("com.autonavi.minimap", "com.autonavi.map.MapActivity");
        shadowOf(AppHost.app().getPackageManager()).addActivityIfNotPresent(mapApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("androidamap");
        // Registers an activity that takes VIEW intents with the androidamap scheme. After that,
        // the same button prefers the app over the web.
        shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(mapApp, filter);
        click(activity, R.id.indoor_goHere);
        String route = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(route, route.startsWith("androidamap://route?"));
        // The app URI carries the same start and end as the web URL, split into separate slat,
        // slon, dlat and dlon parameters.
        assertTrue(route, route.contains("&slat=38.91&slon=121.6&sname=我的位置&dlat=38.92&dlon=121.62&dname=星海广场店&"));
    }

    @Test
    public void carNavigationPlansAndGuidesFromStartToEnd() throws Exception {
        Intent intent = new Intent(AppHost.app(), MapNaviActivity.class)
                .putExtra("startLatlng", new NaviLatLng(38.91, 121.60))
                .putExtra("endLatlng", new NaviLatLng(38.86, 121.52));
        MapNaviActivity activity = AppHost.open(intent);
        // Route calculation is posted, so a short advance runs before the navigator is read.
        AppHost.advance(100);
        AMapNavi navi = AMapNavi.getInstance(AppHost.app());
        assertEquals(38.91, navi.getRouteStart().getLatitude(), 0);
        assertEquals(121.52, navi.getRouteEnd().getLongitude(), 0);
        // The navigator must be in real GPS guidance rather than a simulated mode.
        assertEquals(NaviType.GPS, navi.getNaviType());

        // Clicking the navigation view ends guidance and closes the screen.
        click(activity, R.id.navi_view);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quickSearchFallsBackToAFloorWithItThenSearchesTheFloorShown() throws Exception {
        // An ATM search asked for floor 3 opens on floor 1 with one marker. So when the requested
        // floor has no match, the search moves to a floor that does.
        MapNavigatorUtil.searchService(AppHost.app(), "1001", "商场1001", MapNavigatorUtil.ATM_TYPE, 3);
        IndoorMapActivity activity = openMap();
        IndoorMapView map = map(activity);
        assertEquals(1, map.getFloorID());
        assertEquals(Arrays.asList("1001_022"), poiIds(map));

        // The quick-guide button opens the quick search bar, and the toilet button searches the
        // floor already shown.
        click(activity, R.id.indoor_quick_qaide);
        click(activity, R.id.indoor_quick_toilet);
        assertEquals(1, map.getFloorID());
        assertEquals(Arrays.asList("1001_023"), poiIds(map));

        // Tapping the current floor label opens the floor list, and F2 then switches to it.
        clickText(activity, "F1");
        clickText(activity, "F2");
        assertEquals(2, map.getFloorID());
        assertTrue(AppHost.texts(activity.findViewById(R.id.indoor_switchfloor_view)).contains("F2"));
        // Switching floors reruns the last search (the ATM) on the new floor.
        assertEquals(Arrays.asList("1001_013"), poiIds(map));
        click(activity, R.id.indoor_quick_baby);
        // Each quick search replaces the markers rather than adding to them.
        assertEquals(Arrays.asList("1001_012"), poiIds(map));
    }

    @Test
    public void scannedAndSearchedPointsAreMarkedAndOpenTheirPages() throws Exception {
        String root = YoushaaUrlHelper.getRootUrl();
        // Passing a scan through execParseQRCode opens the indoor map with that poi marked.
        CommonUtils.execParseQRCode(AppHost.app(), root + "/qr?1001|1|70.0|15.0|1|金饰珠宝|1001_018");
        IndoorMapActivity activity = openMap();
        IndoorMapView map = map(activity);
        assertEquals(Arrays.asList("1001_018"), poiIds(map));

        click(activity, R.id.indoor_navigation_scan_btn);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // The scan button starts the scanner for a result, tagging the request with an extra whose
        // value equals its key.
        assertEquals("indoor_right", scan.intent.getStringExtra("indoor_right"));
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", root + "/qr?1001|2|30.0|15.0|1|童趣玩具|1001_009"));
        // The second field of the scanned text becomes the floor shown, 2 here.
        assertEquals(2, map.getFloorID());
        assertEquals(Arrays.asList("1001_009"), poiIds(map));
        assertEquals("室内地图", text(activity, R.id.indoor_navigation_title_txt));
        click(activity, R.id.storeInfo_layout);
        // Tapping the store panel opens that shop's page by poi id, and the search button opens
        // the mall's indoor search page.
        assertEquals(root + "/app/shopurl?poiID=1001_009", nextUrl(activity));
        click(activity, R.id.indoor_navigation_search_btn);
        assertEquals(root + "/app/indoorsearch?mallid=1001", nextUrl(activity));

        // A search result delivered through the bridge while the map is open replaces the markers
        // and the selected name.
        AppHost.bridge().setMapSearchResult("1001_010", "1001", "商场1001", "1001_010", "书香书店", 2, 70.0, 15.0);
        AppHost.advance(100);
        assertEquals(Arrays.asList("1001_010"), poiIds(map));
        assertEquals("书香书店", text(activity, R.id.goHere_storeName));
        AppHost.bridge().setMapSearchResult("1001_011", "1001", "商场1001", "1001_011", "家居生活", 2, 0, 0);
        AppHost.advance(100);
        // A result at (0,0) is treated as having no coordinates. It shows a toast and leaves the
        // previous marker.
        assertEquals("返回搜索商店坐标点为空", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("1001_010"), poiIds(map));

        click(activity, R.id.indoor_goHere);
        // Go-here with no start chosen opens the scanner to get one.
        ShadowActivity.IntentForResult start = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MipcaActivityCapture.class.getName(), start.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(start.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", root + "/qr?1001|2|15.0|15.0|1|运动城|1001_008"));
        AppHost.advance(100);
        assertEquals("路线规划", text(activity, R.id.indoor_navigation_title_txt));
        // The scanned start at (15,15) and the searched shop at (70,15) give the route, start
        // first.
        assertEquals("(15.0,15.0) (70.0,15.0)", points(map.getPathData()));
    }

    @Test
    public void parkedCarIsTheStartAndTheEndOfFindCar() throws Exception {
        // With the car parked at the same poi as the start, find-car has identical endpoints.
        IndoorMapActivity activity = openMapWithParkedCar("1001_027");
        IndoorMapView map = map(activity);
        assertEquals(Arrays.asList("1001_018"), poiIds(map));
        // The parking spot name replaces the start label.
        assertEquals("B102", text(activity, R.id.startPoint_textView));

        click(activity, R.id.find_car_btn);
        // Start and end are identical, so a toast appears and route planning never opens.
        assertEquals("起点和终点坐标点相同！", ShadowToast.getTextOfLatestToast());
        assertEquals("室内地图", text(activity, R.id.indoor_navigation_title_txt));

        click(activity, R.id.find_start_btn);
        assertEquals(-1, map.getFloorID());
        // Finding the start switches to the car's floor -1 and centres the view on its (20,10).
        assertEquals("(20.0,10.0)", points(Arrays.asList(map.getViewPortCenter())));
        assertEquals(Arrays.asList("1001_027"), poiIds(map));

        map.tapMapPoint(60.0, 55.0);
        click(activity, R.id.indoor_set_startPoint);
        AppHost.advance(100);
        assertEquals("路线规划", text(activity, R.id.indoor_navigation_title_txt));
        // The tapped point becomes the start, and the parked car remains the end.
        assertEquals("(60.0,55.0) (20.0,10.0)", points(map.getPathData()));
    }

    @Test
    public void parkedCarWithoutPoiIdIsTheStartOfARoute() throws Exception {
        // A null poi id must still let the car act as the start.
        IndoorMapActivity activity = openMapWithParkedCar(null);
        assertEquals("B102", text(activity, R.id.startPoint_textView));

        click(activity, R.id.indoor_goHere);
        AppHost.advance(100);
        assertEquals("路线规划", text(activity, R.id.indoor_navigation_title_txt));
        // Go-here plans from the car to the shop selected by the page.
        assertEquals("终点：F1 金饰珠宝", text(activity, R.id.indoor_path_end_text));
    }

    /** The car parked at B102 (B1) as the parking jobs record it, then a page selects 服务台 to 金饰珠宝. */
    private static IndoorMapActivity openMapWithParkedCar(String poid) throws Exception {
        DBParkingInformation car = new DBParkingInformation();
        car.userID = "";
        car.mallID = "1001";
        car.carportName = "B102";
        car.floorID = -1;
        car.fx = 20.0;
        car.fy = 10.0;
        car.poid = poid;
        car.addTime = System.currentTimeMillis();
        // The record is saved before the page call, so the map finds the car when it opens.
        YoushaaHelperDB.getInstance().saveDBData(car);
        AppHost.bridge().selectIndoorMapPosition("1001", "服务台", "1001_021", 1, 50.0, 10.0,
                "金饰珠宝", "1001_018", 1, 70.0, 15.0);
        return openMap();
    }

    /** Opens the indoor map the app started and lets its data load (loadingEnd waits until 2 s of uptime). */
    private static IndoorMapActivity openMap() throws Exception {
        IndoorMapActivity activity = AppHost.next();
        AppHost.advance(3000);
        return activity;
    }

    private static IndoorMapView map(Activity activity) {
        // Both map screens hold their map view under the same id.
        return (IndoorMapView) activity.findViewById(R.id.aliglmap_mapview);
    }

    private static List<String> poiIds(IndoorMapView map) {
        List<String> ids = new ArrayList<String>();
        // Markers are listed in the map's own order, so the expected lists must match that order.
        for (PoiMapCell cell : map.getMarkers()) {
            ids.add(cell.getPoiId());
        }
        return ids;
    }

    private static String points(List<PointD> points) {
        StringBuilder out = new StringBuilder();
        for (PointD p : points) {
            // A separator is added only once something has been written. For example, two points
            // give "(15.0,15.0) (70.0,15.0)", and an empty list gives "".
            out.append(out.length() == 0 ? "" : " ").append("(").append(p.x).append(",").append(p.y).append(")");
        }
        return out.toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // 10 ms lets handlers the click posted run before the next assertion.
        AppHost.advance(10);
    }

    /** Taps the shown text view with exactly this text. */
    private static void clickText(Activity activity, String text) {
        View found = find(activity.getWindow().getDecorView(), text);
        assertTrue("no " + text + " on screen", found != null);
        found.performClick();
        AppHost.advance(10);
    }

    private static View find(View v, String text) {
        // A hidden view hides its whole subtree, so the search skips it.
        if (!v.isShown()) {
            return null;
        }
        // The first shown match in depth-first child order wins, so a label repeated elsewhere on
        // screen picks the earlier one.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void pressBack(Activity activity) {
        // Both a key down and a key up are sent, since the activity acts on Back at key up only
        // after seeing the matching key down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppHost.advance(10);
    }

    private static String nextUrl(Activity activity) {
        // Consumes the activity's next started intent and checks that it opens a browse page
        // before returning its URL.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowseActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }
}
