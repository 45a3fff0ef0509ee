/*
 * One shared instance holds at most one waiting action. requestPermissionsIfNecessaryForResult
 * checks each permission, answers at once when none is missing, and otherwise stores the action
 * and asks the system for the missing ones only. notifyPermissionsChange later hands the system's
 * answer to that action and clears it.
 */
package com.zaltavo.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions. The activity passes its onRequestPermissionsResult on to
 * notifyPermissionsChange, which answers the waiting action.
 */
public class ADPermissionsManager {

    private static final ADPermissionsManager sInstance = new ADPermissionsManager();
    private static final int REQUEST_CODE = 1;

    private ADPermissionsResultAction mPending;

    public static ADPermissionsManager getInstance() {
        return sInstance;
    }

    /** Calls action.onGranted at once when all are granted, else asks for the missing ones. */
    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
            ADPermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        // A second request made before the first is answered replaces the stored action, so only
        // the latest caller hears back.
        mPending = action;
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    /** Tells the waiting action the result: onDenied for the first refused permission, else onGranted. */
    public void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        ADPermissionsResultAction action = mPending;
        // The action is cleared before its callback runs, so a repeated or unrequested result is
        // ignored.
        if (action == null) return;
        mPending = null;
        // Only the missing permissions were asked for. Asking for camera and storage with camera
        // already granted reports only storage here.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                action.onDenied(permissions[i]);
                return;
            }
        }
        action.onGranted();
    }
}
