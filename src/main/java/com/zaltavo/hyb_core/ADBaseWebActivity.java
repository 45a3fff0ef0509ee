/*
 * Base for screens that show web pages. onCreate finds the root_view container and makes the adimg
 * folder under the app's cache folder; the subclass hands that folder to its web views. Web views
 * are added to mADViewManager, whose last entry is the current one, and loadUrl, loadUrlWithCache
 * and the scripts sent by the parent class all go to that view. loadUrlWithCache asks
 * ADCacheStorage which cache mode the web view should use, and onPageLoaded is the hook that
 * ADWebView calls when a page finishes.
 */
package com.zaltavo.hyb_core;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zaltavo.activities.R;
import com.zaltavo.cache.ADCacheConfig;
import com.zaltavo.cache.ADCacheStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Base of the web screens: the screen's layout holds the container root_view (mRootView) that
 * the subclass puts its ADWebView in; mADViewManager keeps the screen's web views.
 */
public class ADBaseWebActivity extends ZaltavoHyb {
    public ViewGroup mRootView;
    public ADViewManager mADViewManager = new ADViewManager();
    /** Folder where the web views keep the pages' images. */
    public File mImgCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // root_view must be a ViewGroup in the screen's layout, or this cast fails.
        mRootView = (ViewGroup) findViewById(R.id.root_view);
        mImgCache = new File(getCacheDir(), "adimg");
        mImgCache.mkdirs();
    }

    public ADViewManager getViewManager() {
        return mADViewManager;
    }

    @Override
    protected WebView getCurrentWebView() {
        return mADViewManager.getCurrent();
    }

    /** Loads url in the current web view. */
    public void loadUrl(String url) {
        mADViewManager.getCurrent().loadUrl(url);
    }

    /**
     * Loads url from the web view's cache while it is fresh; otherwise from the network, and it
     * stays fresh for the config's duration from now on.
     */
    public void loadUrlWithCache(String url, ADCacheConfig config) {
        WebSettings settings = mADViewManager.getCurrent().getSettings();
        // Freshness is checked before the mode is set. A stale or never-seen url loads normally
        // and is stamped fresh from now, so with a 60000 ms config, loads in the next minute may
        // come from the web view's cache.
        if (ADCacheStorage.isFresh(url)) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            ADCacheStorage.store(url, config);
        }
        loadUrl(url);
    }

    /** Called when a web view of this screen has finished loading url. */
    public void onPageLoaded(String url) {
    }

    /** Splits a query "a=b&c=d" into its pairs (values as they are, not decoded). */
    public HashMap<String, String> processUrlParams(String query) {
        HashMap<String, String> params = new HashMap<>();
        // Each pair splits at its first "=" only. So "a=b=c" gives a -> "b=c", "flag" gives flag
        // -> "", and a repeated key keeps its last value.
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return params;
    }

    /** The screen's web views; the last one added is the current one. */
    public static class ADViewManager {
        private final LinkedList<ADWebView> mViews = new LinkedList<>();

        public void add(ADWebView view) {
            mViews.add(view);
        }

        public ADWebView getCurrent() {
            // Throws NoSuchElementException while no view has been added, so loadUrl,
            // loadUrlWithCache and script sending all need at least one add first.
            return mViews.getLast();
        }

        /** The urls of the web views, for the log. */
        public String getElementsString() {
            ArrayList<String> urls = new ArrayList<>();
            for (ADWebView view : mViews) urls.add(view.getUrl());
            return urls.toString();
        }
    }
}
