/*
 * Adds what hybrid screens share to the base activity. mPlugins keeps one instance per plug-in
 * class for this screen and is filled by ADWebView on first use. sendLocalScript is how plug-ins
 * call back into the page shown by getCurrentWebView.
 */
package com.zaltavo.hyb_core;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.zaltavo.base.ADBaseActivity;
import com.zaltavo.hyb_plugin.ADPlugin;
import com.zaltavo.hyb_plugin.ADPluginResult;

import java.util.HashMap;

/**
 * A screen that hosts web pages and the native plug-ins they call; the plug-ins answer the page
 * through sendLocalScript.
 */
public abstract class ZaltavoHyb extends ADBaseActivity {
    /** The plug-ins the pages of this screen have used, by class name. */
    final HashMap<String, ADPlugin> mPlugins = new HashMap<>();

    /** The web view that scripts are sent to. */
    protected abstract WebView getCurrentWebView();

    /** Calls the page's function fn with the result's JSON; a name ending in "()" is called as is. */
    public void sendLocalScript(String fn, ADPluginResult result) {
        // fn "onDone" with result {"code":"1"} runs javascript:onDone({"code":"1"}). fn
        // "refresh()" runs as written, and the result is ignored.
        getCurrentWebView().loadUrl("javascript:" + (fn.endsWith("()") ? fn : fn + "(" + result + ")"));
    }

    /** With isFinish the screen closes when the message is confirmed. */
    public void createAlertDialog(String msg, Context ctx, boolean isFinish) {
        createDialog(msg, ctx, isFinish);
    }

    public View getContentView() {
        return findViewById(android.R.id.content);
    }
}
