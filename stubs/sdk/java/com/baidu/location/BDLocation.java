/*
 * Stand-in for com.baidu.location.BDLocation of Baidu's Android location SDK, which no registry
 * serves. Only the members the app and the LocationClient stand-in use.
 */
package com.baidu.location;

/**
 * One location result: its type code, the coordinates and the address text.
 */
public class BDLocation {

    /**
     * A fix was found by the satellites (the SDK's GPS location result).
     */
    public static final int TypeGpsLocation = 61;
    /**
     * A fix was found (the SDK's network location result).
     */
    public static final int TypeNetWorkLocation = 161;
    /**
     * No fix: nothing to locate from.
     */
    public static final int TypeCriteriaException = 62;

    private int mLocType = TypeCriteriaException;
    private double mLatitude;
    private double mLongitude;
    private String mAddrStr;

    public int getLocType() {
        return mLocType;
    }

    public void setLocType(int locType) {
        mLocType = locType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    /**
     * The address text, or null when none was asked for or found.
     */
    public String getAddrStr() {
        return mAddrStr;
    }

    public void setAddrStr(String addrStr) {
        mAddrStr = addrStr;
    }
}
