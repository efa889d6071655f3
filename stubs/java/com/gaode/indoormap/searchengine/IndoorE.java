// Stand-in for the Gaode indoor map SDK: one POI as the search engine returns it.
package com.gaode.indoormap.searchengine;

public class IndoorE {
    /** POI type code (see MapNavigatorUtil: ATM 160300, toilet 200300, ...). */
    public int nTypeCode;
    public double nCenterX;
    public double nCenterY;
    public int nFloorIndex;
    /** Display name. */
    public String strName_dp;
    /** POI id. */
    public String strPID;
    /** POI id as stored with a parking record; the data here has one id per POI, so it equals strPID. */
    public String strSID;
}
