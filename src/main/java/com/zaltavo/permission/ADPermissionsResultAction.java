package com.zaltavo.permission;

/** The answer to a permission request made through ADPermissionsManager. */
public interface ADPermissionsResultAction {

    /** All the permissions asked for are granted. */
    void onGranted();

    /** permission was refused. */
    void onDenied(String permission);
}
