package com.neusoft.youshaa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.youshaa.common.utils.YoushaaNativeApi;
import com.neusoft.youshaa.common.utils.YoushaaUrlHelper;
import com.neusoft.youshaa.db.YoushaaHelperDB;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mallserver.MallServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, shared by the tests and the start: the mall server replacement, the device's
 * location fix and install-time permissions, the launcher, and a main loop that lets the app's
 * network replies and timers run.
 */
public class AppHost {
    public static final double DALIAN_LNG = 121.60, DALIAN_LAT = 38.91;

    public MallServer server;

    /**
     * Starts the server replacement on a free port and points the app at it; the app's database
     * and page bridge are those of a fresh install.
     */
    public AppHost start() throws Exception {
        freshDatabase();
        bridge();
        server = MallServer.start(0);
        YoushaaUrlHelper.setRootUrl(server.getRootUrl());
        shadowOf(app()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CAMERA",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Gives the device a location fix, as a GPS would. */
    public static void giveFix(double lng, double lat) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(lng);
        location.setLatitude(lat);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(location);
    }

    /**
     * The page bridge (window.youshaaNative) as a page of this test's app reaches it. Its singleton
     * outlives a test and keeps the first test's application, so it is made anew once per
     * application, as a new process would make it.
     */
    public static YoushaaNativeApi bridge() throws Exception {
        Field holder = Class.forName(YoushaaNativeApi.class.getName() + "$YoushaaNativeApiContainer")
                .getDeclaredField("instance");
        holder.setAccessible(true);
        Field context = YoushaaNativeApi.class.getDeclaredField("mContext");
        context.setAccessible(true);
        YoushaaNativeApi api = (YoushaaNativeApi) holder.get(null);
        if (((WeakReference<?>) context.get(api)).get() != app()) {
            Constructor<YoushaaNativeApi> create = YoushaaNativeApi.class.getDeclaredConstructor();
            create.setAccessible(true);
            api = create.newInstance();
            holder.set(null, api);
        }
        return api;
    }

    /**
     * The app's database as a fresh install has it. Its singleton (YoushaaHelperDB) outlives a test
     * and keeps the first test's application and rows, so it is opened anew on this test's
     * application, as a new install would open it.
     */
    public static void freshDatabase() throws Exception {
        Field instance = YoushaaHelperDB.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((YoushaaHelperDB) instance.get(null)).closeDB();
        }
        instance.set(null, null);
    }

    /** Launches the manifest's launcher activity as a phone would. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
        String name = found.get(0).activityInfo.name;
        main.setClassName(app(), name);
        return open(main);
    }

    /** Creates, starts and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the next activity the app started, or null when it started none. */
    public static <T extends Activity> T next() throws Exception {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : AppHost.<T>open(intent);
    }

    /** Runs the main loop, real time passing for the network, until the condition holds. */
    public static boolean runUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    private static long lastTap;

    /** A tap once CommonUtils.isFastDoubleClick's 500 ms of wall-clock time since the last one has passed. */
    public static void tap(View view) throws Exception {
        runUntil(() -> System.currentTimeMillis() - lastTap > 550, 1000);
        lastTap = System.currentTimeMillis();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's own clock move on (timers, delays), running what falls due. */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Visible texts on a view tree, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
