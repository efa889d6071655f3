// Stand-in for the AMap map SDK: a map POI handed to AMap.OnPOIClickListener (the stand-in map has no POIs to tap).
package com.amap.api.maps.model;

public final class Poi {
}
