/*
 * Shows the order list page in a web view inside a pull-to-refresh layout. When other code sets
 * the static PAGEURL, it replaces the default page for one load and is then set back to null.
 * Otherwise the default page loads through the cache on create and is reloaded on each resume.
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

public class CloudOrderActivity extends BaseWebActivity {
    private ADWebView webview;
    private CustomRefreshLayout mSwipeLayout;

    /**
     * Must already contain a query string, since the token and base address are appended with "&".
     */
    public static String PAGEURL = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTxtTitleContent.setText("我的订单");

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
            String url = Config.PAGE_ADDRESS + "/vmall/orderlist.html?UserToken=" + Config.USER_TOKEN +
                    "&baseUrl=" + Config.IP_ADDRESS_CLOUD;

            // 1000*60*60*24*7 is 604,800,000 ms, or seven days, which still fits in an int.
            loadUrlWithCache(url, ADCacheConfig.getConfigByDuration(1000 * 60 * 60 * 24 * 7));
        } else {
            loadUrl(PAGEURL + "&UserToken=" + Config.USER_TOKEN +
                    "&baseUrl=" + Config.IP_ADDRESS_CLOUD);
            PAGEURL = null;
        }

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh clears the cache and loads the current URL again; onPageLoaded
                // stops the spinner.
                webview.clearCache(true);
                webview.loadUrl(webview.getUrl());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume right after onCreate, PAGEURL is already null, so the page that was
        // just loaded gets reloaded.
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
    public void doExit() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed here and passed to exitBy2Click instead of closing the activity.
            this.exitBy2Click();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
