// Stand-in for the Gaode indoor map SDK: one floor of a building (index and name code like "F1", "B1").
package com.gaode.indoormap.mapview;

public class FloorInfo {
    /** Floor index: 1 = F1, 2 = F2, -1 = B1 ...; no floor has index 0. */
    public int fl_index;
    /** Floor name code, e.g. "F1", "B1". */
    public String fl_name;

    public FloorInfo(int fl_index, String fl_name) {
        this.fl_index = fl_index;
        this.fl_name = fl_name;
    }
}
