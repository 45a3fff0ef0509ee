/*
 * Sends debug and info lines to the Android log under the fixed tag ADDebugger, so one log filter
 * shows all of the framework's output.
 */
package com.zaltavo.utils;

import android.util.Log;

/** The framework's log: debug and info lines under one tag. */
public class ADDebugger {
    private static final String TAG = "ADDebugger";

    public static void LogDeb(String msg) {
        Log.d(TAG, msg);
    }

    public static void LogInfo(String msg) {
        Log.i(TAG, msg);
    }
}
