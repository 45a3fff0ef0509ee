// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): the device position is the one a test
// or the start runner sets with setLocation(...); without one, every fix fails.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Location client: once started, reports one fix to its listeners on the main thread.
 */
public class LocationClient {
    private static final Address NO_ADDRESS = new Address(null, null, null, null, null);
    private static BDLocation sLocation;
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    public LocationClient(Context context) {
    }

    /** For tests and the start runner: where the device is (null: no fix to be had). */
    public static void setLocation(BDLocation location) {
        sLocation = location;
    }

    /** The position set with setLocation (the geocoder knows it as a place too). */
    public static BDLocation getLocation() {
        return sLocation;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    /**
     * Posts one fix only, whatever scan span is set, unlike the real client, which keeps reporting
     * at the scan span when it is 1000 ms or more.
     */
    public void start() {
        mStarted = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) {
                    return;
                }
                BDLocation l = sLocation != null ? sLocation : new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, NO_ADDRESS);
                if (!mOption.mIsNeedAddress) {
                    l = new BDLocation(l.getLatitude(), l.getLongitude(), NO_ADDRESS);
                }
                for (BDLocationListener listener : mListeners) {
                    listener.onReceiveLocation(l);
                }
            }
        });
    }

    public void stop() {
        mStarted = false;
    }
}
