// Stand-in for the Baidu map SDK (com.baidu.mapapi.SDKInitializer), written from the app's calls.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Start-up of the map SDK.
 */
public class SDKInitializer {
    public static void initialize(Context context) {
        // The real SDK loads its map engine and checks the key; this stand-in has neither.
    }
}
