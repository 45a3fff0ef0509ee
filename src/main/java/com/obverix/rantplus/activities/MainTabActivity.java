/*
 * Hosts two tabs, one for CloudMallIndexActivity and one for MainActivity, switched by a pair of
 * radio buttons rather than the stock tab strip. Both the startup code and the check listener go
 * through setActivity, which moves the shared static TabHost to tab 0 or 1.
 * Config.IsOpenEnterprise decides at start whether the buttons show and which tab opens. The
 * static MCHECKTAB lets any code ask for a tab on the next onResume, and onPause clears it back to
 * 0.
 */
package com.obverix.rantplus.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.obverix.rantplus.activities.cloud.CloudMallIndexActivity;
import com.obverix.rantplus.config.Config;

public class MainTabActivity extends TabActivity {
	/**
	 * Static so other classes can reach the host through getmTabHost; it holds the host of the
	 * most recently created instance.
	 */
	public static TabHost mTabHost;
	
	private RadioButton mRBProvider;
	private RadioButton mRBMyRestaurant;
	
	/**
	 * Tab request read in onResume: MALL checks the mall button, REST checks the restaurant
	 * button, and 0 leaves the current tab alone.
	 */
	public static int MCHECKTAB =0;
	public static int MALL =1;
	public static int REST =2;
	
	public static TabHost getmTabHost() {
		return mTabHost;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before any content is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.maintab);
		
		mTabHost = getTabHost();
		// The order tabs are added fixes the indices setActivity uses: index 0 is the mall and
		// index 1 is MainActivity.
		this.mTabHost.addTab(this.mTabHost.newTabSpec("mall").setIndicator("0").setContent(new Intent(this, CloudMallIndexActivity.class)));
		this.mTabHost.addTab(this.mTabHost.newTabSpec("myrestaurant").setIndicator("1").setContent(new Intent(this, MainActivity.class)));
		
		TabWidget tabWidget = this.mTabHost.getTabWidget();
		tabWidget.setStripEnabled(false);
		
		this.mRBProvider = (RadioButton)findViewById(R.id.Rbtn_mall);
		this.mRBProvider.setOnCheckedChangeListener(mOnCheckedChangeListener);
		this.mRBProvider.setText(Config.ShopName);
		this.mRBMyRestaurant = (RadioButton)findViewById(R.id.Rbtn_myrestaurant);
		this.mRBMyRestaurant.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		if(Config.IsOpenEnterprise){
			mRBProvider.setVisibility(View.VISIBLE);
			this.mRBProvider.setChecked(true);
			setActivity(0, R.drawable.ic_provider_checked);
		}else{
			// With the whole radio group hidden, the MainActivity tab is the only one the user can
			// reach.
			findViewById(R.id.Rg_btns).setVisibility(View.GONE);
			this.mRBMyRestaurant.setChecked(true);
			setActivity(1, R.drawable.ic_myrestaurant_checked);
		}
		
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View view = tabWidget.getChildAt(i);
			// Gives each stock tab indicator a fixed height from a dimension resource and removes
			// its background.
			view.getLayoutParams().height = (int) getResources().getDimension(R.dimen.activity_app_size4x);
			view.setBackgroundDrawable(null);
		}
		
		
	}
	
	
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only the newly checked button acts; the unchecked event from the other button in the
			// group is ignored.
			if (isChecked) {
				switch (buttonView.getId()) {
				case R.id.Rbtn_mall:
					setActivity(0, R.drawable.ic_provider_checked);
					break;
				case R.id.Rbtn_myrestaurant:
					setActivity(1, R.drawable.ic_myrestaurant_checked);
					break;
				default:
					break;
				}
			}
		}
	};
	
	private void setActivity(int tab, int picid){
		TextView mTxtNav = new TextView(this);
		switch (tab) {
		case 0:
			mTxtNav = mRBProvider;
			break;
		case 1:
			mTxtNav = mRBMyRestaurant;
			break;
		default:
			break;
		}
        mTabHost.setCurrentTab(tab);
	}

	@Override
	protected void onResume() {
		try {
			if(MCHECKTAB ==MALL){
				mRBProvider.setChecked(true);
			}else if(MCHECKTAB==REST){
				mRBMyRestaurant.setChecked(true);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Clearing the request here means it is applied once, on the following resume only.
		MCHECKTAB =0;
		super.onPause();
	}
	
	
}
