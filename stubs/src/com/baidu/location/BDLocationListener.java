// Stand-in for the Baidu location SDK (com.baidu.location.BDLocationListener), written from the app's calls.
package com.baidu.location;

/**
 * Receives the fixes of a started {@link LocationClient}, on the main thread.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String message, int state);
}
