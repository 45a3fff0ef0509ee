// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation), written from the app's calls.
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One location fix: coordinates (Double.MIN_VALUE when the fix failed) and its address.
 */
public class BDLocation implements Parcelable {
    private final double mLatitude;
    private final double mLongitude;
    private final Address mAddress;

    public BDLocation(double latitude, double longitude, Address address) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAddress = address;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public Address getAddress() {
        return mAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcels only the two coordinates and five address strings, where the real BDLocation also
     * carries fields such as location type, radius and time.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(mLatitude);
        out.writeDouble(mLongitude);
        out.writeString(mAddress.province);
        out.writeString(mAddress.city);
        out.writeString(mAddress.district);
        out.writeString(mAddress.street);
        out.writeString(mAddress.streetNumber);
    }

    public static final Creator<BDLocation> CREATOR = new Creator<BDLocation>() {
        @Override
        public BDLocation createFromParcel(Parcel in) {
            return new BDLocation(in.readDouble(), in.readDouble(),
                    new Address(in.readString(), in.readString(), in.readString(), in.readString(), in.readString()));
        }

        @Override
        public BDLocation[] newArray(int size) {
            return new BDLocation[size];
        }
    };
}
