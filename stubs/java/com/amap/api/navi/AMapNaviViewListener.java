// Stand-in for the AMap navi SDK: what the navigation view reports to its screen.
package com.amap.api.navi;

public interface AMapNaviViewListener {
    /** The user left the guidance (the stand-in view's exit control: a tap on the view). */
    void onNaviCancel();
}
