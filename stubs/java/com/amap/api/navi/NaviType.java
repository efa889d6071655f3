// Stand-in for the AMap navi SDK: guidance kinds for AMapNavi.startNavi.
package com.amap.api.navi;

public final class NaviType {
    /** Guidance following the device's own position. */
    public static final int GPS = 1;
}
