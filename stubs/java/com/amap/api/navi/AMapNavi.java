// Stand-in for the AMap navi SDK (a route engine that can't run here): plans a straight start -> end route and starts guidance, reporting to its listeners on the main thread.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * One engine per process. A listener added is told at once (posted) that the engine is ready. A
 * drive route needs both ends; without them the planning fails with ERROR_NO_ENDS. Guidance is
 * on from startNavi (with a planned route) until stopNavi.
 */
public final class AMapNavi {
    private static final int ERROR_NO_ENDS = 1;

    private static AMapNavi instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
    private NaviLatLng routeStart;
    private NaviLatLng routeEnd;
    private int naviType;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(final AMapNaviListener listener) {
        listeners.add(listener);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onInitNaviSuccess();
                }
            }
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    public boolean calculateDriveRoute(NaviLatLng start, NaviLatLng end) {
        final boolean planned = start != null && end != null;
        routeStart = planned ? start : null;
        routeEnd = planned ? end : null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
                    if (planned) {
                        listener.onCalculateRouteSuccess();
                    } else {
                        listener.onCalculateRouteFailure(ERROR_NO_ENDS);
                    }
                }
            }
        });
        return planned;
    }

    public boolean startNavi(int type) {
        if (routeEnd == null) {
            return false;
        }
        naviType = type;
        return true;
    }

    public void stopNavi() {
        naviType = 0;
    }

    /** Ends of the route planned last; null when the last planning failed (what the host sees). */
    public NaviLatLng getRouteStart() {
        return routeStart;
    }

    public NaviLatLng getRouteEnd() {
        return routeEnd;
    }

    /** Kind of the guidance running (NaviType), 0 when none runs. */
    public int getNaviType() {
        return naviType;
    }
}
