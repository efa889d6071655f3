package com.neusoft.youshaa.map;

import com.gaode.indoormap.mapview.IndoorMapView;
import com.taobao.mteam.blelocater.LocaterLocationNotify;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What an indoor map screen works on: the mall (PID, name), the map view, the shop to show
 * (userInfo), route start and end, and a pending type search. Passed between screens as the
 * "inputData" extra; the map view and location receivers stay with the screen.
 */
public class AliMapContext implements Serializable {
    private String PID;
    private String name;
    private transient IndoorMapView map;
    private PositionInfo userInfo;
    private PositionInfo fromInfo;
    private PositionInfo toInfo;
    /** POI type code to search when the map has loaded; 0 = none. */
    private int searchType = 0;
    /** Floor for that search; -100 = the floor shown. */
    private int searchFlood = -100;
    private boolean fromParking;
    private transient List<LocaterLocationNotify> locationNotifies;

    public String getPID() {
        return PID;
    }

    public void setPID(String PID) {
        this.PID = PID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public IndoorMapView getMapInterface() {
        return map;
    }

    public void setMap(IndoorMapView map) {
        this.map = map;
    }

    public PositionInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(PositionInfo userInfo) {
        this.userInfo = userInfo;
    }

    public PositionInfo getFromInfo() {
        return fromInfo;
    }

    public void setFromInfo(PositionInfo fromInfo) {
        this.fromInfo = fromInfo;
    }

    public PositionInfo getToInfo() {
        return toInfo;
    }

    public void setToInfo(PositionInfo toInfo) {
        this.toInfo = toInfo;
    }

    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public int getSearchFlood() {
        return searchFlood;
    }

    public void setSearchFlood(int searchFlood) {
        this.searchFlood = searchFlood;
    }

    public boolean isFromParking() {
        return fromParking;
    }

    public void setFromParking(boolean fromParking) {
        this.fromParking = fromParking;
    }

    /** Receivers of the BLE locator's fixes for this map. */
    public void addLocaterLocationNotify(LocaterLocationNotify notify) {
        if (locationNotifies == null) {
            locationNotifies = new ArrayList<LocaterLocationNotify>();
        }
        locationNotifies.add(notify);
    }

    public void removeLocaterLocationNotify(LocaterLocationNotify notify) {
        if (locationNotifies != null) {
            locationNotifies.remove(notify);
        }
    }

    /**
     * A point on the indoor map: map x/y, floor index, POI id and the name shown for it.
     */
    public static class PositionInfo implements Serializable {
        private double x;
        private double y;
        private int floorIndex;
        private String poiId;
        private String storeName;

        public PositionInfo(double x, double y, int floorIndex, String poiId, String storeName) {
            this.x = x;
            this.y = y;
            this.floorIndex = floorIndex;
            this.poiId = poiId;
            this.storeName = storeName;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public int getFloorIndex() {
            return floorIndex;
        }

        public String getPoiId() {
            return poiId;
        }

        public String getStoreName() {
            return storeName;
        }
    }
}
