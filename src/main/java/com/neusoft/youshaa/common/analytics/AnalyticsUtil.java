package com.neusoft.youshaa.common.analytics;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

/**
 * 统计: page, session, event and account statistics. No statistics service is linked, so the
 * records go to the log.
 */
public class AnalyticsUtil {
    private static final String TAG = "AnalyticsUtil";
    private static boolean activityDurationTrack = true;

    public static void onPageStart(Context context, String pageName) {
        Log.d(TAG, "page start: " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.d(TAG, "page end: " + pageName);
    }

    public static void onResume(Context context) {
        if (activityDurationTrack) {
            Log.d(TAG, "resume: " + context.getClass().getSimpleName());
        }
    }

    public static void onPause(Context context) {
        if (activityDurationTrack) {
            Log.d(TAG, "pause: " + context.getClass().getSimpleName());
        }
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event: " + eventId);
    }

    public static void onProfileSignIn(String userId) {
        Log.d(TAG, "sign in: " + userId);
    }

    public static void onProfileSignOff() {
        Log.d(TAG, "sign off");
    }

    /**
     * false: activities are counted by the pages (onPageStart/onPageEnd) they report, not by
     * onResume/onPause.
     */
    public static void openActivityDurationTrack(boolean open) {
        activityDurationTrack = open;
    }

    /**
     * {"device_id": ..., "mac": ...} of this device: the IMEI, else the Wi-Fi MAC, else ANDROID_ID.
     * null when it cannot be read.
     */
    public static String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            String deviceId = null;
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
            } catch (SecurityException e) {
                // no READ_PHONE_STATE
            }
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = mac;
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", deviceId);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
