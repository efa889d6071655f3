// Stand-in for the Gaode indoor map SDK: searches the POIs of a loaded building by name keyword or by type code.
package com.gaode.indoormap.searchengine;

import android.content.Context;

import com.gaode.indoormap.model.IndoorBuilding;

import java.util.ArrayList;
import java.util.List;

public class IndoorSearchManager {
    private IndoorBuilding building;

    public void init(Context context, IndoorBuilding building) {
        this.building = building;
    }

    public void free() {
        building = null;
    }

    /**
     * POIs of the given type on the given floor (floor 0: every floor), in data order.
     */
    public List<IndoorE> searchType(int typeCode, int floorIndex) {
        List<IndoorE> result = new ArrayList<IndoorE>();
        for (IndoorE poi : building.getPoiList()) {
            if (poi.nTypeCode == typeCode && onFloor(poi, floorIndex)) {
                result.add(poi);
            }
        }
        return result;
    }

    /**
     * POIs whose name contains the keyword, on the given floor (floor 0: every floor), in data
     * order; null when nothing matches. x/y (-1: no position) and page are not used here: all
     * matches come back at once.
     */
    public IndoorE[] search(String keyword, int floorIndex, int x, int y, int page) {
        List<IndoorE> result = new ArrayList<IndoorE>();
        for (IndoorE poi : building.getPoiList()) {
            if (poi.strName_dp.contains(keyword) && onFloor(poi, floorIndex)) {
                result.add(poi);
            }
        }
        if (result.isEmpty()) {
            return null;
        }
        return result.toArray(new IndoorE[result.size()]);
    }

    private static boolean onFloor(IndoorE poi, int floorIndex) {
        return floorIndex == 0 || poi.nFloorIndex == floorIndex;
    }
}
