// Stand-in for the AMap map SDK: a marker added to the map, keeping its position and icon (not drawn).
package com.amap.api.maps.model;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.icon = options.icon;
    }
}
