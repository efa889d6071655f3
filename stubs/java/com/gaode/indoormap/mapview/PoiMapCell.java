// Stand-in for the Gaode indoor map SDK: a POI / marker on the map (type code, map x/y, floor, name, POI id, icon).
package com.gaode.indoormap.mapview;

public class PoiMapCell {
    private int typeCode;
    private double x;
    private double y;
    private int floorNo;
    private String name;
    private String poiId;
    private boolean clickable;
    private int gravity;
    private int resId;

    public PoiMapCell(int typeCode, double x, double y, int floorNo, String name, String poiId) {
        this.typeCode = typeCode;
        this.x = x;
        this.y = y;
        this.floorNo = floorNo;
        this.name = name;
        this.poiId = poiId;
    }

    public PoiMapCell(double x, double y, String name) {
        this.x = x;
        this.y = y;
        this.name = name;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public int getFloorNo() {
        return floorNo;
    }

    public void setFloorNo(int floorNo) {
        this.floorNo = floorNo;
    }

    public String getName() {
        return name;
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /** Drawable of the marker icon. */
    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
