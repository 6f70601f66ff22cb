// A stand-in for the Baidu location SDK: one location result.
package com.baidu.location;

public class BDLocation {
    /** locType of a fix from satellites. */
    public static final int TypeGpsLocation = 61;
    /** locType when no fix could be had. */
    public static final int TypeCriteriaException = 62;
    /** locType of a fix from the network. */
    public static final int TypeNetWorkLocation = 161;

    private double latitude;
    private double longitude;
    private int locType;
    private String time = "";

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    /** The time of the fix as "yyyy-MM-dd HH:mm:ss"; empty when there is no fix. */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
