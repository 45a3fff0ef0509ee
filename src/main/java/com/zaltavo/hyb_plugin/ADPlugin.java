/*
 * Native side of the web bridge. ADWebView creates each subclass by reflection, calls setContext
 * once with the screen, and then calls execute for every page request. The plug-in answers through
 * ctx.sendLocalScript.
 */
package com.zaltavo.hyb_plugin;

import com.zaltavo.hyb_core.ZaltavoHyb;

/** A native plug-in that web pages call through the bridge; one instance per screen. */
public abstract class ADPlugin {
    /** The screen whose page calls this plug-in. */
    protected ZaltavoHyb ctx;

    public void setContext(ZaltavoHyb ctx) {
        this.ctx = ctx;
    }

    /**
     * Runs action with the page's JSON arguments; callback carries the page's function to answer
     * under "adcallback".
     */
    public abstract void execute(String action, String jsonargs, ADPluginResult callback);
}
