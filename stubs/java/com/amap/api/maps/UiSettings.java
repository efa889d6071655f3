// Stand-in for the AMap map SDK: the map's control switches, kept as set (nothing is drawn).
package com.amap.api.maps;

public final class UiSettings {
    boolean compassEnabled;
    boolean scaleControlsEnabled;
    boolean myLocationButtonEnabled;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
