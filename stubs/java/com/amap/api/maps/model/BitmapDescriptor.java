// Stand-in for the AMap map SDK: a marker icon, kept as the drawable resource id it came from.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
