/*
 * Lets the user pick a point by panning a Baidu map, then returns its coordinates and address to
 * the caller. The map opens centred on the "lat" and "lon" extras, or on fixed defaults when they
 * are absent, and a marker is kept on the map centre as it moves. The title's right button
 * reverse-geocodes the marker position. On a non-null result the activity sets RESULT_ADDRESS with
 * a two-string location array and a BaiduLocationInfo, then finishes. The activity's lifecycle
 * calls are forwarded to the MapView.
 */
package com.obverix.rantplus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.models.BaiduLocationInfo;

public class MapLocationActivity extends BaseActivity{
	public static String COORTYPE = "bd09ll";
	/**
	 * Result code the caller receives; a null geocode result sets no result at all.
	 */
	public static int RESULT_ADDRESS = 2;
	private BDLocation mBDLocationInfo;
	private BitmapDescriptor bitmap;
	private LatLng mCenterPoint;
	/**
	 * Filled as latitude then longitude, both as strings, just before returning.
	 */
	private String[] mLocationInfo = new String[2];
	private String mInitLon = "0.0", mInitLat = "0.0";
	private MapView mMapView;
	private Marker mCurrentMarker;
	private BaiduMap mBaiduMap;
	private GeoCoder mGeoCoder;
	private ReverseGeoCodeOption mGeoCodeOption;
	
	private BaiduMap.OnMapStatusChangeListener mMapStatusChangedListener = new BaiduMap.OnMapStatusChangeListener() {
		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus) {
			
		}
		@Override
		public void onMapStatusChangeFinish(MapStatus mapStatus) {
			// Both callbacks move the marker to the newest centre, so its position tracks the last
			// reported target, and that is the point the confirm button geocodes.
			if(mapStatus != null){
				mCurrentMarker.setPosition(mapStatus.target);
			}
		}
		@Override
		public void onMapStatusChange(MapStatus mapStatus) {
			if(mapStatus != null){
				mCurrentMarker.setPosition(mapStatus.target);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBtnLeft.setVisibility(View.VISIBLE);
		mTxtTitleContent.setText("手动定位");
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText("确定");
		mBtnRight.setOnClickListener(mClickListener);
		
		// The extras arrive as strings; the parse below throws if a supplied value is not numeric.
		mInitLat = getIntent().getStringExtra("lat") == null ? "39.91448" : getIntent().getStringExtra("lat");
		mInitLon = getIntent().getStringExtra("lon") == null ? "116.403748" : getIntent().getStringExtra("lon");
		
		mMapView = (MapView) findViewById(R.id.mapview);
		mBaiduMap = mMapView.getMap();
		// The defaults above are non-empty, but an empty extra leaves mCenterPoint unset.
		if(mInitLon != null && !mInitLon.equals("") && mInitLat != null && !mInitLat.equals("")){
			mCenterPoint = new LatLng(Double.parseDouble(mInitLat), Double.parseDouble(mInitLon));
		}
		MapStatus mMapStatus = new MapStatus.Builder()
	     .target(mCenterPoint)
	     .zoom(50)
	     .build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		
		mGeoCodeOption = new ReverseGeoCodeOption();
		mGeoCoder = GeoCoder.newInstance();
		
		mBaiduMap.setMyLocationEnabled(true);
		
		mBaiduMap.setOnMapStatusChangeListener(mMapStatusChangedListener);
		
		bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_loc);

		OverlayOptions option = new MarkerOptions()
		.position(mCenterPoint)
		.icon(bitmap)
		.zIndex(5)
		.anchor(0.1f, 1.0f)
		.draggable(true);
		// addOverlay returns the created Marker, which is kept so the listeners can move it and
		// the button can read its position.
		mCurrentMarker = (Marker) mBaiduMap.addOverlay(option);
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_title_right:
				// The result listener is attached before each request, and the answer arrives in
				// mGeoCoderResultListener below.
				mGeoCodeOption.location(mCurrentMarker.getPosition());
				mGeoCoder.setOnGetGeoCodeResultListener(mGeoCoderResultListener);
				mGeoCoder.reverseGeoCode(mGeoCodeOption);
				break;
			default:
				break;
			}
			
		}
	};
	
	private OnGetGeoCoderResultListener mGeoCoderResultListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult geoCoderesult) {
			
		}
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
			// Null means no reverse-geocode reply; a dialog is shown and the activity stays open
			// so the user can try again.
			if (reverseGeoCodeResult == null) {
				createDialog("获取不到位置信息，请检查网络...", MapLocationActivity.this);
			} else {
				// The marker's point and the address found there go back to the caller.
				LatLng point = mCurrentMarker.getPosition();
				mLocationInfo[0] = String.valueOf(point.latitude);
				mLocationInfo[1] = String.valueOf(point.longitude);
				Intent intent = new Intent();
				// The caller gets the raw pair under "location" and the address object under
				// "address".
				intent.putExtra("location", mLocationInfo);
				intent.putExtra("address", new BaiduLocationInfo(reverseGeoCodeResult.getAddressDetail(),
						point.latitude, point.longitude));
				setResult(RESULT_ADDRESS, intent);
				finish();
			}
		}
	};
	
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The geocoder is released first, and the map view reference is dropped after its
		// onDestroy so it is not used again.
		if(mGeoCoder != null){
			mGeoCoder.destroy();
		}
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
	
}
