/*
 * Shows one ADWebView page built from the launching intent's extras and keeps the header title in
 * step with the page's navigation. onCreate registers a location broadcast receiver and configures
 * the application's shared LocationClient. doGetLocation starts a fix, and the receiver turns the
 * result into a PutLocalAddress script call before stopping the client. Titles come from the
 * intent and from "title" query parameters of loaded pages; they are pushed onto mTitleStack,
 * which back navigation pops. onActivityResult can switch to the order page and, through
 * mBackIntent, make back actions open MainTabActivity.
 */
package com.obverix.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;

import com.zaltavo.hyb_core.ADWebView;
import com.zaltavo.hyb_plugin.ADPluginResult;
import com.zaltavo.utils.ADDebugger;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obverix.rantplus.activities.LocationApplication;
import com.obverix.rantplus.activities.MainTabActivity;
import com.obverix.rantplus.activities.wxapi.WXPayEntryActivity;
import com.obverix.rantplus.base.BaseWebActivity;
import com.obverix.rantplus.config.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WebDetailActivity extends BaseWebActivity {
	/**
	 * Only results returned with this request code are handled in onActivityResult.
	 */
	public final static int ENTERPRISEORDER = 1;// 跳转到同一页面参数
	private ADWebView webview;
	private BroadcastReceiver receiverAddress;
	private IntentFilter intentFilter;

	/** 获取地址的服务 */
	private LocationClient locationClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBtnLeft.setVisibility(View.VISIBLE);
		// onDestroy always unregisters receiverAddress, so it must be registered here on every
		// creation.
		initEvent();// 监听是否有新地址返回
		initLocation();// 启动服务
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String data = intent.getStringExtra("data");
		String title = intent.getStringExtra("title");
		String baseUrl;
		// A missing or empty baseUrl extra falls back to Config.IP_ADDRESS.
		if ( intent.getStringExtra("baseUrl") != null && !intent.getStringExtra("baseUrl").equals("") ) {
			baseUrl = intent.getStringExtra("baseUrl");
		} else {
			baseUrl = Config.IP_ADDRESS;
		}
		ADDebugger.LogDeb("url-->" + url + "--data-->" + data + "--title-->" + title);
		mTxtTitleContent.setText(title);
		// The initial title is the bottom of the stack; back handling never pops below one entry,
		// so it is always kept.
		mTitleStack.add(title);
		pageurl = url;
		// Values are appended without encoding; for example url "a/detail.html" and data "7" give
		// "a/detail.html?UserToken=<token>&Oid=7&baseUrl=<base>", and a null data gives
		// "Oid=null".
		pageurl += "?UserToken=" + Config.USER_TOKEN + "&Oid=" + data + "&baseUrl=" + baseUrl;
		webview = new ADWebView(this, mImgCache);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mADViewManager.add(webview);
		mADViewManager.getElementsString();
		mRootView.addView(mADViewManager.getCurrent());
		webview.loadUrl(pageurl);
	}


	/**
	 * Holds only the first URL built in onCreate; onResume matches page names against it, not
	 * against the web view's current page.
	 */
	private String pageurl = "";


	private void initEvent() {
		intentFilter = new IntentFilter(LocationApplication.ACTION_GETLOCATION_INGO);
		receiverAddress = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, android.content.Intent intent) {
				BDLocation bdLocation = intent.getParcelableExtra(LocationApplication.MSG_LOCATION_INFO);
				if ( bdLocation != null ) {
					// A zero or Double.MIN_VALUE coordinate is treated as a failed fix, so a
					// dialog is shown instead of sending an address.
					if ( bdLocation.getLatitude() != 0
							&& bdLocation.getLongitude() != 0
							&& bdLocation.getLongitude() != Double.MIN_VALUE
							&& bdLocation.getLatitude() != Double.MIN_VALUE ) {
						// City, district, street and number are joined with no separator; any null
						// part appears as "null" in the text.
						String address = bdLocation.getAddress().city + bdLocation.getAddress().district + bdLocation.getAddress().street + bdLocation.getAddress().streetNumber;
						NameValuePair pair = new BasicNameValuePair("address", address);
						String params = getJsonParams(pair);
						ADPluginResult result = new ADPluginResult("1", "success", params);
						sendLocalScript("PutLocalAddress", result);
					} else {
						createCustomDialog("无法定位或定位权限未打开，请打开权限后重试");
					}
				}
				// Runs whether or not a location arrived, closing alert 1 opened by doGetLocation
				// and stopping the client so each request yields one fix.
				hideAlert(1);
				locationClient.stop();
			}
		};
		registerReceiver(receiverAddress, intentFilter);// 开始接受广播
	}

	public void doGetLocation() {
		// Relies on initLocation having set locationClient in onCreate.
		locationClient.start();// 开始定位
		showAlert(1);

	}

	private void initLocation() {
		locationClient = ((LocationApplication) getApplication()).mLocationClient;
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		locationClient.setLocOption(option);// 设置自定义参数到LocationClient中
	}


	/**
	 * 每次回到这个页面的时候立马判断一下当前的状态看看能否控制对应的viewgroup
	 */
	@Override
	public void onResume() {
		super.onResume();

		// On these shop pages the cart quantity script runs on every return, so the count
		// refreshes after visiting other screens.
		if ( pageurl.contains("detail.html") || pageurl.contains("productlist.html") || pageurl.contains("productsales.html") || pageurl.contains("productsalesdetail.html") || pageurl.contains("searchproduct.html") ) {
			ADPluginResult result = new ADPluginResult("1", "success", "");
			sendLocalScript("PutShopCartQty()", result);
		}

		if ( WXPayEntryActivity.SHOULD_FINISH_PAGE ) {
			// The static flag is cleared before finishing so it closes only this one page.
			WXPayEntryActivity.SHOULD_FINISH_PAGE = false;
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiverAddress);// 注销广播
		locationClient.stop();
	}

	@Override
	public void onPageLoaded(String url) {
		if ( url != null && url.contains("?") ) {
			try {
				// Splits on a literal "?"; only the text between the first and second "?" reaches
				// onProcessUrl.
				String[] params = url.split("[?]");
				if ( params.length > 1 ) {
					onProcessUrl(params[1]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	private LinkedList<String> mTitleStack = new LinkedList<String>();

	@Override
	public void onBackClicked() {
		if ( webview.canGoBack() ) {
			webview.goBack();
			// Pops only while more than one title remains, so the header never loses its text.
			if ( mTitleStack.size() > 1 ) {
				mTitleStack.removeLast();
			}
			if ( !mTitleStack.isEmpty() ) {
				mTxtTitleContent.setText(mTitleStack.get(mTitleStack.size() - 1));
			}
		} else {
			finish();
		}
	}

	/**
	 * 处理下param方便我们对它操作
	 * @param params
	 */
	public void onProcessUrl(String params) {
		HashMap<String, String> datamap = this.processUrlParams(params);
		if ( datamap.containsKey("title") ) {
			try {
				// The title parameter is URL-decoded as UTF-8 before it is shown and pushed.
				String title = URLDecoder.decode(datamap.get("title"), "utf-8");
				mTxtTitleContent.setText(title);
				mTitleStack.add(title);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 智能判别点击物理回退按钮的处理情况
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			try {
				// mBackIntent is null until onActivityResult sets it; the resulting exception is
				// caught and back handling continues below.
				boolean isGoToMain = mBackIntent.getBooleanExtra("isGoToMain", false);
				if ( isGoToMain == true ) {
					Intent intent = new Intent(this, MainTabActivity.class);
					MainTabActivity.MCHECKTAB = MainTabActivity.REST;
					startActivity(intent);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This step still runs after finish() above, because nothing returns early.
			if ( webview.canGoBack() ) {
				webview.goBack();
				if ( mTitleStack.size() > 1 ) {
					mTitleStack.removeLast();
				}
				if ( !mTitleStack.isEmpty() ) {
					mTxtTitleContent.setText(mTitleStack.get(mTitleStack.size() - 1));
				}
			} else {
				finish();
			}
			// The back key is always consumed here, so the default handling never runs for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Ac传递值 */
	private Intent	mBackIntent;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ENTERPRISEORDER:
					try {
						mBackIntent = data;
						String orderBack = mBackIntent.getStringExtra("orderback");
						if (orderBack != null && orderBack.equals("orderback")){
								// Oid is sent as the literal text "null" for the order list.
								String orderurl = Config.PAGE_ADDRESS + "/Shop/myorder.html?UserToken="+Config.USER_TOKEN+"&Oid=null&baseUrl="+Config.IP_ADDRESS;
								webview.loadUrl(orderurl);
								mTxtTitleContent.setText("商城订单");
								boolean isGoToMain = mBackIntent.getBooleanExtra("isGoToMain", false);
								if ( isGoToMain == true ){
									// Replaces the left button's listener so it opens
									// MainTabActivity with the REST tab instead of its previous
									// action.
									mBtnLeft.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(WebDetailActivity.this, MainTabActivity.class);
											MainTabActivity.MCHECKTAB = MainTabActivity.REST;
											startActivity(intent);
											finish();
										}
									});
								}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	}


}
