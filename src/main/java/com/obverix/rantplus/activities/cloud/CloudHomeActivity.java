/*
 * Hosts the cloud mall home page in an ADWebView inside a pull-to-refresh layout, with an optional
 * button for switching platforms. Unlike the cart screen, it loads the page with a seven-day cache
 * directly in onCreate and reloads it on every resume, including the first one. The switch button
 * opens a popup whose supplier item starts MainTabActivity from the parent activity and finishes
 * that parent. A pull clears the cache and reloads the current URL, and onPageLoaded stops the
 * spinner.
 */
package com.obverix.rantplus.activities.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zaltavo.cache.ADCacheConfig;
import com.zaltavo.hyb_core.ADWebView;
import com.obverix.rantplus.activities.MainTabActivity;
import com.obverix.rantplus.activities.R;
import com.obverix.rantplus.base.BaseWebActivity;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.widgets.CustomRefreshLayout;
import com.obverix.rantplus.widgets.NewPopUpWindow;

public class CloudHomeActivity extends BaseWebActivity implements View.OnClickListener{
	
	private ADWebView webview;
	private CustomRefreshLayout mSwipeLayout;
	private Button mBtnSwitch;// 切换平台按钮

	private NewPopUpWindow mSwitchPopView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSwipeLayout = new CustomRefreshLayout(this);
		mSwipeLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mSwipeLayout.setColorSchemeResources(R.color.app_color_orange);
		
		mBtnSwitch = (Button) findViewById(R.id.btn_switch);
		// The button appears only when both the platform mall and the enterprise flags are on;
		// otherwise it is GONE and gets no listener.
		if(Config.IsOpenPlatformMall&&Config.IsOpenEnterprise){//判断是否可切换平台
			mBtnSwitch.setVisibility(View.VISIBLE);
			mBtnSwitch.setOnClickListener(this);
		}else{
			mBtnSwitch.setVisibility(View.GONE);
		}
		mSwitchPopView = new NewPopUpWindow(this);
		mSwitchPopView.setItemClickListener(new NewPopUpWindow.PopUpWindowItemClickListener() {

			@Override
			public void smallBowlClick(View view) {
				
			}

			@Override
			public void supplierClick(View view) {
        		// The parent activity is used as the context and then finished, so the hosting
        		// container closes once it has moved to MainTabActivity.
        		startActivity(new Intent(getParent(),MainTabActivity.class));
        		getParent().finish();		}
		});

		webview = new ADWebView(this, mImgCache);
		webview.enableWVCache(16);
		webview.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mADViewManager.add(webview);
		mADViewManager.getElementsString();
		mSwipeLayout.addView(mADViewManager.getCurrent());
		mRootView.addView(mSwipeLayout);
		// The user token and the cloud base address go to the page as query parameters.
		String url = Config.PAGE_ADDRESS + "/vmall/home.html?UserToken="+Config.USER_TOKEN+"&baseUrl="+Config.IP_ADDRESS_CLOUD;
		ADCacheConfig cacheConfig = ADCacheConfig.getConfigByDuration(7 * 24
				* 60 * 60 * 1000);
		loadUrlWithCache(url, cacheConfig);

		mSwipeLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						webview.clearCache(true);
						webview.loadUrl(webview.getUrl());
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after the load started in onCreate as well, so the page is requested again on every
		// return to this screen.
		webview.reload();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_switch:
			// The popup is twice the button's width, for example 240 px for a 120 px button, and
			// its height comes from a dimension resource.
			mSwitchPopView.setWidth(mBtnSwitch.getWidth() * 2);
			mSwitchPopView.setHeight(getResources().getDimensionPixelSize(R.dimen.ad_widget_size96));
			// The showing check keeps repeated taps from showing the popup again while it is
			// already open.
			if (!mSwitchPopView.isShowing()) {
				mSwitchPopView.showAsDropDown(mBtnSwitch);
			}

			break;

		default:
			break;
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
			// Back is consumed and goes to exitBy2Click, as on the cart screen.
			exitBy2Click();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void doExit() {

	}

}
