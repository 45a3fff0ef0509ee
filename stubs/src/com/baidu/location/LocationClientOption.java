// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption), written from the app's calls.
package com.baidu.location;

/**
 * Settings of a {@link LocationClient}. Only the address setting changes what this stand-in reports.
 */
public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    boolean mIsNeedAddress;

    // Coordinate type, mode and scan span only shape how the real SDK locates; this one reports the fix it was given.
    public void setCoorType(String coorType) {
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }
}
