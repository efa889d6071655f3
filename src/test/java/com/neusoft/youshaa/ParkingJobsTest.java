/*
 * Exercises the parking flow under Robolectric against AppHost's server: binding a plate,
 * recording a spot by scanning a parking code or typing a space code, finding the car, the spot
 * details page, and self-pay. setUp starts the host, silences the ringer, resets the ShadowPayTask
 * fields and logs in. Tests mostly enter through the bridge's openParkingAssistant and then follow
 * the chain of started activities with next(), which opens each one and records its controller.
 * Spots are written and read directly in YoushaaHelperDB through park() and spot(). tearDown
 * pauses any opened MipcaActivityCapture and then stops the host.
 */
package com.neusoft.youshaa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.neusoft.youshaa.activity.LoginActivity;
import com.neusoft.youshaa.activity.MipcaActivityCapture;
import com.neusoft.youshaa.activity.indoormap.IndoorPathActivity;
import com.neusoft.youshaa.activity.parking.BindingLicensePlateNumberActivity;
import com.neusoft.youshaa.activity.parking.CarPositionNumberActivity;
import com.neusoft.youshaa.activity.parking.ParkingCarPositionActivity;
import com.neusoft.youshaa.activity.parking.ParkingFindCarActivity;
import com.neusoft.youshaa.activity.parking.ParkingUpLoadActivity;
import com.neusoft.youshaa.activity.parking.SelfHelpPayActivity;
import com.neusoft.youshaa.common.UserSharePrefence;
import com.neusoft.youshaa.common.customview.CustomWebView;
import com.neusoft.youshaa.db.YoushaaHelperDB;
import com.neusoft.youshaa.db.modle.DBParkingInformation;
import com.neusoft.youshaa.map.AliMapContext;
import com.neusoft.youshaa.webapi.SelfPay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.neusoft.youshaa.ScannerJobsTest.scan;
import static com.neusoft.youshaa.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Licence plate, record the parking spot, find the car, parking details and self-pay. */
@RunWith(RobolectricTestRunner.class)
public class ParkingJobsTest {
    /**
     * Demo user id and the plate bound to that user on the server.
     */
    private static final String USER_ID = "10001", PLATE = "辽B 12345";

    private AppHost host;
    private String root;
    /**
     * Every controller built by open(), kept so tearDown can pause the capture screens.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

    @Before
    public void setUp() throws Exception {
        host = new AppHost().start();
        root = host.server.getRootUrl();
        ((AudioManager) AppHost.app().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // These fields are static and outlive a test, so each test starts them from the same
        // values.
        ShadowPayTask.status = "9000";
        ShadowPayTask.lastOrderInfo = null;
        logIn();
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get() instanceof MipcaActivityCapture) {
                screen.pause();
            }
        }
        host.stop();
    }

    @Test
    public void plateUnbindAndBindHandsOnToSelfPay() throws Exception {
        // With a plate bound, the assistant for mall 1001 starts ParkingUpLoadActivity, which
        // next() opens.
        AppHost.bridge().openParkingAssistant("1001");
        ParkingUpLoadActivity upload = next();
        assertEquals(PLATE, text(upload, R.id.parking_up_binding_car_num));
        tap(upload.findViewById(R.id.parking_up_binding_carlayout));
        // The plate layout opens a dialog whose unbinding button removes the plate on the server
        // and clears carno.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttom_btn_unbinding).performClick();
        assertTrue(AppHost.runUntil(() -> upload.findViewById(R.id.parking_up_not_binding_car).isShown(), 10000));
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertNull(YoushaaApplication.getApplication().getUserInfo().carno);

        tap(upload.findViewById(R.id.title_right_btn));
        BindingLicensePlateNumberActivity bind = next();
        // A province and a six-digit number with no code letter are refused.
        typePlate(bind, "京", "", "888888");
        tap(bind.findViewById(R.id.carnum_sure_btn));
        assertEquals("车牌信息有误", ShadowToast.getTextOfLatestToast());
        // Clicking the keyboard layout removes the number's last character: 888888 becomes 88888.
        // With code letter A added, the plate 京A 88888 is accepted.
        bind.findViewById(R.id.key_board_layout).performClick();
        typePlate(bind, "", "A", "");
        tap(bind.findViewById(R.id.carnum_sure_btn));
        assertTrue(AppHost.runUntil(bind::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("京A 88888", YoushaaApplication.getApplication().getUserInfo().carno);
        // A successful binding returns RESULT_OK and starts self-pay with the store id and the new
        // plate.
        Intent pay = started(SelfHelpPayActivity.class);
        assertEquals("1001", pay.getStringExtra("storeID"));
        assertEquals("京A 88888", pay.getStringExtra("carNumber"));
    }

    @Test
    public void plateOfWrongLengthRefusedUnchangedNotSentServerRefusalShown() throws Exception {
        Intent binding = new Intent(AppHost.app(), BindingLicensePlateNumberActivity.class);
        BindingLicensePlateNumberActivity bind = open(binding);
        // Confirming with nothing changed finishes the screen with RESULT_CANCELED.
        tap(bind.findViewById(R.id.carnum_sure_btn));
        assertTrue(bind.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bind).getResultCode());

        bind = open(binding);
        // The reopened screen is prefilled with the bound number, 12345. Removing one character
        // leaves 1234, which is too short and refused.
        bind.findViewById(R.id.carnum_fivenum_text).performClick();
        bind.findViewById(R.id.key_board_layout).performClick();
        assertEquals("1234", text(bind, R.id.carnum_fivenum_text));
        tap(bind.findViewById(R.id.carnum_sure_btn));
        assertEquals("车牌信息有误", ShadowToast.getTextOfLatestToast());

        // Typing 9 makes a valid 12349, but with the stored token replaced the server refuses. Its
        // message is shown as a toast, the screen stays open and the plate is unchanged.
        new UserSharePrefence(bind).setResponseToken("expired");
        press(bind, "9");
        tap(bind.findViewById(R.id.carnum_sure_btn));
        assertTrue(AppHost.runUntil(() -> "token invalid".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(bind.isFinishing());
        assertEquals(PLATE, YoushaaApplication.getApplication().getUserInfo().carno);
    }

    @Test
    public void scanningParkingCodeRecordsSpot() throws Exception {
        AppHost.bridge().openParkingAssistant("1001");
        ParkingUpLoadActivity upload = next();
        // The code's fields split on "|" and map to mall 1001, floor −1, x 20.0, y 10.0, a field
        // the spot does not keep, spot name B102 and poi id 1001_027, as the assertions below
        // trace.
        scan(upload, R.id.parking_up_preview_view, root + "/app/parking?1001|-1|20.0|10.0|1|B102|1001_027");
        // Recording the spot closes the upload screen and starts ParkingCarPositionActivity.
        assertTrue(AppHost.runUntil(upload::isFinishing, 10000));
        DBParkingInformation spot = spot();
        assertEquals("B102", spot.carportName);
        assertEquals(PLATE, spot.carNo);
        assertEquals(Integer.valueOf(-1), spot.floorID);
        assertEquals(20.0, spot.fx, 0);
        assertEquals(10.0, spot.fy, 0);
        assertEquals("1001_027", spot.poid);
        ParkingCarPositionActivity details = next();
        assertEquals("B102", text(details, R.id.parking_position_sign_car_number));
        // The details page loads the server's parkmenu page for the mall and the spot's poi id.
        assertEquals(root + "/app/parkmenu?mallid=1001&poiid=1001_027", parkMenu(details));
    }

    @Test
    public void typingSpaceCodeRecordsSpotTheIndoorSearchFinds() throws Exception {
        AppHost.bridge().openParkingAssistant("1001");
        ParkingUpLoadActivity upload = next();
        tap(upload.findViewById(R.id.parking_up_car_position));
        CarPositionNumberActivity number = next();
        // Only the name B104 is typed. Its floor, position and poi id in the saved spot come from
        // the server.
        press(number, "B104");
        tap(number.findViewById(R.id.car_position_number_carnum_sure_btn));
        assertTrue(AppHost.runUntil(number::isFinishing, 10000));
        // Recording the spot also closes the upload screen.
        assertTrue(upload.isFinishing());
        DBParkingInformation spot = spot();
        assertEquals("B104", spot.carportName);
        assertEquals(Integer.valueOf(-1), spot.floorID);
        assertEquals(10.0, spot.fx, 0);
        assertEquals(50.0, spot.fy, 0);
        assertEquals("1001_029", spot.poid);
        ParkingCarPositionActivity details = next();
        assertEquals("B104", text(details, R.id.parking_position_sign_car_number));
    }

    @Test
    public void spaceCodeOfWrongLengthOrUnknownAndNonParkingScanSaveNothing() throws Exception {
        CarPositionNumberActivity number = open(new Intent(AppHost.app(), CarPositionNumberActivity.class)
                .putExtra("mallID", "1001").putExtra("carNumber", PLATE));
        // Three characters are refused locally, straight away.
        press(number, "B10");
        tap(number.findViewById(R.id.car_position_number_carnum_sure_btn));
        assertEquals("位置信息有误", ShadowToast.getTextOfLatestToast());
        // Reset so the wait below can only match a new toast.
        ShadowToast.reset();
        // B109 has the right length, but the server knows no such spot, so the same toast arrives
        // later and the screen stays open.
        press(number, "9");
        tap(number.findViewById(R.id.car_position_number_carnum_sure_btn));
        assertTrue(AppHost.runUntil(() -> "位置信息有误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(number.isFinishing());

        ParkingUpLoadActivity upload = open(new Intent(AppHost.app(), ParkingUpLoadActivity.class)
                .putExtra("sweep_parking_up", "sweep_parking_up").putExtra("mallID", "1001"));
        // An indoor code scanned on the parking screen is refused. No spot is saved and no screen
        // is started.
        scan(upload, R.id.parking_up_preview_view, root + "/app/indoor?1001|1|50.0|30.0|0|Shop|1001_001");
        assertTrue(AppHost.runUntil(() -> "该二维码不属于停车场".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(upload.isFinishing());
        assertNull(spot());
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void findCarRoutesFromScannedPointToSpot() throws Exception {
        park();
        AppHost.bridge().openParkingAssistant("1001");
        ParkingFindCarActivity find = next();
        assertEquals("B102", text(find, R.id.parking_findcar_sign_car_number));
        // Scanning an indoor point gives the route its start (50, 30 on floor 1), and the saved
        // spot B102 supplies its end (20, 10 on floor −1).
        scan(find, R.id.parking_findcar_preview_view, root + "/app/indoor?1001|1|50.0|30.0|1|Shop|1001_001");
        assertTrue(AppHost.runUntil(find::isFinishing, 10000));
        // The route reaches IndoorPathActivity as the serializable inputData extra.
        AliMapContext route = (AliMapContext) started(IndoorPathActivity.class).getSerializableExtra("inputData");
        assertEquals("1001", route.getPID());
        assertEquals(50.0, route.getFromInfo().getX(), 0);
        assertEquals(30.0, route.getFromInfo().getY(), 0);
        assertEquals(1, route.getFromInfo().getFloorIndex());
        assertEquals(20.0, route.getToInfo().getX(), 0);
        assertEquals(10.0, route.getToInfo().getY(), 0);
        assertEquals(-1, route.getToInfo().getFloorIndex());
    }

    @Test
    public void findCarAtTheSpotOrWithoutPositionStays() throws Exception {
        park();
        ParkingFindCarActivity find = open(new Intent(AppHost.app(), ParkingFindCarActivity.class)
                .putExtra("sweep_find_car", "sweep_find_car").putExtra("mallID", "1001"));
        // Scanning the spot's own parking code only reports that the car is here.
        scan(find, R.id.parking_findcar_preview_view, root + "/app/parking?1001|-1|20.0|10.0|1|B102|1001_027");
        assertTrue(AppHost.runUntil(() -> "当前位置为停车位置！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Plain text is not a parking code and is refused. The screen stays open and nothing is
        // started.
        scan(find, R.id.parking_findcar_preview_view, "hello mall");
        assertTrue(AppHost.runUntil(() -> "该二维码不属于停车场".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(find.isFinishing());
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void parkingDetailsAndSelfPayWithFeeFromServer() throws Exception {
        park();
        ParkingCarPositionActivity details = open(new Intent(AppHost.app(), ParkingCarPositionActivity.class)
                .putExtra("mallPID", "1001"));
        assertEquals("B102", text(details, R.id.parking_position_sign_car_number));
        assertEquals(PLATE, text(details, R.id.parking_position_binding_car_number));
        assertEquals(root + "/app/parkmenu?mallid=1001&poiid=1001_027", parkMenu(details));

        AppHost.bridge().openParkingAssistant("1001");
        ParkingFindCarActivity find = next();
        tap(find.findViewById(R.id.title_right_btn));
        SelfHelpPayActivity pay = next();
        // The fee is fetched from the server, so the test waits until the amount text is filled
        // in.
        assertTrue(AppHost.runUntil(() -> text(pay, R.id.car_pay_monry).length() > 0, 10000));
        assertEquals(PLATE, text(pay, R.id.selfpay_carnum));
        // The stay time and the fee come from the server, and the button text is the fee followed
        // by the confirm label.
        assertEquals("1小时35分钟", text(pay, R.id.selfpay_stoptime));
        assertEquals("10", text(pay, R.id.car_pay_monry));
        assertEquals("10元 确认支付", text(pay, R.id.selfpay_btn));
        // No pay shadow is installed in this test, the payment reports failure, and the page stays
        // open.
        tap(pay.findViewById(R.id.selfpay_btn));
        assertTrue(AppHost.runUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(pay.isFinishing());
    }

    @Test
    @Config(shadows = ShadowPayTask.class)
    public void selfPayNeedsPaymentChosenClosesWhenPaidShowsServerRefusal() throws Exception {
        SelfHelpPayActivity pay = open(new Intent(AppHost.app(), SelfHelpPayActivity.class)
                .putExtra("storeID", "1001").putExtra("carNumber", PLATE));
        assertTrue(AppHost.runUntil(() -> text(pay, R.id.car_pay_monry).length() > 0, 10000));
        // The checkbox starts checked, so this click leaves no payment method chosen.
        pay.findViewById(R.id.selfpay_checkbox).performClick();
        tap(pay.findViewById(R.id.selfpay_btn));
        assertEquals("未选择支付方式", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.selfpay_checkbox).performClick();
        tap(pay.findViewById(R.id.selfpay_btn));
        // With ShadowPayTask installed and its status reset, payment succeeds and the page closes.
        assertTrue(AppHost.runUntil(pay::isFinishing, 10000));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // The page's response field holds the payment data the server sent.
        SelfPay.PaymentData paid = ((SelfPay.SelfPayResponse) ((SelfPay.Response)
                ReflectionHelpers.getField(pay, "response")).result).paymentdata;
        assertTrue(paid.orderInfo.contains("total_fee=\"10\""));
        // The string handed to the pay task is the server's orderInfo, then the quoted sign, then
        // sign_type RSA, joined with "&".
        assertEquals(paid.orderInfo + "&sign=\"" + paid.sign + "\"&sign_type=\"RSA\"", ShadowPayTask.lastOrderInfo);

        SelfHelpPayActivity elsewhere = open(new Intent(AppHost.app(), SelfHelpPayActivity.class)
                .putExtra("storeID", "2001").putExtra("carNumber", PLATE));
        // Store 2001 has no entry record. That is reported, and paying without payment data is
        // refused.
        assertTrue(AppHost.runUntil(() -> "未查询到车辆入场记录".equals(ShadowToast.getTextOfLatestToast()), 10000));
        tap(elsewhere.findViewById(R.id.selfpay_btn));
        assertEquals("未取得支付数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletedSpotIsGoneAndADeleteThatFailsPartWayCountsNothing() {
        park();
        DBParkingInformation saved = spot();
        // A batch holding a blank record fails part way, so the delete counts 0 and the saved spot
        // remains.
        assertEquals(0, YoushaaHelperDB.getInstance().deleteDBData(Arrays.asList(saved, new DBParkingInformation())));
        assertNotNull(spot());
        // Deleting the spot alone counts 1, and spot() then finds nothing.
        assertEquals(1, YoushaaHelperDB.getInstance().deleteDBData(Arrays.asList(saved)));
        assertNull(spot());
    }

    /** Logs the demo user in on LoginActivity, as the app opens it when a parking page needs a login. */
    private void logIn() throws Exception {
        LoginActivity login = open(new Intent(AppHost.app(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_code)).setText("123456");
        tap(login.findViewById(R.id.login_btn));
        assertTrue(AppHost.runUntil(login::isFinishing, 10000));
        // Clears whatever the login started, so next() and started() see only the launches made by
        // the tests.
        shadowOf(AppHost.app()).clearNextStartedActivities();
    }

    /** The spot B102 in mall 1001 as recording it by its parking code saves it. */
    private static void park() {
        DBParkingInformation spot = new DBParkingInformation();
        // The time of saving puts this spot first in spot()'s newest-first order.
        spot.addTime = System.currentTimeMillis();
        spot.userID = USER_ID;
        spot.carNo = PLATE;
        spot.mallID = "1001";
        spot.carportName = "B102";
        spot.floorID = -1;
        spot.fx = 20.0;
        spot.fy = 10.0;
        spot.poid = "1001_027";
        YoushaaHelperDB.getInstance().saveDBData(spot);
    }

    /** The user's latest spot in mall 1001, as the parking pages read it. */
    private static DBParkingInformation spot() {
        // Only undeleted spots of this user in mall 1001, newest first. Returns null when there
        // are none.
        List<DBParkingInformation> list = YoushaaHelperDB.getInstance().queryDBOrderByData(DBParkingInformation.class,
                "addTime desc", "deleted = '0' AND userID = ? AND mallID = ?", USER_ID, "1001");
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    private static String parkMenu(ParkingCarPositionActivity details) {
        // CustomWebView wraps a system WebView, and the URL is read from that WebView's shadow.
        CustomWebView web = (CustomWebView) details.findViewById(R.id.parking_position_custom_webview);
        return shadowOf(web.getSystemWebView()).getLastLoadedUrl();
    }

    /** Province, code letter and number, each on its keyboard as the plate fields open them. */
    private static void typePlate(BindingLicensePlateNumberActivity bind, String province, String code, String number) {
        // Each field is clicked to show its keyboard before its keys are pressed. An empty string
        // presses nothing and only opens the field.
        bind.findViewById(R.id.carnum_province_layout).performClick();
        press(bind, province);
        bind.findViewById(R.id.carnum_code_layout).performClick();
        press(bind, code);
        bind.findViewById(R.id.carnum_fivenum_text).performClick();
        press(bind, number);
    }

    /** Presses the keys, one character each, on the keyboard shown. */
    private static void press(Activity activity, String keys) {
        for (char c : keys.toCharArray()) {
            // Fails, naming the key, when no shown keyboard offers that character.
            assertTrue("key " + c, press(activity.getWindow().getDecorView(), String.valueOf(c)));
        }
    }

    /**
     * Depth-first search from the given view. Hidden views are skipped, so only the keyboard on
     * show can match, and the first GridView item equal to the key is clicked.
     */
    private static boolean press(View view, String key) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof GridView) {
            GridView grid = (GridView) view;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (key.equals(grid.getAdapter().getItem(i))) {
                    // Clicks the item with position and id both i and no item view, which reaches
                    // the grid's item click listener.
                    grid.performItemClick(null, i, i);
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (press(((ViewGroup) view).getChildAt(i), key)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Unlike next(), this only checks the launched class and leaves the screen unopened.
     */
    private static Intent started(Class<? extends Activity> activity) {
        Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the next activity the app started. */
    private <T extends Activity> T next() throws Exception {
        Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
        assertNotNull(intent);
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) throws Exception {
        // The class is taken from the intent's component, so next() can open whatever was started.
        // The caller's type parameter must match that class.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // Every screen built here is recorded, so tearDown can pause the capture screens among
        // them.
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        screens.add(screen);
        return screen.get();
    }
}
