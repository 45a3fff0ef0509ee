package com.obverix.rantplus.activities;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.obverix.rantplus.activities";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 32;
    public static final String VERSION_NAME = "3.2.2";
}
