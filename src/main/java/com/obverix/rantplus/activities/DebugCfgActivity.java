/*
 * Debug configuration screen that picks the API base address from a spinner, shows the version
 * code and name, and offers a download of the latest build. Selecting an entry writes
 * Config.IP_ADDRESS, calls Config.followIpAddress, and stores the address under ip_url in the
 * share_obverix preferences. On creation, restoreStatus reads that value back and reselects it.
 */
package com.obverix.rantplus.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltavo.utils.ADUtils;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.commonutils.UpgradeUtil;
import com.obverix.rantplus.config.Config;

import java.util.ArrayList;

public class DebugCfgActivity extends BaseActivity implements View.OnClickListener {

	private SharedPreferences mShareProfile;
	private Spinner mSpinUrl;
	private ArrayList<String> urls = new ArrayList<String>();

	private TextView mBtnDownload;
	
	private TextView mTxtVersion;
	
	private AdapterView.OnItemSelectedListener mListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			Config.IP_ADDRESS = urls.get(position);
			Config.followIpAddress();
			SharedPreferences.Editor editor = mShareProfile.edit(); 
			editor.putString("ip_url",Config.IP_ADDRESS);
			editor.commit();
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTxtTitleContent.setText("配置");
		mBtnLeft.setVisibility(View.VISIBLE);
		mShareProfile = getSharedPreferences("share_obverix", MODE_PRIVATE);
		mSpinUrl = (Spinner) findViewById(R.id.spin_urls);
		mSpinUrl.setOnItemSelectedListener(mListener);
		mTxtVersion = (TextView) findViewById(R.id.debug_version);
		mTxtVersion.setText("版本号:"+String.valueOf(ADUtils.getVersionCode(this))+"版本名称:"+ADUtils.getVersionName(this));
		// The list holds one address, so position 0 is the only selection the spinner can report.
		urls.add("http://apitest.example");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_itemname_child, urls);
		mSpinUrl.setAdapter(adapter);
		mBtnDownload = (TextView) findViewById(R.id.debug_update);
		mBtnDownload.setOnClickListener(this);
		// Restored after the adapter is set, so setSelection has entries to pick from.
		restoreStatus();
	}

	private void saveStatus(){
		Config.IP_ADDRESS = urls.get(mSpinUrl.getSelectedItemPosition());
		SharedPreferences.Editor editor = mShareProfile.edit(); 
		editor.putString("ip_url",Config.IP_ADDRESS);
		editor.commit();
	}
	
	private void restoreStatus(){
		String savedUrl = mShareProfile.getString("ip_url", "");
		// Looks for the saved address in the list and selects the first match; if none matches,
		// the spinner keeps its current selection.
		for(int i=0;i<urls.size();i++){
			if(urls.get(i).equals(savedUrl)){
				mSpinUrl.setSelection(i);
				break;
			}
		}
		// The stored value is applied to Config whether or not it matched an entry, followed by
		// followIpAddress.
		Config.IP_ADDRESS = savedUrl;
		Config.followIpAddress();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.debug_update:
			// The download starts only from the dialog's positive button.
			createDialog("提示", "是否下载最新版本", this, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new UpgradeUtil(DebugCfgActivity.this,Config.DOWNLOAD_REST_APP_ADDRESS).start();
				}
			}, null);
			break;
		}
	}
}
