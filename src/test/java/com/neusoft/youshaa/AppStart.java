/*
 * Drives the whole app under Robolectric and reports where it comes to rest. AppHost first resets
 * the database and page-bridge singletons, starts the mall server and grants permissions, and must
 * run before anything else. Then a location fix is given and the launcher activity is opened. The
 * main loop keeps running, following each newly started activity, until the app goes quiet.
 * Finally the result is printed and a PNG is drawn from the last activity's decor view.
 */
package com.neusoft.youshaa;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): the server replacement on 127.0.0.1, a location fix (-Dlng, -Dlat),
 * the launcher activity, then the app runs until it settles. Prints the activity shown and the
 * texts on its screen, and writes a screenshot to -Dshot (target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost().start();
        System.out.println("Mall server: " + host.server.getRootUrl());
        // Each property falls back to the Dalian constant as text, so an unset -Dlng parses to
        // 121.6; a non-numeric value throws NumberFormatException.
        AppHost.giveFix(Double.parseDouble(System.getProperty("lng", "" + AppHost.DALIAN_LNG)),
                Double.parseDouble(System.getProperty("lat", "" + AppHost.DALIAN_LAT)));
        Activity current = AppHost.launch();
        // quiet is reset each time an activity opens, so the loop ends after 3000 ms with no new
        // start, or 60000 ms overall; one start at 2 s ends it near 5 s.
        long started = System.currentTimeMillis(), quiet = started;
        while (System.currentTimeMillis() - quiet < 3000 && System.currentTimeMillis() - started < 60000) {
            // The app's clock moves 100 ms per pass while real time moves at least 50 ms, so app
            // delays come due at least about as fast as wall time.
            AppHost.advance(100);
            Thread.sleep(50);
            if (shadowOf(AppHost.app()).peekNextStartedActivity() != null) {
                Activity next = AppHost.next();
                // next() gives null for an intent with no component, and the current activity is
                // then kept.
                current = next == null ? current : next;
                quiet = System.currentTimeMillis();
            }
        }
        System.out.println("Activity shown: " + current.getClass().getName());
        YoushaaApplication app = YoushaaApplication.getApplication();
        System.out.println("City: " + app.getCityInfo().city_name + " (" + app.getCityInfo().city_id + "), mall: "
                + app.getPosinfoList().mall_name + " (" + app.getPosinfoList().mall_id + ")");
        View decor = current.getWindow().getDecorView();
        System.out.println("Texts on screen: " + AppHost.texts(decor));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + AppHost.texts(dialog.getWindow().getDecorView()));
        }
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        String file = System.getProperty("shot", "target/start.png");
        // The absolute form gives a bare name such as shot.png a parent directory to create.
        new File(file).getAbsoluteFile().getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file);
        host.stop();
    }
}
