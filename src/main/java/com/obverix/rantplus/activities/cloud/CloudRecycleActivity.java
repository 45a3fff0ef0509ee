/*
 * Shows the recycle page in a web view wrapped in a pull-to-refresh layout. The static PAGEURL,
 * set from elsewhere, overrides the default page for one load and is reset to null once used.
 * Without it, onCreate loads recyle.html through a seven-day cache and each resume reloads the
 * page.
 */
package com.obverix.rantplus.activities.cloud;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.zaltavo.cache.ADCacheConfig;
import com.zaltavo.hyb_core.ADWebView;
import com.obverix.rantplus.activities.R;
import com.obverix.rantplus.base.BaseWebActivity;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.widgets.CustomRefreshLayout;

public class CloudRecycleActivity extends BaseWebActivity {
    private ADWebView webview;
    private CustomRefreshLayout mSwipeLayout;
    /**
     * One-shot target page that must already hold a query string, because the token and base
     * address are joined on with "&".
     */
    public static String PAGEURL = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTxtTitleContent.setText("回收返现");

        mSwipeLayout = new CustomRefreshLayout(this);
        mSwipeLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mSwipeLayout.setColorSchemeResources(R.color.app_color_orange);
        webview = new ADWebView(this, mImgCache);
        webview.enableWVCache(16);
        webview.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mADViewManager.add(webview);

        mADViewManager.getElementsString();
        mSwipeLayout.addView(mADViewManager.getCurrent());
        mRootView.addView(mSwipeLayout);

        if (PAGEURL == null) {
            String url = Config.PAGE_ADDRESS + "/vmall/recyle.html?UserToken=" + Config.USER_TOKEN +
                    "&baseUrl=" + Config.IP_ADDRESS_CLOUD;

            // 604,800,000 ms is seven days of cache lifetime.
            loadUrlWithCache(url, ADCacheConfig.getConfigByDuration(1000 * 60 * 60 * 24 * 7));
        } else {
            loadUrl(PAGEURL + "&UserToken=" + Config.USER_TOKEN +
                    "&baseUrl=" + Config.IP_ADDRESS_CLOUD);
            PAGEURL = null;
        }
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh drops cached content and reloads whatever URL is showing; the spinner is
                // stopped in onPageLoaded.
                webview.clearCache(true);
                webview.loadUrl(webview.getUrl());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Right after onCreate has consumed PAGEURL, this branch is skipped and the fresh page is
        // reloaded.
        if (PAGEURL != null) {
            loadUrl(PAGEURL + "&UserToken=" + Config.USER_TOKEN +
                    "&baseUrl=" + Config.IP_ADDRESS_CLOUD);
            PAGEURL = null;
        } else {
            webview.reload();
        }

    }

    @Override
    public void onPageLoaded(String url) {
        super.onPageLoaded(url);
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back presses go to exitBy2Click and are reported as handled.
            this.exitBy2Click();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void doExit() {
    }
}
