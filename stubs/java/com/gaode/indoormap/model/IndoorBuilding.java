// Stand-in for the Gaode indoor map SDK: a loaded building (extent in map units, floors top to bottom, POIs).
package com.gaode.indoormap.model;

import com.gaode.indoormap.mapview.FloorInfo;
import com.gaode.indoormap.searchengine.IndoorE;

import java.util.List;

public class IndoorBuilding {
    private double width;
    private double height;
    private int defaultFloor;
    private List<FloorInfo> floorList;
    private List<IndoorE> poiList;

    public IndoorBuilding(double width, double height, int defaultFloor, List<FloorInfo> floorList, List<IndoorE> poiList) {
        this.width = width;
        this.height = height;
        this.defaultFloor = defaultFloor;
        this.floorList = floorList;
        this.poiList = poiList;
    }

    /** Extent of the building in map units along x. */
    public double getWidth() {
        return width;
    }

    /** Extent of the building in map units along y. */
    public double getHeight() {
        return height;
    }

    /** Floor shown first when the map is not told otherwise. */
    public int getDefaultFloor() {
        return defaultFloor;
    }

    public List<FloorInfo> getFloorList() {
        return floorList;
    }

    public List<IndoorE> getPoiList() {
        return poiList;
    }

    public FloorInfo getFloor(int floorIndex) {
        for (FloorInfo floor : floorList) {
            if (floor.fl_index == floorIndex) {
                return floor;
            }
        }
        return null;
    }
}
