/*
 * Robolectric tests drive the QR scanner activity and the shop payment screen end to end against
 * the local server that AppHost runs. A scan is simulated in one of two ways: by building an NV21
 * preview frame that holds a real QR code and handing it to the shadow camera's preview callback,
 * or by returning a PNG file from the gallery pick. The camera lives in the CameraManager
 * singleton, so each test keeps one scanner open at a time, and closeScanner pauses it before the
 * next one and in tearDown. Payment tests replace the pay task with ShadowPayTask, whose static
 * status and captured order text setUp resets.
 */
package com.neusoft.youshaa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.neusoft.youshaa.activity.MipcaActivityCapture;
import com.neusoft.youshaa.activity.ShopPayActivity;
import com.neusoft.youshaa.activity.indoormap.IndoorMapActivity;
import com.neusoft.youshaa.activity.other.WebBrowseActivity;
import com.neusoft.youshaa.map.AliMapContext;
import com.neusoft.youshaa.webapi.Alipayparam;
import com.neusoft.youshaa.zxing.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.neusoft.youshaa.AppHost.tap;
import static org.robolectric.Shadows.shadowOf;

/** QR scanner and shop payment. */
@RunWith(RobolectricTestRunner.class)
public class ScannerJobsTest {
    private AppHost host;
    /**
     * Kept so closeScanner can pause the activity; null while no scanner is open.
     */
    private ActivityController<MipcaActivityCapture> scannerCtl;
    private MipcaActivityCapture scanner;

    @Before
    public void setUp() throws Exception {
        host = new AppHost().start();
        ((AudioManager) AppHost.app().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // ShadowPayTask keeps its outcome in static fields that outlive a test, so each test
        // starts from the success status and with no captured order.
        ShadowPayTask.status = "9000";
        ShadowPayTask.lastOrderInfo = null;
    }

    @After
    public void tearDown() {
        // Releases the camera first so the singleton does not carry it into the next test, where
        // scan would then skip opening it.
        closeScanner();
        host.stop();
    }

    @Test
    public void scannedIndoorMapCodeOpensIndoorMap() throws Exception {
        scanner = openScanner("sweep_right");
        // The query after the path is pipe-separated; the assertions below show the first field
        // becoming the PID, the third and fourth the user's x and y, and the fifth the floor
        // index.
        scan(scanner, R.id.qr_preview_view, host.server.getRootUrl() + "/app/indoor?1001|1|50.0|30.0|1|Shop|1001_001");
        // Decoding is asynchronous, so the test waits for the scanner to finish after starting the
        // map.
        assertTrue(AppHost.runUntil(() -> scanner.isFinishing(), 10000));
        Intent map = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(IndoorMapActivity.class.getName(), map.getComponent().getClassName());
        AliMapContext input = (AliMapContext) map.getSerializableExtra("inputData");
        assertEquals("1001", input.getPID());
        assertEquals(50.0, input.getUserInfo().getX(), 0);
        assertEquals(30.0, input.getUserInfo().getY(), 0);
        assertEquals(1, input.getUserInfo().getFloorIndex());
    }

    @Test
    public void galleryImageWithoutCodeShowsErrorWithWebAddressOpensPage() throws Exception {
        scanner = openScanner("sweep_right");
        final String url = host.server.getRootUrl() + "/app/shop";
        // The title's right button asks the gallery for a picture, which shows up as a pending
        // ACTION_PICK request.
        tap(scanner.findViewById(R.id.title_right_btn));
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A white picture with no code comes back first and must give the recognition error toast
        // while the scanner stays open.
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(qrImage(null))));
        assertTrue(AppHost.runUntil(() -> "二维码识别错误！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Waits until no thread is running code from the scanner's inner classes, so the first
        // decode has fully ended before the finishing check and the second picture.
        assertTrue(AppHost.runUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(f -> f.getClassName().startsWith(MipcaActivityCapture.class.getName() + "$")), 5000));
        assertFalse(scanner.isFinishing());
        // The same request is answered again, now with a picture whose code is the shop URL.
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(qrImage(url))));
        assertTrue(AppHost.runUntil(() -> scanner.isFinishing(), 10000));
        Intent page = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(WebBrowseActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("url"));
    }

    @Test
    public void otherTextShowsMessageAndIndoorModeReturnsResult() throws Exception {
        scanner = openScanner("sweep_right");
        // Plain text that is neither an indoor code nor a web address only shows a toast and
        // starts nothing.
        scan(scanner, R.id.qr_preview_view, "hello mall");
        assertTrue(AppHost.runUntil(() -> "二维码中的内容不正确".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        // Releases the camera so that the next scanner's first scan opens it again.
        closeScanner();

        // In indoor mode the scanner hands the raw text back to its caller instead of opening the
        // map.
        scanner = openScanner("indoor_right");
        final String code = host.server.getRootUrl() + "/app/indoor?1001|1|50.0|30.0|1|Shop|1001_001";
        scan(scanner, R.id.qr_preview_view, code);
        assertTrue(AppHost.runUntil(() -> scanner.isFinishing(), 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals(code, shadowOf(scanner).getResultIntent().getStringExtra("result"));
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void flashTurnsOnAndOff() throws Exception {
        scanner = openScanner("sweep_right");
        TextView label = (TextView) scanner.findViewById(R.id.qr_viewfinder_open_light_tv);
        tap(scanner.findViewById(R.id.qr_viewfinder_open_light));
        // Before the camera is open, the tap is refused with a toast and the label keeps its
        // switch-on text.
        assertEquals("请开启摄像头权限", ShadowToast.getTextOfLatestToast());
        assertEquals("打开灯光", label.getText().toString());

        // Once the preview surface exists, each tap toggles the camera's flash between torch and
        // off, and the label follows.
        openCamera(scanner, R.id.qr_preview_view);
        tap(scanner.findViewById(R.id.qr_viewfinder_open_light));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, CameraManager.get().getFlashMode());
        assertEquals("关闭灯光", label.getText().toString());
        tap(scanner.findViewById(R.id.qr_viewfinder_open_light));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, CameraManager.get().getFlashMode());
        assertEquals("打开灯光", label.getText().toString());
    }

    @Test
    @Config(shadows = ShadowPayTask.class)
    public void shopPaymentPaidClosesOrderPageAndOpensSuccessPage() throws Exception {
        WebBrowseActivity orderPage = AppHost.open(new Intent(AppHost.app(), WebBrowseActivity.class)
                .putExtra("url", host.server.getRootUrl() + "/app/shop"));
        // The web bridge call starts ShopPayActivity for the order; the JSON carries the same
        // order number.
        AppHost.bridge().PayJudgment("20160301000003", "{\"order_no\":\"20160301000003\"}");
        ShopPayActivity pay = AppHost.next();
        assertTrue(AppHost.runUntil(() -> pay.isFinishing(), 10000));
        // ShadowPayTask captured the order string handed to the pay task, which quotes the order
        // number as out_trade_no.
        assertTrue(ShadowPayTask.lastOrderInfo.contains("out_trade_no=\"20160301000003\""));
        // The request is read from the activity's private alipayparam field by reflection.
        Alipayparam.Request sent = ReflectionHelpers.<Alipayparam>getField(pay, "alipayparam").getRequest();
        assertEquals("2", sent.client_type);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // On success the order page that started payment is finished too, and the next page opened
        // is the success URL built from the root URL and the order number.
        assertTrue(orderPage.isFinishing());
        Intent success = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(WebBrowseActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(host.server.getRootUrl() + "/order/successPay/order_no/20160301000003",
                success.getStringExtra("url"));
    }

    @Test
    @Config(shadows = ShadowPayTask.class)
    public void shopPaymentPendingFailedOrUnknownOrderCloses() throws Exception {
        // Each row is an order number, the status the pay task returns, and the expected toast;
        // the last row keeps the success status but uses an order number that gets its own toast
        // instead of a success page.
        String[][] cases = {{"20160301000001", "8000", "支付结果确认中"}, {"20160301000002", "4000", "支付失败"},
                {"20169999999999", "9000", "订单不存在"}};
        for (String[] c : cases) {
            ShadowPayTask.status = c[1];
            AppHost.bridge().PayJudgment(c[0], "{}");
            ShopPayActivity pay = AppHost.next();
            assertTrue(AppHost.runUntil(() -> pay.isFinishing(), 10000));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // None of these outcomes starts an activity, unlike the success case.
            assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        }
    }


    private MipcaActivityCapture openScanner(String mode) {
        // The mode travels as an extra whose key and value are both the mode name; setup takes the
        // activity through create, start and resume.
        scannerCtl = Robolectric.buildActivity(MipcaActivityCapture.class,
                new Intent(AppHost.app(), MipcaActivityCapture.class).putExtra(mode, mode)).setup();
        return scannerCtl.get();
    }

    /** Pausing the scanner releases the camera (CameraManager is a singleton). */
    private void closeScanner() {
        // The null check makes a second call do nothing, as from tearDown after a test has already
        // closed the scanner.
        if (scannerCtl != null) {
            scannerCtl.pause();
            scannerCtl = null;
        }
    }

    /** The preview surface comes up: the scanner opens the camera and starts decoding. */
    static void openCamera(MipcaActivityCapture scanner, int previewId) {
        SurfaceView preview = (SurfaceView) scanner.findViewById(previewId);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Calls surfaceCreated on every callback the scanner registered on the fake holder, as the
        // platform would when the surface appears.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * Shows the scanner's camera a frame holding a QR code with the text: the camera opens on the
     * first one; later ones come after the scanner's pause before it scans again.
     */
    static void scan(MipcaActivityCapture scanner, int previewId, String text) throws Exception {
        // The singleton's camera field is null until a surface has been created since the last
        // pause.
        if (ReflectionHelpers.getField(CameraManager.get(), "camera") == null) {
            openCamera(scanner, previewId);
        } else {
            // Moves the clock past the scanner's pause after the previous decode, so it is ready
            // to scan again.
            AppHost.advance(2000);
        }
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        // The frame goes straight to the preview callback, where the scanner decodes it.
        shadowOf(camera).invokePreviewCallback(frame(camera, text));
    }

    static BitMatrix qr(String text) throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // Gives a one-module quiet zone; asking for width and height 0 makes QRCodeWriter return
        // one cell per module, e.g. 23 cells across for the smallest code (21 modules plus one
        // margin module on each side).
        hints.put(EncodeHintType.MARGIN, 1);
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
    }

    /**
     * An NV21 preview frame in the camera's landscape layout; turned upright as the portrait
     * screen shows it, the code sits in the scanner's framing box.
     */
    private static byte[] frame(Camera camera, String text) throws Exception {
        // The mapping below assumes the camera is set up for portrait, so the test stops here
        // otherwise.
        assertTrue(ReflectionHelpers.<Boolean>getField(CameraManager.get(), "portrait"));
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        Rect box = CameraManager.get().getFramingRectInPreview();
        BitMatrix m = qr(text);
        // Modules are drawn as squares of scale by scale pixels, as large as fit the box; e.g. a
        // 240-pixel box and a 23-module code give scale 10 and side 230, centred in the box.
        int scale = Math.min(box.width(), box.height()) / m.getWidth();
        int side = m.getWidth() * scale;
        int left = box.centerX() - side / 2, top = box.centerY() - side / 2;
        // NV21 is a full-size luminance plane followed by a half-size interleaved chroma plane,
        // w*h*3/2 bytes in all.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // 128 is neutral chroma, which leaves the frame greyscale; the loop then overwrites only
        // the luminance plane.
        Arrays.fill(nv21, (byte) 128);
        // ux and uy are upright screen coordinates: ux runs across the h-pixel width and uy down
        // the w-pixel height.
        for (int ux = 0; ux < h; ux++) {
            for (int uy = 0; uy < w; uy++) {
                int mx = (ux - left) / scale, my = (uy - top) / scale;
                // The ux >= left and uy >= top checks are needed because integer division rounds
                // toward zero, so a point up to scale-1 pixels before the code would otherwise map
                // to module 0.
                boolean black = ux >= left && uy >= top && mx < m.getWidth() && my < m.getHeight() && m.get(mx, my);
                // Rotates back to the camera's layout: upright (ux, uy) becomes landscape column
                // uy, row h-1-ux; e.g. with h 480, ux 0 lands on the last row.
                nv21[uy + (h - 1 - ux) * w] = black ? 0 : (byte) 255;
            }
        }
        return nv21;
    }

    /** A PNG picture of the QR code, as a gallery holds it; with no text, a plain white picture. */
    private static File qrImage(String text) throws Exception {
        // A fresh BitMatrix has no bits set, so the blank 25-module matrix gives an all-white
        // 200-pixel square.
        BitMatrix m = text == null ? new BitMatrix(25) : qr(text);
        int scale = 8, side = m.getWidth() * scale;
        int[] pixels = new int[side * side];
        for (int i = 0; i < pixels.length; i++) {
            // Row-major pixel i sits at column i % side and row i / side, each divided by scale to
            // find the module; e.g. i 1605 is pixel (5, 8), which is module (0, 1).
            pixels[i] = m.get(i % side / scale, i / side / scale) ? 0xFF000000 : 0xFFFFFFFF;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
        // Every call writes the same cache file, so the second gallery picture replaces the first.
        File file = new File(AppHost.app().getCacheDir(), "qr.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument has no effect and the modules stay pure black
        // and white.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
