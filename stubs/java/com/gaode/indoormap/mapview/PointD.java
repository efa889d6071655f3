// Stand-in for the Gaode indoor map SDK: a point in map coordinates.
package com.gaode.indoormap.mapview;

public class PointD {
    public double x;
    public double y;

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
