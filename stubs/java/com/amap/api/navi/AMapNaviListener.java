// Stand-in for the AMap navi SDK: what the navigation engine reports (engine ready, route planned or not).
package com.amap.api.navi;

public interface AMapNaviListener {
    void onInitNaviSuccess();

    void onCalculateRouteSuccess();

    void onCalculateRouteFailure(int errorCode);
}
