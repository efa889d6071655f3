/*
 * Tests the free Wi-Fi screen and the receipt photo flow under Robolectric, each test with a fresh
 * AppHost. Camera and ImageDecoder shadows, chosen per test through Config, either supply a real
 * JPEG, make opening the camera fail, or let image files be decoded from a file descriptor.
 * wifiConnectedTo fakes a Wi-Fi connectivity change and runs the main looper so receivers see it.
 * shoot fires the preview surface callbacks by hand and presses the shutter button, returning
 * whatever activity the shot starts. The receipt test logs in through LoginActivity, opens the
 * points page, shoots, checks the saved file, retakes and confirms.
 */
package com.neusoft.youshaa;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.youshaa.activity.FreeWIFIActivity;
import com.neusoft.youshaa.activity.LoginActivity;
import com.neusoft.youshaa.activity.MainActivity;
import com.neusoft.youshaa.activity.PhotoPreviewActivity;
import com.neusoft.youshaa.activity.TakePhotoActivity;
import com.neusoft.youshaa.activity.other.WebBrowseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.neusoft.youshaa.AppHost.tap;
import static org.robolectric.Shadows.shadowOf;

/** Free Wi-Fi and receipt photo. */
@RunWith(RobolectricTestRunner.class)
public class WifiPhotoJobsTest {
    /**
     * Created anew in setUp and stopped in tearDown for each test.
     */
    private AppHost host;

    /**
     * Robolectric's camera reports no JPEG quality and hands the JPEG callback an empty array; this
     * one reports a quality and takes a 400x300 picture.
     */
    @Implements(Camera.class)
    public static class CameraWithPicture extends ShadowCamera {
        /**
         * The Camera instance being shadowed, handed back to the JPEG callback as real cameras do.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            // A nonzero quality, since the default parameters report none.
            parameters.setJpegQuality(90);
            return parameters;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // A blank 400x300 JPEG encoded with ImageIO; the shutter callback fires first,
                // then the JPEG callback, while the raw callback is never called.
                ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", out);
                shutter.onShutter();
                jpeg.onPictureTaken(out.toByteArray(), camera);
            } catch (Exception e) {
                // Encoding errors surface as unchecked exceptions, since takePicture declares
                // none.
                throw new RuntimeException(e);
            }
        }
    }

    /** A camera that another app holds: opening it throws, as Camera.open does then. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /**
     * Robolectric's ImageDecoder reads no file descriptor, which ImageView.setImageURI of a file
     * hands it; this one reads it as a stream.
     */
    @Implements(ImageDecoder.class)
    public static class ImageDecoderFromFile extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                                              ImageDecoder.Source src) throws IOException {
            // Wraps the descriptor in a stream and delegates to the stream overload with a
            // 16384-byte buffer.
            return nCreate(new FileInputStream(fd), new byte[16384], preferAnimation, src);
        }
    }

    @Before
    public void setUp() throws Exception {
        host = new AppHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }


    private static void wifiConnectedTo(String quotedSsid) {
        // A connected Wi-Fi NetworkInfo carrying the quoted SSID as extra info; the broadcast and
        // looper idle let connectivity receivers run before the caller checks the button.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(wifi).setExtraInfo(quotedSsid);
        ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void freeWifiConnectsToTheMallNetwork() throws Exception {
        WifiManager wm = (WifiManager) AppHost.app().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so the test can see that connecting switches it on.
        wm.setWifiEnabled(false);
        AppHost.bridge().openFreeWiFi("大连店", "YoushaaFree", "12345678", "3");
        FreeWIFIActivity wifi = AppHost.next();
        TextView connect = (TextView) wifi.findViewById(R.id.free_wifi_connect_btn);

        tap(connect);
        assertEquals("连接中", connect.getText().toString());
        assertTrue(wm.isWifiEnabled());
        // The screen must add a WPA-PSK network with a quoted SSID and key, and then enable that
        // same network.
        WifiConfiguration added = wm.getConfiguredNetworks().get(0);
        assertEquals("\"YoushaaFree\"", added.SSID);
        assertEquals("\"12345678\"", added.preSharedKey);
        assertTrue(added.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertEquals(added.networkId, (int) shadowOf(wm).getLastEnabledNetwork().first);

        // A connection to another SSID resets the button to "连接"; the mall SSID sets it to "已连接".
        wifiConnectedTo("\"OtherNet\"");
        assertEquals("连接", connect.getText().toString());
        wifiConnectedTo("\"YoushaaFree\"");
        assertEquals("已连接", connect.getText().toString());
    }

    private static PhotoPreviewActivity shoot(TakePhotoActivity camera) throws Exception {
        // Robolectric creates no real surface, so the holder callbacks are fired by hand with a
        // 480x800 surface before the shutter button is tapped.
        SurfaceView preview = (SurfaceView) camera.findViewById(R.id.preview_view_for_photo);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
            c.surfaceChanged(holder, PixelFormat.OPAQUE, 480, 800);
        }
        tap(camera.findViewById(R.id.button1));
        // The started activity, or null when the shot started nothing.
        return AppHost.next();
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void busyCameraLeavesTheReceiptPhotoScreenOpenWithoutAShot() throws Exception {
        TakePhotoActivity camera = AppHost.open(new Intent(AppHost.app(), TakePhotoActivity.class));
        // When the camera cannot be opened, no preview screen starts and the camera screen stays
        // open.
        assertNull(shoot(camera));
        assertFalse(camera.isFinishing());
    }

    @Test
    @Config(shadows = {CameraWithPicture.class, ImageDecoderFromFile.class})
    public void receiptPhotoFromThePointsPage() throws Exception {
        AppHost.giveFix(AppHost.DALIAN_LNG, AppHost.DALIAN_LAT);
        AppHost.launch();
        assertTrue(AppHost.runUntil(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null, 10000));
        MainActivity main = AppHost.next();
        tap(main.findViewById(R.id.id_tab_my));
        tap(main.findViewById(R.id.my_title_login_btn));
        LoginActivity login = AppHost.next();
        ((TextView) login.findViewById(R.id.login_phone)).setText("13800000001");
        ((TextView) login.findViewById(R.id.login_code)).setText("123456");
        tap(login.findViewById(R.id.login_btn));
        assertTrue(AppHost.runUntil(login::isFinishing, 10000));

        tap(main.findViewById(R.id.my_points_itemlayout));
        WebBrowseActivity points = AppHost.next();
        TextView upload = (TextView) points.findViewById(R.id.title_right_text);
        // The points page shows the "上传小票" upload button.
        assertTrue(AppHost.texts(points.getWindow().getDecorView()).contains("上传小票"));
        tap(upload);
        PhotoPreviewActivity photo = shoot(AppHost.<TakePhotoActivity>next());

        // The saved path comes in the "picurl" extra; only the bounds are decoded, and the 400x300
        // shot must be stored as 180x320.
        File saved = new File(photo.getIntent().getStringExtra("picurl"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), size);
        assertEquals(180, size.outWidth);
        assertEquals(320, size.outHeight);
        assertNotNull(((ImageView) photo.findViewById(R.id.picture)).getDrawable());

        // Retaking finishes the preview and opens the camera again; confirming finishes the
        // preview and starts MainActivity.
        tap(photo.findViewById(R.id.rephotograph));
        assertTrue(photo.isFinishing());
        PhotoPreviewActivity again = shoot(AppHost.<TakePhotoActivity>next());
        tap(again.findViewById(R.id.sure));
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
    }
}
