/*
 * Sets up app-wide services at process start: initializes the Baidu map SDK, builds a location
 * client set to high accuracy with address lookup and registers a listener, then initializes JPush
 * with debug logging following Config.isDebug. The client is configured here but not started; each
 * fix the listener receives is stored in the static mBDLocation and broadcast inside the app.
 */
package com.obverix.rantplus.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.obverix.rantplus.config.Config;

public class LocationApplication extends Application {

	/**
	 * Latest fix from the listener, readable from anywhere without the broadcast; null until the
	 * first location arrives.
	 */
	public static BDLocation mBDLocation;
	public static String ACTION_GETLOCATION_INGO = "getlocationinfo";
	public static String MSG_LOCATION_INFO = "locationinfo";
	
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	public Vibrator mVibrator;
	
	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
		/**
		 * 声明LocationClient类实例并配置定位参数
		 */
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setCoorType(MapLocationActivity.COORTYPE);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		mVibrator = (Vibrator) getApplicationContext().getSystemService(
				Context.VIBRATOR_SERVICE);
		
		//极光推送日志
		if (Config.isDebug) {
			JPushInterface.setDebugMode(true);
		} else {
			JPushInterface.setDebugMode(false);
		}
		JPushInterface.init(this);
	}

	
	/**
	 * 监听函数，收到新位置时保存并广播出去
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			
			mBDLocation = location;
			
			Intent intent = new Intent();
			intent.setAction(ACTION_GETLOCATION_INGO);
			// setPackage limits delivery to receivers in this app's own package, and the location
			// travels as the extra keyed by MSG_LOCATION_INFO.
			intent.setPackage(getPackageName());
			intent.putExtra(MSG_LOCATION_INFO, mBDLocation);
			sendBroadcast(intent);
		}

		@Override
		public void onConnectHotSpotMessage(String message, int state) {
		}
	}
	
	private static final String TAG = "JPush";
}
