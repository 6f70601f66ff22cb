// A stand-in for the Baidu location SDK: the options of a LocationClient. The stand-in uses only the
// scan span; the mode, coordinate type, address and time-out options change nothing here.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    /** The time between two fixes in ms; below 1000 the client gives one fix only. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setTimeOut(int timeOut) {
    }
}
