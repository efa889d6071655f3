// Stand-in for the AMap location SDK: the callback that receives each fix (or failure) on the main thread.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
