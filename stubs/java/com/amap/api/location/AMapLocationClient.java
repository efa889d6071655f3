// Stand-in for the AMap location SDK: hands on to the device's android.location.LocationManager and reports on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * startLocation reports the newest last known fix of the enabled providers (error code 0), or a
 * non-zero error code when the device has none. Unless the option asks for a single fix, it then
 * keeps reporting the updates of the enabled providers (asked for at the option's interval) until
 * stopLocation.
 */
public class AMapLocationClient {
    /** No provider had a fix when asked. */
    private static final int ERROR_NO_FIX = 13;

    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(new AMapLocation(location));
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (best == null || last.getTime() > best.getTime())) {
                best = last;
            }
        }
        final AMapLocation first = best != null ? new AMapLocation(best)
                : new AMapLocation(LocationManager.GPS_PROVIDER, ERROR_NO_FIX, "no location fix on this device");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                report(first);
            }
        });
        if (!option.onceLocation) {
            for (String provider : locationManager.getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
            }
        }
    }

    public void stopLocation() {
        mainHandler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(updates);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void report(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
