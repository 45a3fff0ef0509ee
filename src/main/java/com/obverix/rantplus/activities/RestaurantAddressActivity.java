/*
 * Lets the user edit a restaurant's area and street address and send the updated restaurant to the
 * server. On create, if province, city and county are all empty, the activity starts the
 * application's location client and waits for location broadcasts; otherwise it shows the stored
 * values and geocodes the stored address into coordinates. Every source of location data writes
 * the shared mLocationInfo: the broadcast receiver, the geocoder listener and the map picker's
 * result. Once coordinates are known, tapping the area panel opens the map picker. Saving copies
 * the area into the restaurant, posts it as JSON and, on success, returns it to the caller.
 */
package com.obverix.rantplus.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltavo.base.ADBaseActivity;
import com.zaltavo.utils.ADDebugger;
import com.zaltavo.utils.ADUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.obverix.rantplus.activities.LocationApplication;
import com.obverix.rantplus.R;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.BaiduLocationInfo;
import com.obverix.rantplus.models.Restaurant;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantAddressActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Location mode that InitLocation applies to the client's options.
	 */
	private LocationClientOption.LocationMode mLocationMode = LocationClientOption.LocationMode.Hight_Accuracy;
	
	private View mPanelAddress;
	private TextView mTxtArea;
	private EditText mEditAddressDetail;
	
	private Restaurant mRestaurant;
	
	private GeoCoder mGeoCoder;
	private GeoCodeOption mGeoCodeOption;
	/**
	 * Set once the narrowed retry query has been sent, so a second failed lookup ends the retries.
	 */
	private boolean mGeoRetried;
	
	//location
	private LocationClient mLocationClient;
	/**
	 * Null until the receiver, the geocoder, the map picker or a save supplies a value;
	 * coordinates are held as strings.
	 */
	private BaiduLocationInfo mLocationInfo = null;
	/**
	 * True only when the restaurant arrived with no area. It decides whether onRefresh and
	 * onDestroy stop the client and whether onDestroy unregisters the receiver.
	 */
	private boolean needLocation;
	/**
	 * Request code for the map picker; onActivityResult checks only the result code, not this
	 * value.
	 */
	public static int REQUEST_ADDRESS = 0x11;
	/**
	 * Registered only in the locating branch of onCreate. It turns the BDLocation extra into JSON,
	 * binds that into a BaiduLocationInfo and then calls onRefresh. An empty JSON string skips the
	 * update, so the client keeps running.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(LocationApplication.ACTION_GETLOCATION_INGO)){
				String content = BaiduLocationInfo.toJson((BDLocation) intent.getParcelableExtra(LocationApplication.MSG_LOCATION_INFO));
				if(!content.equals("")){
					try {
						JSONObject locationObj = new JSONObject(content);
						mLocationInfo = ADUtils.bindData(locationObj, BaiduLocationInfo.class);
						onRefresh();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	
	//geocoder
	private OnGetGeoCoderResultListener mGeoCoderResultListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseResult) {
		}
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			// On a failed lookup the query is narrowed to city plus county and sent once more on a
			// new GeoCoder with this same listener; a second failure leaves the location unknown.
			if(result==null || result.getLocation()==null){
				//failed: retry with city and county only
				mGeoCoder.destroy();
				if(mGeoRetried){
					return;
				}
				mGeoRetried = true;
				// For city "A" and county "B" the retry query becomes city "A" with address "AB".
				mGeoCodeOption.city(mRestaurant.getCity());
				mGeoCodeOption.address(mRestaurant.getCity()+mRestaurant.getCounty());
				mGeoCoder = GeoCoder.newInstance();
				mGeoCoder.setOnGetGeoCodeResultListener(mGeoCoderResultListener);
				mGeoCoder.geocode(mGeoCodeOption);
			}else{
				//success
				mLocationInfo = new BaiduLocationInfo();
				// Only coordinates are filled, so province, city and district stay null and a save
				// keeps the restaurant's own values. The area text is not refreshed.
				mLocationInfo.setLatitude(String.valueOf(result.getLocation().latitude));
				mLocationInfo.setLontitude(String.valueOf(result.getLocation().longitude));
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//init header area.
		mBtnLeft.setVisibility(View.VISIBLE);
		mTxtTitleContent.setText("编辑地址");
		mBtnRight.setText("保存");
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setOnClickListener(this);
		// The restaurant extra must be present; if it is null, the province check below throws a
		// NullPointerException.
		mRestaurant = getIntent().getParcelableExtra("restaurant");
		
		mPanelAddress = (View)findViewById(R.id.panel_address_edit);
		mPanelAddress.setOnClickListener(this);
		mTxtArea = (TextView)findViewById(R.id.txt_area);
		mEditAddressDetail = (EditText)findViewById(R.id.edit_address_detail);
		// Null and empty string both count as missing.
		boolean isProvinceNull = mRestaurant.getProvince()==null||mRestaurant.getProvince().equals("")?true:false;
		boolean isCityNull = mRestaurant.getCity()==null||mRestaurant.getCity().equals("")?true:false;
		boolean isCountyNull = mRestaurant.getCounty()==null||mRestaurant.getCounty().equals("")?true:false;
		// Locating happens only when all three are missing. A restaurant with a province but an
		// empty city takes the geocoding branch with that empty city.
		if(isProvinceNull&isCityNull&isCountyNull){//need location.
			needLocation = true;
			//start locate.
			mLocationClient = ((LocationApplication) getApplication()).mLocationClient;
			// Options must be set before start() so that they apply to the shared client.
			InitLocation();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(LocationApplication.ACTION_GETLOCATION_INGO);
			// The receiver is registered before the client starts, so the first location broadcast
			// reaches it.
			this.registerReceiver(mReceiver, intentFilter);
			mLocationClient.start();
			//end locate.
		}else{
			needLocation = false;
			mTxtArea.setText(mRestaurant.getProvince()+mRestaurant.getCity()+mRestaurant.getCounty());
			mEditAddressDetail.setText(mRestaurant.getAddress());
			// The first lookup geocodes the full street address within the restaurant's city.
			mGeoCodeOption = new GeoCodeOption();
			mGeoCodeOption.city(mRestaurant.getCity());
			mGeoCodeOption.address(mRestaurant.getAddress());
			mGeoCoder = GeoCoder.newInstance();
			mGeoCoder.setOnGetGeoCodeResultListener(mGeoCoderResultListener);
			mGeoCoder.geocode(mGeoCodeOption);
		}
		//end init
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == MapLocationActivity.RESULT_ADDRESS){
			String[] locationinfo = data.getStringArrayExtra("location");;
			// This replaces the current info with the picker's object, which may be null. Array
			// index 0 supplies the latitude and index 1 the longitude, and the area text refreshes
			// only when both are present.
			mLocationInfo =  (BaiduLocationInfo) data.getSerializableExtra("address");
			if(locationinfo!=null&&locationinfo.length>1){
				if(mLocationInfo == null){
					mLocationInfo = new BaiduLocationInfo();
				}
				//latitude
				mLocationInfo.setLatitude(locationinfo[0]);
				//lontitude
				mLocationInfo.setLontitude(locationinfo[1]);
				onRefresh();
			}
		}
	}
	
	private void InitLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(mLocationMode);//设置定位模式
		option.setCoorType(MapLocationActivity.COORTYPE);
		// Scan interval in milliseconds; the parse below sets it to 2000.
		int span=1000;
		try {
			span = Integer.valueOf("2000");
		} catch (Exception e) {
		}
		option.setScanSpan(span);//设置发起定位请求的间隔时间为2000ms
		// The address is needed so that province, city and district are filled in for onRefresh.
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}
	
	@Override
	public void onRefresh() {
		if(mLocationInfo!=null){
			mTxtArea.setText(mLocationInfo.getProvince()+mLocationInfo.getCity()+mLocationInfo.getDistrict());
			if(needLocation){
				// Continuous locating stops after the first usable result.
				mLocationClient.stop();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(needLocation){
			// The receiver was registered only in the locating branch, and unregistering one that
			// was never registered throws an IllegalArgumentException.
			unregisterReceiver(mReceiver);
			mLocationClient.stop();
		}
		if(mGeoCoder != null){
			mGeoCoder.destroy();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_title_right:
			// The area text is the only check that an area was set, whether from stored values,
			// locating or the map picker.
			if(mTxtArea.getText().toString().trim().equals("")){
				ADToastS("请填写您的省市区区域!");
			}else if(mEditAddressDetail.getText().toString().trim().equals("")){
				ADToastS("请填写您的详细地址!");
			}else{
				// A null field in the location info falls back to the restaurant's current value, and
				// so does every field when the area was never located.
				if(mLocationInfo == null){
					mLocationInfo = new BaiduLocationInfo();
				}
				mRestaurant.setProvince(mLocationInfo.getProvince()==null?
						mRestaurant.getProvince():mLocationInfo.getProvince());
				mRestaurant.setCity(mLocationInfo.getCity()==null?
						mRestaurant.getCity():mLocationInfo.getCity());
				mRestaurant.setCounty(mLocationInfo.getDistrict()==null?
						mRestaurant.getCounty():mLocationInfo.getDistrict());
				String address = mEditAddressDetail.getText().toString();
				mRestaurant.setAddress(address);
				updateProfile();
			}
			break;
		case R.id.panel_address_edit:
			Intent intent = new Intent(this,MapLocationActivity.class);
			// The map picker opens only once both coordinates are known; before that, a tap does
			// nothing.
			boolean hasLatitude = mLocationInfo!=null&&mLocationInfo.getLatitude()!=null?true:false;
			boolean hasLongitude = mLocationInfo!=null&&mLocationInfo.getLontitude()!=null?true:false;
			if(hasLatitude&hasLongitude){
				intent.putExtra("lat", mLocationInfo.getLatitude());
				intent.putExtra("lon", mLocationInfo.getLontitude());
				startActivityForResult(intent, REQUEST_ADDRESS);
			}
			break;
		}
	}
	
	private ADBaseActivity.MyAsyncTask updateProfileTask;
	private void updateProfile() {
		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/Restaurant/Put?");
		// add user token
		url += "UserToken=" + Config.USER_TOKEN + "&oid="+mRestaurant.getOId();
		
		// The whole restaurant is serialized, including the fields just set in onClick.
		String postContent = new Gson().toJson(mRestaurant);
		ADDebugger.LogDeb(postContent);
		updateProfileTask = new ADBaseActivity.MyAsyncTask(3, postContent, 1) {
			
			@Override
			protected void onSuccess(Map<?, ?> map) {
				ADToastS("修改资料成功!");
				Intent intent = getIntent();
				intent.putExtra("restaurant", mRestaurant);
				// The updated restaurant goes back to the caller in the same intent that started
				// this activity.
				setResult(EditInfoActivity.REQUEST_EDIT_COMPLETED,intent);
				finish();
			}
			
			@Override
			protected void onFailure(Map<?, ?> map) {
				// Failures fall through to the base task's handling.
				super.onFailure(map);
			}
			
			@Override
			protected void onTimeoutError() {
				ADToastL(getADString(R.string.msg_network_timeout));
			}
		};
		updateProfileTask.execute(url);
	}
}
