/*
 * Hosts the shopping-cart web page in an ADWebView inside a pull-to-refresh layout. The URL
 * carries the user token and the cloud base address as query parameters. The right title button
 * toggles an editing flag and passes it to the page as JSON through the onRightClick script. The
 * first resume loads the page with a seven-day cache, later resumes reload it, and a pull clears
 * the cache and reloads the current URL.
 */
package com.obverix.rantplus.activities.cloud;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zaltavo.cache.ADCacheConfig;
import com.zaltavo.hyb_core.ADWebView;
import com.zaltavo.hyb_plugin.ADPluginResult;
import com.obverix.rantplus.activities.R;
import com.obverix.rantplus.base.BaseWebActivity;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.widgets.CustomRefreshLayout;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CloudCartActivity extends BaseWebActivity {

	private CustomRefreshLayout mSwipeLayout;

	private ADWebView webview;
	private String mUrl = null;
	
	/**
	 * Changes only in the right button's handler; the page receives each new value, while the
	 * button text stays the same.
	 */
	private boolean isEditing=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTxtTitleContent.setText("购物车");
		
		mBtnRight.setText("全部删除");
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isEditing=!isEditing;
				NameValuePair params = new BasicNameValuePair("isEditing", String.valueOf(isEditing));
				String paramsJson=getJsonParams(params);
				ADPluginResult result = new ADPluginResult("1",
						"success",paramsJson);
				// Sends the page a result with code "1", message "success" and the JSON, for
				// example isEditing=true after the first tap.
				sendLocalScript("onRightClick", result);
			}
		});

		mSwipeLayout = new CustomRefreshLayout(this);
		mSwipeLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mSwipeLayout.setColorSchemeResources(R.color.app_color_orange);

		webview = new ADWebView(this, mImgCache);
		// The web view is registered with the view manager, and the manager's current view is
		// placed inside the refresh layout.
		webview.enableWVCache(16);
		webview.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mADViewManager.add(webview);
		mADViewManager.getElementsString();
		mSwipeLayout.addView(mADViewManager.getCurrent());
		mRootView.addView(mSwipeLayout);
		// Built once here but loaded in onResume, so the page is fetched only after the activity
		// is resumed.
		mUrl = Config.PAGE_ADDRESS + "/vmall/shopcart.html?UserToken="+Config.USER_TOKEN+"&baseUrl="+Config.IP_ADDRESS_CLOUD;

		mSwipeLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Clearing the cache forces a fresh fetch instead of the cached copy;
						// onPageLoaded stops the spinner afterwards.
						webview.clearCache(true);
						webview.loadUrl(webview.getUrl());
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null URL means nothing has loaded yet; 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which
		// is seven days.
		if (webview.getUrl() == null) {
			ADCacheConfig cacheConfig = ADCacheConfig.getConfigByDuration(7 * 24
					* 60 * 60 * 1000);
			loadUrlWithCache(mUrl, cacheConfig);
		} else
			webview.reload();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onPageLoaded(String url) {
		super.onPageLoaded(url);
		mSwipeLayout.setRefreshing(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handed to exitBy2Click rather than closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void doExit() {

	}

}
