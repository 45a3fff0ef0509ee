/*
 * Keeps process-wide settings in static fields: server addresses derived from IP_ADDRESS, and the
 * values a login stores about the user and the app. Code that changes IP_ADDRESS must then call
 * followIpAddress, or the derived addresses keep pointing at the old server. The values live only
 * as long as the process, because nothing here saves them.
 */
package com.obverix.rantplus.config;

import android.os.Environment;

import com.obverix.rantplus.activities.BuildConfig;
import com.obverix.rantplus.models.Restaurant;

/**
 * The app's process-wide settings: the server addresses, and what the last login told about the
 * user and the app (token, restaurant, switches, latest version and download addresses).
 */
public class Config {

    /**
     * Fixed when the class loads, from the build type.
     */
    public static boolean isDebug = BuildConfig.DEBUG;

    /** The back end; the debug start reads it from the "ip_url" preference. */
    public static String IP_ADDRESS = "https://apitest.app.example";
    /** The cloud mall's back end and the web pages' host: the same server (see followIpAddress). */
    public static String IP_ADDRESS_CLOUD;
    public static String PAGE_ADDRESS;
    /** The download pages that the share QR codes point to, for the restaurant and driver apps. */
    public static String SHARE_REST_ADDRESS;
    public static String SHARE_CAR_ADDRESS;

    /** The file ADCacheStorage keeps the web pages' cache times in. */
    public static String FILE_CACHE = Environment.getExternalStorageDirectory().getPath()
            + "/data/data/rantpluscache/cache";
    /** Preference key of the stored avatar address. */
    public static String SHARE_PIC_ULRString = "share_pic_url";

    /**
     * Empty until a login stores a token, so a request built before that sends an empty UserToken.
     */
    public static String USER_TOKEN = "";
    public static Restaurant RESTAURANT;
    public static String ShopName;
    /** True in the guest ("直接试用") mode. */
    public static boolean isJustHaveLook;
    public static boolean IsPlanEnabled;
    public static boolean IsRouteEnabled;
    public static boolean IsOpenEnterprise;
    public static boolean IsOpenPlatformMall;

    public static int LATESTAPPVERSION;
    public static boolean isIsForceUpdate;
    /** The app packages on the active server until a login's reply names them. */
    public static String DOWNLOAD_REST_APP_ADDRESS;
    public static String DOWNLOAD_DRIVER_APP_ADDRESS;

    static {
        // Runs after IP_ADDRESS's initializer because it comes later in the file, so the derived
        // addresses start on the default server.
        followIpAddress();
    }

    /** Points the addresses beside IP_ADDRESS at its server; called wherever IP_ADDRESS is set. */
    public static void followIpAddress() {
        // A chained assignment: both fields get the same value.
        IP_ADDRESS_CLOUD = PAGE_ADDRESS = IP_ADDRESS;
        SHARE_REST_ADDRESS = IP_ADDRESS + "/share/rest.html";
        SHARE_CAR_ADDRESS = IP_ADDRESS + "/share/driver.html";
        DOWNLOAD_REST_APP_ADDRESS = IP_ADDRESS + "/download/rantplus.apk";
        DOWNLOAD_DRIVER_APP_ADDRESS = IP_ADDRESS + "/download/rantplus_driver.apk";
    }
}
