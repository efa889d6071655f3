/*
 * Drives the logged-in my tab and the screens it opens under Robolectric, against the local server
 * that AppHost runs. setUp starts the host and then calls startAndLogIn, which opens MainActivity,
 * switches to the my tab, taps its login button and completes LoginActivity; tearDown stops the
 * host. The helpers read app state through shadows. started pops the next started intent, so each
 * tap that launches a screen is followed by one started call, in the same order. The tests check
 * header texts, started intents, dialogs, toasts and the user record that YoushaaApplication
 * holds, and they refresh screens with pause().resume() after changing that record.
 */
package com.neusoft.youshaa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.neusoft.youshaa.activity.LoginActivity;
import com.neusoft.youshaa.activity.MainActivity;
import com.neusoft.youshaa.activity.RegisterActivity;
import com.neusoft.youshaa.activity.myinfo.MyParkingActivity;
import com.neusoft.youshaa.activity.myinfo.MySupportActivity;
import com.neusoft.youshaa.activity.myinfo.PersonalInfoActivity;
import com.neusoft.youshaa.activity.myinfo.PersonalInputActivity;
import com.neusoft.youshaa.activity.other.ClipImageActivity;
import com.neusoft.youshaa.activity.other.WebBrowseActivity;
import com.neusoft.youshaa.activity.setting.SettingPushActivity;
import com.neusoft.youshaa.common.customview.selectbirthdayview.WheelView;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.webapi.GetUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.neusoft.youshaa.AppHost.tap;
import static org.robolectric.Shadows.shadowOf;

/** The my tab of the logged-in demo user and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTabJobsTest {
    /**
     * Mobile number of the demo account. logIn types it, and the tests compare both the user's
     * mobile and the masked header text against it.
     */
    static final String DEMO_MOBILE = "13800000001";

    private AppHost host;
    /**
     * Main screen controller built for each test. Its my tab view is fetched again through myTab
     * whenever a test needs it.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Started first because every later step, the login included, talks to this host's server.
        host = new AppHost().start();
        main = startAndLogIn();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens the main screen, as the app starts, and logs the demo user in from the my tab. */
    static ActivityController<MainActivity> startAndLogIn() throws Exception {
        // setup() runs the whole create-to-resume sequence, so the tab bar is laid out before it
        // is clicked.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(AppHost.app(), MainActivity.class)).setup();
        main.get().findViewById(R.id.id_tab_my).performClick();
        // The fragment shows up only after the click is processed, so this polls for up to 5000 ms
        // until the tab has a view.
        AppHost.runUntil(() -> myTab(main) != null, 5000);
        tap(myTab(main).findViewById(R.id.my_title_login_btn));
        // started also checks that the login button launched LoginActivity before it is opened and
        // filled in.
        logIn(AppHost.open(started(LoginActivity.class)), "123456");
        // Pausing and resuming makes the tab re-read the now logged-in user, which the header
        // assertions depend on.
        main.pause().resume();
        return main;
    }

    static View myTab(ActivityController<MainActivity> main) {
        // The my tab is the fragment tagged "3". It is null until added, and so is its view until
        // created, which lets runUntil poll for it.
        Fragment tab = main.get().getSupportFragmentManager().findFragmentByTag("3");
        return tab == null ? null : tab.getView();
    }

    /**
     * Types the demo mobile and the given password, taps login, and fails the test unless the
     * screen finishes within 10 s.
     */
    static void logIn(LoginActivity login, String password) throws Exception {
        ((EditText) login.findViewById(R.id.login_phone)).setText(DEMO_MOBILE);
        ((EditText) login.findViewById(R.id.login_code)).setText(password);
        tap(login.findViewById(R.id.login_btn));
        // Finishing is the only success signal here: a refused login leaves the screen open and
        // the assertion fails.
        assertTrue(AppHost.runUntil(login::isFinishing, 10000));
    }


    static Intent started(Class<?> activity) {
        // getNextStartedActivity removes the intent it returns, so calling this twice reads two
        // different launches.
        Intent intent = shadowOf(AppHost.app()).getNextStartedActivity();
        // Fails when the app launched another activity. If nothing was started, the intent is null
        // and this line throws instead.
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Builds and sets up the started activity and returns its controller, so the test can pause
     * and resume it.
     */
    static <T extends Activity> ActivityController<T> startedController(Class<T> activity) {
        return Robolectric.buildActivity(activity, started(activity)).setup();
    }

    /**
     * Waits with the app's clock moving too: Picasso hands a decoded image over after a delay on
     * its own looper, which runs on that clock.
     */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Each poll moves the app clock on by 100 ms before testing the condition, so delayed
        // posts can fire. It gives up after 10 s.
        return AppHost.runUntil(() -> {
            AppHost.advance(100);
            return condition.call();
        }, 10000);
    }

    /**
     * The view with the id must be a TextView, or the cast fails.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        // Text of the most recent toast shown, or null when no toast has appeared.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String row(Activity activity, int id) {
        // Info rows are layouts with a right-hand value view, and this reads that value inside the
        // row with the given id.
        return text(activity.findViewById(id), R.id.item_layout_right_textview);
    }

    private static GetUserInfo.UserInfo user() {
        // The user record the application holds in memory, which the screens read and update.
        return YoushaaApplication.getApplication().getUserInfo();
    }

    @Test
    public void myTabShowsTheUserAndOpensItsPages() throws Exception {
        View tab = myTab(main);
        // When logged in, the header shows the nickname, hides the register/login layout and shows
        // the message icon.
        assertEquals("小优", text(tab, R.id.my_title_register_login_text));
        assertEquals(View.GONE, tab.findViewById(R.id.my_title_register_login_layout).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.my_title_msg_img).getVisibility());

        // The scan row opens the member code dialog. Its QR image is set later, so the wait covers
        // both the image view and its drawable.
        tap(tab.findViewById(R.id.data_scan_itemlayout));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.my_code_dialog_img) != null
                && ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.my_code_dialog_img)).getDrawable() != null));
        Dialog code = ShadowDialog.getLatestDialog();
        assertTrue(code.isShowing());
        assertEquals("小优", text(code.getWindow().getDecorView(), R.id.my_code_dialog_name));
        Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.my_code_dialog_img)).getDrawable()).getBitmap();
        // The bitmap's ARGB pixels feed ZXing's luminance source, and the decoded text must be the
        // member page for user 10001 under the server root.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(host.server.getRootUrl() + "/app/member?user_id=10001", new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
        code.dismiss();

        String root = host.server.getRootUrl();
        // Each of these rows starts WebBrowseActivity with its page under the server root as the
        // "url" extra. Each started call consumes the launch it checks.
        tap(tab.findViewById(R.id.my_points_itemlayout));
        assertEquals(root + "/app/point", started(WebBrowseActivity.class).getStringExtra("url"));
        tap(tab.findViewById(R.id.my_card_itemlayout));
        assertEquals(root + "/app/cardcoupon", started(WebBrowseActivity.class).getStringExtra("url"));
        tap(tab.findViewById(R.id.my_title_msg_btn));
        Intent messages = started(WebBrowseActivity.class);
        assertEquals(root + "/app/msg", messages.getStringExtra("url"));
        // The message button also passes SettingPushActivity's class name as the openClassName
        // extra.
        assertEquals(SettingPushActivity.class.getName(), messages.getStringExtra("openClassName"));
        tap(tab.findViewById(R.id.my_support_itemlayout));
        started(MySupportActivity.class);
        tap(tab.findViewById(R.id.my_stopcar_itemlayout));
        // The parking screen is opened rather than only checked, so the plate it shows for the
        // bound car can be read.
        MyParkingActivity parking = AppHost.open(started(MyParkingActivity.class));
        assertEquals("辽B 12345", text(parking.getWindow().getDecorView(), R.id.my_parking_up_binding_car_num));
    }

    @Test
    public void headerFallsBackToNameThenMaskedMobileAndSendsLoggedOutUsersToLogin() throws Exception {
        View tab = myTab(main);
        GetUserInfo.UserInfo user = user();
        // With the nickname cleared and the record stored again, the refreshed header falls back
        // to the real name.
        user.nickname = null;
        YoushaaApplication.getApplication().setUserInfo(user);
        main.pause().resume();
        assertEquals("张三", text(tab, R.id.my_title_register_login_text));
        // An empty name counts as missing too. The header then shows the mobile with its first
        // three and last four digits kept and four stars between them.
        user.name = "";
        YoushaaApplication.getApplication().setUserInfo(user);
        main.pause().resume();
        assertEquals("138****0001", text(tab, R.id.my_title_register_login_text));

        // After logout, the header swaps to the register/login layout and hides the message
        // button. The code, points and avatar taps each start LoginActivity instead of their page.
        CommonUtils.logout();
        main.pause().resume();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.my_title_register_login_layout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.my_title_register_login_text).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.my_title_msg_btn).getVisibility());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.my_title_msg_img).getVisibility());
        tap(tab.findViewById(R.id.data_scan_itemlayout));
        started(LoginActivity.class);
        tap(tab.findViewById(R.id.my_points_itemlayout));
        started(LoginActivity.class);
        tap(tab.findViewById(R.id.my_title_img));
        started(LoginActivity.class);
        // The register button is the one exception: it starts RegisterActivity.
        tap(tab.findViewById(R.id.my_title_register_btn));
        started(RegisterActivity.class);
    }

    @Test
    public void feedbackIsSent() throws Exception {
        // AppHost.open builds the activity from the intent, and it opens here without the my tab
        // being involved.
        MySupportActivity support = AppHost.open(new Intent(AppHost.app(), MySupportActivity.class));
        ((EditText) support.findViewById(R.id.support_opinion_txt)).setText("停车场的指示牌再多一些就好了");
        ((EditText) support.findViewById(R.id.support_contact_txt)).setText("guest@mall.test");
        // A valid submission finishes the screen and then shows a thank-you toast.
        tap(support.findViewById(R.id.support_submit_btn));
        assertTrue(AppHost.runUntil(support::isFinishing, 10000));
        assertEquals("感谢您的反馈", toast());
    }

    @Test
    public void feedbackNeedsFiveCharactersAndAPhoneQqOrMailContact() throws Exception {
        MySupportActivity support = AppHost.open(new Intent(AppHost.app(), MySupportActivity.class));
        EditText opinion = support.findViewById(R.id.support_opinion_txt);
        EditText contact = support.findViewById(R.id.support_contact_txt);
        // The opinion is trimmed before its length is checked: four characters inside spaces are
        // refused, even though the raw text is eight long.
        opinion.setText("  太慢了啊  ");
        contact.setText("13800000001");
        tap(support.findViewById(R.id.support_submit_btn));
        assertEquals("意见内容必须为5～300字", toast());
        // Six characters pass the length rule, so the later refusals come from the contact alone.
        opinion.setText("收银台太慢了");
        // Too short, letters only, and a mail without a domain suffix are each refused. The
        // assertion message names the failing value.
        for (String bad : new String[] {"12", "abc", "guest@mall"}) {
            contact.setText(bad);
            tap(support.findViewById(R.id.support_submit_btn));
            assertEquals(bad, "您的联系方式必须是手机/QQ/E-Mail", toast());
        }
        // Six digits are accepted as a QQ number, so the form is sent and the screen finishes.
        contact.setText("123456");
        tap(support.findViewById(R.id.support_submit_btn));
        assertTrue(AppHost.runUntil(support::isFinishing, 10000));
    }

    @Test
    public void shareRowShowsTheServersShareInThePlatformOrderAndReportsThePick() throws Exception {
        View tab = myTab(main);
        tap(tab.findViewById(R.id.my_item_share));
        // The panel appears only after the share data comes back from the server, hence the wait.
        assertTrue(AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("优飒商城", shadowOf(panel).getTitle().toString());
        CharSequence[] rows = shadowOf(panel).getItems();
        String content = "逛商场、找店铺、停车缴费，一个应用全搞定。";
        String url = host.server.getRootUrl() + "/app/share";
        String[] names = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            // Each item's text has four lines: platform name, share text, link and image URL.
            String[] lines = rows[i].toString().split("\n");
            names[i] = lines[0];
            // The two weibo platforms get the link appended to the text; the others get the text
            // alone. The link line is the same for every platform.
            boolean weibo = lines[0].equals("TENCENT") || lines[0].equals("SINA");
            assertEquals(lines[0], Arrays.asList(weibo ? content + url : content, url), Arrays.asList(lines[1], lines[2]));
            assertTrue(lines[3], lines[3].startsWith(host.server.getRootUrl() + "/files/share_"));
        }
        // Items follow this fixed platform order, whatever order the server sends.
        assertEquals(Arrays.asList("WEIXIN", "WEIXIN_CIRCLE", "QQ", "QZONE", "TENCENT", "SINA"), Arrays.asList(names));
        // Picking the first platform reports success in a toast.
        shadowOf(panel).clickOnItem(0);
        assertEquals("分享成功", toast());
    }

    private static File picture(String path, int width, int height) throws Exception {
        // Writes a solid-colour JPEG of the given size to the path, creating the parent folders
        // first, so the gallery and camera flows have a real file to clip.
        File file = new File(path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(255, 44, 76));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /**
     * The device's media store, as far as handing a photo file to the camera asks it (Android
     * scans a file:// EXTRA_OUTPUT first): the scanned file keeps its own uri.
     */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets Robolectric register the provider.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void avatarFromTheGalleryOrCameraIsClippedAndUploadedAndShownInTheHeader() throws Exception {
        // Registered before the camera step, which asks the media store to scan the output file.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        View tab = myTab(main);
        tap(tab.findViewById(R.id.my_title_img));
        ActivityController<PersonalInfoActivity> info = startedController(PersonalInfoActivity.class);
        ShadowActivity shadowInfo = shadowOf(info.get());

        // The head row opens a bottom dialog, and its update button starts a gallery pick for a
        // result.
        tap(info.get().findViewById(R.id.personal_info_head));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.buttom_btn_update));
        Intent pick = shadowInfo.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = picture(Environment.getExternalStorageDirectory() + "/DCIM/shop.jpg", 400, 300);
        // Hands back the photo's file uri as the gallery would. The activity then starts
        // ClipImageActivity with that file's path as imagePath.
        shadowInfo.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent clipIntent = shadowInfo.getNextStartedActivityForResult().intent;
        assertEquals(photo.getPath(), clipIntent.getStringExtra("imagePath"));
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, clipIntent).setup().get();
        // Confirming the clip finishes that screen with a result.
        tap(clip.findViewById(R.id.title_right_btn));
        assertTrue(clip.isFinishing());
        // The clip's result code and intent are forwarded by hand, which triggers the upload.
        shadowInfo.receiveResult(clipIntent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        assertTrue(AppHost.runUntil(() -> "更新头像成功".equals(toast()), 10000));
        String face = user().face;
        // The uploaded face is stored on the server under a name carrying user id 10001, and the
        // saved login info agrees with the in-memory record.
        assertTrue(face, face.startsWith(host.server.getRootUrl() + "/files/face_10001_"));
        assertEquals(face, CommonUtils.reloadLoginUserInfo().face);

        // After the refresh the header loads the new face. waitFor moves the clock for the image
        // loader and ends only once a bitmap 150 pixels wide is shown.
        main.pause().resume();
        ImageView head = tab.findViewById(R.id.my_title_img);
        assertTrue(waitFor(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 150));

        tap(info.get().findViewById(R.id.personal_info_head));
        // In this dialog, the button with the unbinding id starts the camera.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.buttom_btn_unbinding));
        Intent camera = shadowInfo.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes a 640×480 photo at the camera's EXTRA_OUTPUT path itself and returns OK
        // with no data intent. The activity must therefore clip the file it asked for.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(output.getPath(), 640, 480);
        shadowInfo.receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(output.getPath(), shadowInfo.getNextStartedActivityForResult().intent.getStringExtra("imagePath"));
    }

    @Test
    public void personalInfoRowsAndNicknameAndSexChanges() throws Exception {
        View tab = myTab(main);
        tap(tab.findViewById(R.id.my_title_img));
        ActivityController<PersonalInfoActivity> info = startedController(PersonalInfoActivity.class);
        // The rows show the nickname, the real name, the sex, a birthday with an unpadded month,
        // and the masked mobile.
        assertEquals("小优", row(info.get(), R.id.personal_info_nickname));
        assertEquals("张三", row(info.get(), R.id.personal_info_name));
        assertEquals("男", row(info.get(), R.id.personal_info_sex));
        assertEquals("1990-5-20", row(info.get(), R.id.personal_info_birthday));
        assertEquals("138****0001", row(info.get(), R.id.personal_info_phone));

        tap(info.get().findViewById(R.id.personal_info_nickname));
        // The nickname row opens the input screen prefilled with the current nickname.
        PersonalInputActivity input = AppHost.open(started(PersonalInputActivity.class));
        EditText edit = input.findViewById(R.id.personal_input_edit);
        assertEquals("小优", edit.getText().toString());
        // Surrounding spaces are trimmed before saving, so the stored nickname is the two inner
        // characters.
        edit.setText(" 优优 ");
        tap(input.findViewById(R.id.personal_input_surebtn));
        assertTrue(AppHost.runUntil(input::isFinishing, 10000));

        tap(info.get().findViewById(R.id.personal_info_sex));
        input = AppHost.open(started(PersonalInputActivity.class));
        // The sex input marks the current sex (man). Tapping the woman option and confirming saves
        // the change.
        assertEquals(View.VISIBLE, input.findViewById(R.id.personal_input_man_img).getVisibility());
        tap(input.findViewById(R.id.personal_input_womant));
        tap(input.findViewById(R.id.personal_input_surebtn));
        assertTrue(AppHost.runUntil(input::isFinishing, 10000));

        // The refresh makes the info rows re-read the changed user.
        info.pause().resume();
        assertEquals("优优", row(info.get(), R.id.personal_info_nickname));
        assertEquals("女", row(info.get(), R.id.personal_info_sex));
        // The reloaded login info stores woman as sex 0.
        assertEquals(0, CommonUtils.reloadLoginUserInfo().sex);
    }

    private static Intent input(String flag) {
        // input_flag selects which field PersonalInputActivity edits, such as "name" or "phone".
        return new Intent(AppHost.app(), PersonalInputActivity.class).putExtra("input_flag", flag);
    }

    @Test
    public void nameNeedsTwoToSixteenLettersSpacesOrChineseCharacters() throws Exception {
        PersonalInputActivity input = AppHost.open(input("name"));
        EditText edit = input.findViewById(R.id.personal_input_edit);
        // Pairs of entered name and expected toast: blank, a single character, a digit, an
        // underscore.
        String[][] refused = {{" ", "请输入姓名"}, {"李", "不能少于2位"}, {"李3", "只能输入字母、空格、汉字"}, {"Li_Si", "只能输入字母、空格、汉字"}};
        for (String[] name : refused) {
            edit.setText(name[0]);
            tap(input.findViewById(R.id.personal_input_surebtn));
            assertEquals(name[0], name[1], toast());
        }
        // Letters, a space and a Chinese character together pass, and the name is saved as typed.
        edit.setText("Li 四");
        tap(input.findViewById(R.id.personal_input_surebtn));
        assertTrue(AppHost.runUntil(input::isFinishing, 10000));
        assertEquals("Li 四", user().name);
    }

    /** Drags a wheel by whole rows (up: later items), holds it still, lets go and lets it settle. */
    private static void turn(WheelView wheel, int rows) throws Exception {
        // The row height is taken as one seventh of the wheel's height.
        int row = wheel.getHeight() / 7;
        // The drag starts at the centre and ends rows × row pixels higher, so a negative count
        // drags down towards earlier items.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, to = y - rows * row;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, to, 0));
        // The repeat of the same point 800 ms later is the hold that leaves no speed at release.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, x, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, to, 0));
        // 1.5 s of clock lets the wheel finish snapping to a row.
        AppHost.advance(1500);
    }

    @Test
    public void birthdayFromTheWheelsIsSavedButNotAFutureDate() throws Exception {
        PersonalInfoActivity info = AppHost.open(new Intent(AppHost.app(), PersonalInfoActivity.class));
        tap(info.findViewById(R.id.personal_info_birthday));
        Dialog wheels = ShadowDialog.getLatestDialog();
        AppHost.advance(100);
        WheelView year = wheels.findViewById(R.id.year);
        WheelView month = wheels.findViewById(R.id.month);
        WheelView day = wheels.findViewById(R.id.day);
        // Turning far past the end leaves each wheel on its last item: the current year, December
        // and day 31.
        turn(year, 500);
        turn(month, 12);
        turn(day, 31);
        Calendar today = Calendar.getInstance();
        // The year wheel starts at 1900, so its item index is year − 1900; 1995, for example, is
        // item 95.
        assertEquals(today.get(Calendar.YEAR) - 1900, year.getCurrentItem());
        boolean lastDayOfYear = today.get(Calendar.MONTH) == Calendar.DECEMBER && today.get(Calendar.DATE) == 31;
        tap(wheels.findViewById(R.id.time_complet));
        // On 31 December the wheels can go no later than today, which is allowed.
        if (!lastDayOfYear) {
            // On any other day, 31 December of this year lies ahead. That date is refused with a
            // toast and the dialog stays open.
            assertEquals("生日不能大于当前日期", toast());
            assertTrue(wheels.isShowing());
        }

        // Moves the year wheel from its current item to 95. The month then goes from 12 back 9
        // rows to 3, and the day from 31 back 24 rows to 7.
        turn(year, 1995 - 1900 - year.getCurrentItem());
        turn(month, -9);
        turn(day, -24);
        tap(wheels.findViewById(R.id.time_complet));
        assertFalse(wheels.isShowing());
        // The saved birthday uses a zero-padded month and day, and the row shows the same text.
        assertTrue(AppHost.runUntil(() -> "1995-03-07".equals(user().birthday), 10000));
        assertEquals("1995-03-07", row(info, R.id.personal_info_birthday));
    }

    @Test
    public void mobileChangeWithAnSmsCodeToTheNewNumber() throws Exception {
        PersonalInputActivity input = AppHost.open(input("phone"));
        ((EditText) input.findViewById(R.id.personal_input_update_phone_newnum)).setText("13900000009");
        // A valid new number sends an SMS code, and the code button stays disabled afterwards.
        tap(input.findViewById(R.id.personal_input_update_phone_codebtn));
        assertTrue(AppHost.runUntil(() -> "验证码已发送".equals(toast()), 10000));
        assertFalse(input.findViewById(R.id.personal_input_update_phone_codebtn).isEnabled());
        ((EditText) input.findViewById(R.id.personal_input_update_phone_code)).setText(host.server.lastSmsCode("13900000009", "4"));
        ((EditText) input.findViewById(R.id.personal_input_update_phone_loginpw)).setText("123456");
        tap(input.findViewById(R.id.personal_input_surebtn));
        assertTrue(AppHost.runUntil(input::isFinishing, 10000));
        // After the change, both the in-memory user and the reloaded login info carry the new
        // mobile.
        assertEquals("13900000009", user().mobile);
        assertEquals("13900000009", CommonUtils.reloadLoginUserInfo().mobile);
    }

    @Test
    public void mobileChangeChecksTheNumberCodeAndPasswordAndShowsTheServersRefusal() throws Exception {
        PersonalInputActivity input = AppHost.open(input("phone"));
        EditText number = input.findViewById(R.id.personal_input_update_phone_newnum);
        EditText code = input.findViewById(R.id.personal_input_update_phone_code);
        EditText password = input.findViewById(R.id.personal_input_update_phone_loginpw);
        View getCode = input.findViewById(R.id.personal_input_update_phone_codebtn);
        View sure = input.findViewById(R.id.personal_input_surebtn);

        // Ten digits are refused locally with a toast.
        number.setText("1390000000");
        tap(getCode);
        assertEquals("手机号有误", toast());
        number.setText(DEMO_MOBILE);
        // For the current number the request ends with its dialog closed, and the server holds no
        // code for that number.
        tap(getCode);
        assertTrue(AppHost.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertNull(host.server.lastSmsCode(DEMO_MOBILE, "4"));

        number.setText("13900000009");
        // A five-digit code is refused locally, before the password is checked.
        code.setText("12345");
        password.setText("123456");
        tap(sure);
        assertEquals("验证码有误", toast());
        code.setText("123456");
        // A five-character password is refused next.
        password.setText("12345");
        tap(sure);
        assertEquals("密码不能少于6位", toast());
        // Both local checks now pass, but the server has issued no code for the new number. It
        // refuses, the screen stays open and the mobile is unchanged.
        password.setText("123456");
        tap(sure);
        assertTrue(AppHost.runUntil(() -> "验证码错误或已过期".equals(toast()), 10000));
        assertFalse(input.isFinishing());
        assertEquals(DEMO_MOBILE, user().mobile);
    }
}
