// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption), written from the app's calls.
package com.baidu.location;

/**
 * Settings of a {@link LocationClient}. Only the address setting changes what this stand-in reports.
 */
public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    String mCoorType = "gcj02";
    LocationMode mMode = LocationMode.Hight_Accuracy;
    int mScanSpan;
    boolean mIsNeedAddress;

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public void setLocationMode(LocationMode mode) {
        mMode = mode;
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }
}
