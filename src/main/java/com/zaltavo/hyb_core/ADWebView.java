/*
 * Sets up a web view for the hybrid screens. JavaScript is turned on, the object itself is exposed
 * to pages as the bridge, and a client forwards finished pages to the owning ADBaseWebActivity and
 * offers every request to the image cache. A page's call to exec is moved to the UI thread. There
 * the plug-in class is resolved by name, created on first use, stored in the activity's mPlugins,
 * and given the action, the arguments and a result prefilled with the page's callback fields.
 * Image caching runs only when an image folder was passed in and enableWVCache set a non-zero cap.
 */
package com.zaltavo.hyb_core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltavo.hyb_plugin.ADPlugin;
import com.zaltavo.hyb_plugin.ADPluginConfig;
import com.zaltavo.hyb_plugin.ADPluginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;

/**
 * The framework's web view, made by a web screen (ADBaseWebActivity): it runs the page's
 * JavaScript, reports each finished page to the screen (onPageLoaded), and gives the page the
 * bridge "zaltavo" whose exec calls the native plug-ins. After enableWVCache it keeps the pages'
 * images in the image folder it was given.
 */
public class ADWebView extends WebView {
    private final ADBaseWebActivity mActivity;
    private final File mImgCache;
    /** Size cap of the image folder in bytes; 0 (no image caching) until enableWVCache. */
    private long mImgCacheMax;

    public ADWebView(Context context) {
        // Without a folder, the image interception always returns null, so this view never caches
        // images.
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public ADWebView(Context context, File imgCache) {
        super(context);
        // The context must be the ADBaseWebActivity itself; any other context fails this cast
        // during construction.
        mActivity = (ADBaseWebActivity) context;
        mImgCache = imgCache;
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "zaltavo");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mActivity.onPageLoaded(url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Called on a background thread of the web view. A null return lets the web view
                // load the request itself.
                return getCachedImage(request);
            }
        });
    }

    /** Turns on the pages' local storage and keeps their images, up to maxMB megabytes. */
    public void enableWVCache(int maxMB) {
        getSettings().setDomStorageEnabled(true);
        // The long multiplication avoids int overflow; 50 MB gives 52428800 bytes. maxMB 0 leaves
        // image caching off.
        mImgCacheMax = maxMB * 1024L * 1024L;
    }

    /**
     * The page's call into a native plug-in: runs action on the plug-in class PLUGIN_PACKAGE +
     * "." + plugin ("Common" stands for "CommonPlugin"), made once per screen, on the UI thread.
     * callback is the page's JSON object, with the function to answer under "adcallback".
     */
    @JavascriptInterface
    public void exec(String plugin, String action, String jsonargs, String callback) {
        // JavaScript interface calls arrive on a background thread, so the plug-in work is posted
        // to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With plugin "Common" or "CommonPlugin", both resolve to PLUGIN_PACKAGE +
                // ".CommonPlugin".
                String name = ADPluginConfig.PLUGIN_PACKAGE + "." + (plugin.endsWith("Plugin") ? plugin : plugin + "Plugin");
                try {
                    ADPlugin p = mActivity.mPlugins.get(name);
                    if (p == null) {
                        // The class needs an accessible no-argument constructor. A missing class
                        // or constructor is only printed, and the page gets no answer.
                        p = (ADPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
                        p.setContext(mActivity);
                        mActivity.mPlugins.put(name, p);
                    }
                    // Starts as code "1", msg "success", data "". Every key of the page's callback
                    // object is then copied in, overriding those three if the page sends them. The
                    // callback text must be a JSON object, otherwise the plug-in is not called.
                    ADPluginResult result = new ADPluginResult("1", "success", "");
                    JSONObject page = new JSONObject(callback);
                    for (Iterator<String> it = page.keys(); it.hasNext(); ) {
                        String key = it.next();
                        result.getPluginResult().put(key, page.get(key));
                    }
                    p.execute(action, jsonargs, result);
                } catch (ReflectiveOperationException | JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** An image GET served from the image folder (fetched into it the first time); null for the rest. */
    private WebResourceResponse getCachedImage(WebResourceRequest request) {
        String type = URLConnection.guessContentTypeFromName(String.valueOf(request.getUrl().getPath()));
        if (mImgCache == null || mImgCacheMax == 0 || type == null || !type.startsWith("image/")
                || !"GET".equals(request.getMethod())) {
            return null;
        }
        String url = request.getUrl().toString();
        // The file name is the url's hash in hex, so the same url maps to the same file across
        // runs.
        File file = new File(mImgCache, Integer.toHexString(url.hashCode()));
        try {
            // The image is fetched into a temporary file and renamed afterwards, so the final name
            // is given only to a finished copy.
            if (!file.exists()) {
                // Trimming happens only before a new download, so the folder can exceed its cap by
                // the latest images until the next miss.
                trimImgCache();
                File tmp = File.createTempFile("img", null, mImgCache);
                try (InputStream in = new URL(url).openStream()) {
                    Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                tmp.renameTo(file);
            }
            // The encoding is null because images are binary.
            return new WebResourceResponse(type, null, new FileInputStream(file));
        } catch (IOException e) {
            // On any failure, returning null falls back to a normal network load of the image.
            return null;
        }
    }

    /** Empties the image folder once it has reached its cap. */
    private void trimImgCache() {
        long size = 0;
        File[] files = mImgCache.listFiles();
        for (File f : files) size += f.length();
        // All files are deleted at once, not the oldest first; with a 10 MB cap and 10.2 MB
        // stored, the folder is emptied.
        if (size >= mImgCacheMax) {
            for (File f : files) f.delete();
        }
    }
}
