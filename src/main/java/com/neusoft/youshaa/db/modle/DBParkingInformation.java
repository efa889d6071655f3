/*
 * Plain mutable record of one parked car: car number, mall, user, carport and floor identifiers, a
 * deleted flag, and add and update times.
 */
package com.neusoft.youshaa.db.modle;

public class DBParkingInformation {
    public Long id;

    public String carNo;

    public String mallID;

    public String mallName;

    public String userID;

    public String carportName;

    public String carportID;

    public Integer floorID;

    public int deleted;

    public String poid;

    public Double fx;

    public Double fy;
    
    public Long addTime;
    
    public Long updateTime;

}
