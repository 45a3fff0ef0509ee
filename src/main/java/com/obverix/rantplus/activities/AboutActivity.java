/*
 * Shows the app name with the installed version name. Tapping the update panel compares the
 * installed version code with Config.LATESTAPPVERSION, then either offers a download through
 * UpgradeUtil or reports that no upgrade is needed.
 */
package com.obverix.rantplus.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltavo.utils.ADUtils;
import com.zaltavo.widgets.ADCustomDialog;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.commonutils.UpgradeUtil;
import com.obverix.rantplus.config.Config;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private View mPanelUpdate;
	
	private TextView mTxtVersion;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTxtTitleContent.setText("关于");
		mBtnLeft.setVisibility(View.VISIBLE);
		
		mTxtVersion = (TextView) findViewById(R.id.txt_version);
		mPanelUpdate = findViewById(R.id.panel_update);
		mPanelUpdate.setOnClickListener(this);
		
		mTxtVersion.setText(getADString(R.string.app_name)+" "+ADUtils.getVersionName(this));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.panel_update:
			int currentVersion = ADUtils.getVersionCode(this);
			// Only a strictly lower code offers the upgrade: installed 31 against latest 32 shows
			// the confirm dialog, while 32 against 32 shows the no-need message.
			if(currentVersion<Config.LATESTAPPVERSION){
				createCustomDialog(getADString(R.string.upgrade_msg), getString(R.string.msg_ok), new ADCustomDialog.onPositiveAction() {
					@Override
					public void onADDlgPositiveClick() {
						// Runs only after the user confirms in the dialog.
						new UpgradeUtil(AboutActivity.this,Config.DOWNLOAD_REST_APP_ADDRESS).start();
					}
				}, getString(R.string.action_cancel),null);
			}else{
				createCustomDialog(getADString(R.string.upgrade_noneed));
			}
			break;
		}
		
	}
}
