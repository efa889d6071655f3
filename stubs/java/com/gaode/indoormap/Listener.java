// Stand-in for the Gaode indoor map SDK: holder of the map's user action listener.
package com.gaode.indoormap;

import com.gaode.indoormap.mapview.PoiMapCell;
import com.gaode.indoormap.mapview.PointD;

import java.util.List;

public class Listener {

    /** Taps on the map, reported by IndoorMapView. */
    public interface UserActionListener {
        /** A tap on building POIs: the tapped map point, the floor shown and the POIs there, nearest first. */
        void onSingleTapUp(PointD point, int floorNum, List<PoiMapCell> poiList);

        void onLongPressed(PointD point, int floorNum, List<PoiMapCell> poiList);

        /** A tap on markers: the clickable markers there, nearest first. */
        void onClick(List<PoiMapCell> makers);
    }
}
