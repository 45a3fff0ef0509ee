package com.zaltavo.hyb_plugin;

/** Where the web bridge (ADWebView) looks for the plug-in classes the pages name. */
public class ADPluginConfig {
    /** Package of the app's plug-ins; the app sets it at start. */
    public static String PLUGIN_PACKAGE;
}
