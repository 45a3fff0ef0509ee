/*
 * Shows the logged-in restaurant's profile from Config.RESTAURANT together with a menu of actions.
 * The activity handles every click itself: three buttons open WebDetailActivity on pages under
 * Config.PAGE_ADDRESS, two open native screens, and logout asks for confirmation first. The back
 * key is routed to exitBy2Click instead of closing the screen.
 */
package com.obverix.rantplus.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zaltavo.utils.ADDebugger;
import com.zaltavo.utils.ADImageLoader;
import com.zaltavo.widgets.ADCustomDialog;
import com.zaltavo.widgets.ADRoundImageView;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.config.Config;
import com.obverix.web.WebDetailActivity;

import java.util.Set;

public class MineActivity extends BaseActivity implements View.OnClickListener{

	private ADRoundImageView mImgIcon;
	private TextView name;
	private TextView lookInformation;
	private RelativeLayout account;
	private TextView number;
	private Button deliveryGoods;
	private Button tableware;
	private Button mBtnBalance;
	private Button mBtnLogout;
	private Button mBtnRecycleHis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBtnLeft.setVisibility(View.INVISIBLE);
		mTxtTitleContent.setText("我的");
		initView();
	}

	private void initView() {
		
		mImgIcon = (ADRoundImageView) findViewById(R.id.mine_icon);
		ADImageLoader mADImageLoader = new ADImageLoader(MineActivity.this);
		// The icon is set in two places: from the drawable getImage returns straight away, and
		// from the callback when a load completes. Each path falls back to ic_sender when it is
		// given null.
		Drawable drawable = mADImageLoader.getImage(new ADImageLoader.ImageLoaderCallBack() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				if (null != imageDrawable) {
					mImgIcon.setImageDrawable(imageDrawable);
				} else {
					mImgIcon.setImageResource(R.drawable.ic_sender);
				}
			}
		}, Config.RESTAURANT.getPhotoUrl());
		
		if (null != drawable) {
			mImgIcon.setImageDrawable(drawable);
		} else {
			mImgIcon.setImageResource(R.drawable.ic_sender);
		}
		name=(TextView) findViewById(R.id.mine_name);
		name.setText(Config.RESTAURANT.getCompanyName());
		lookInformation=(TextView) findViewById(R.id.look_information);
		lookInformation.setOnClickListener(this);
		account=(RelativeLayout) findViewById(R.id.zhang_hu_yu_e);
		number=(TextView) findViewById(R.id.yu_e_shu_liang);
		deliveryGoods=(Button) findViewById(R.id.shou_huo_xin_xi);
		deliveryGoods.setOnClickListener(this);
		tableware=(Button) findViewById(R.id.can_ju_ye_wu);
		tableware.setOnClickListener(this);
		mBtnBalance = (Button) findViewById(R.id.can_balance);
		mBtnBalance.setOnClickListener(this);
		mBtnLogout = (Button) findViewById(R.id.btn_logout);
		mBtnLogout.setOnClickListener(this);
		mBtnRecycleHis = (Button) findViewById(R.id.btn_recycle_his);
		mBtnRecycleHis.setOnClickListener(this);
		
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The web pages all get "data" set to "00" and a title; the wallet and recycle pages also
		// pass Config.IP_ADDRESS_CLOUD as "baseUrl".
		case R.id.look_information:
			Intent intent =new Intent(MineActivity.this,WebDetailActivity.class);
			intent.putExtra("url", Config.PAGE_ADDRESS+
					"/Shop/my.html");
			intent.putExtra("data", "00");
		    intent.putExtra("title", Config.RESTAURANT.getCompanyName());
		    startActivity(intent);
			break;
		case R.id.shou_huo_xin_xi:
			intent =new Intent(MineActivity.this,ReceivingGoodsActivity.class);
			startActivity(intent);
			break;
		case R.id.can_ju_ye_wu:
			// Passes this class's simple name, "MineActivity", under the "source" extra.
			intent =new Intent(MineActivity.this,MainActivity.class);
			intent.putExtra("source", MineActivity.class.getSimpleName());
			startActivity(intent);
			break;
		case R.id.can_balance:
			intent =new Intent(MineActivity.this,WebDetailActivity.class);
			intent.putExtra("url", Config.PAGE_ADDRESS+
					"/vmall/wallet.html");
			intent.putExtra("data", "00");
			intent.putExtra("title", "账户余额");
			intent.putExtra("baseUrl", Config.IP_ADDRESS_CLOUD);
		    startActivity(intent);
			break;
		case R.id.btn_recycle_his:
			intent =new Intent(MineActivity.this,WebDetailActivity.class);
			intent.putExtra("url", Config.PAGE_ADDRESS+
					"/vmall/recylerecord.html");
			intent.putExtra("data", "00");
			intent.putExtra("title", "预约回收记录");
			intent.putExtra("baseUrl", Config.IP_ADDRESS_CLOUD);
		    startActivity(intent);
			break;
		case R.id.btn_logout:
			// Only the positive action carries code; cancel is given null.
			createCustomDialog("确定要注销登录吗?", getString(R.string.msg_ok), new ADCustomDialog.onPositiveAction() {
				@Override
				public void onADDlgPositiveClick() {
					// On confirm, Logout() runs first, then the login screen is started, the JPush
					// alias is reset, and this screen finishes.
					Logout();
					
					Intent intent = new Intent(MineActivity.this, LoginActivity.class);
					startActivity(intent);
					JPushInterface.setAlias(MineActivity.this, "", new TagAliasCallback(){
						@Override
						public void gotResult(int arg0, String arg1, Set<String> arg2) {
							ADDebugger.LogDeb("cleanAlias done");
						}
					});
					finish();
				}
			}, getString(R.string.action_cancel), null);
			break;

		default:
			break;
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the default handling does not run and
		// exitBy2Click decides what happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
