/*
 * Stand-in for com.baidu.location.LocationClientOption of Baidu's Android location SDK, which no
 * registry serves. Only the members the app and the LocationClient stand-in use.
 */
package com.baidu.location;

/**
 * Options of a LocationClient.
 */
public class LocationClientOption {

    private String mCoorType = "gcj02";
    private boolean mIsNeedAddress = false;

    /**
     * Kept only: the stand-in reports the coordinates as Android's LocationManager gives them and
     * converts nothing.
     */
    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    /**
     * Whether a result carries the address (getAddrStr).
     */
    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }

    public boolean isNeedAddress() {
        return mIsNeedAddress;
    }
}
