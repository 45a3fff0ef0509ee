/*
 * Lets the user set a new password for the account name passed in the intent extras. The new
 * password is checked locally and then posted to ResetLogin. The "type" extra decides what happens
 * on success: either the new credentials go back to the calling login screen, or the app logs in
 * at once. That login stores the session in Config and the profile preferences, then opens
 * MainTabActivity. The extras name, pwd and type are read in onCreate, and the click handler and
 * both tasks depend on them.
 */
package com.obverix.rantplus.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltavo.base.ADBaseActivity;
import com.zaltavo.utils.ADUtils;
import com.google.gson.Gson;
import com.obverix.rantplus.R;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.commonutils.AlertUtil;
import com.obverix.rantplus.commonutils.IsChineseOrNot;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.LoginModel;
import com.obverix.rantplus.models.Restaurant;

import java.util.Map;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {

	private TextView mTxtID;
	private EditText mEditPassword;
	private EditText mEditCheck;
	private Button mBtnConfirm;
	private String name;
	private String pwd;
	private String type;
	private ADBaseActivity.MyAsyncTask mUploadData;
	private ADBaseActivity.MyAsyncTask doLoginTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mBtnLeft.setVisibility(View.VISIBLE);
		mTxtTitleContent.setText("重置密码");
		mTxtID = (TextView) findViewById(R.id.txt_resetpassword_rid);
		mEditPassword = (EditText) findViewById(R.id.txt_resetpassword_password);
		mEditCheck = (EditText) findViewById(R.id.txt_resetpassword_check);
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		mBtnConfirm.setOnClickListener(mOnClickListener);
		Intent mIntent = getIntent();
		name = mIntent.getStringExtra("name");
		pwd = mIntent.getStringExtra("pwd");
		type = mIntent.getStringExtra("type");
		mTxtID.setText(name);
		
	}
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		// The checks run in order: empty, Chinese characters, mismatch with the confirm field, and
		// sameness with the old pwd extra. Only input that passes all four is sent; for example
		// "abc" with confirm "abd" stops at the mismatch dialog.
		if (mEditPassword.getText().toString().length() == 0) {
				createDialog("请填写账户密码",
						ResetPasswordActivity.this);
			} else if (IsChineseOrNot.isChineseCharacter(mEditPassword.getText()
					.toString())) {
				createCustomDialog("新密码中不能包含中文，请重新设置！");
			} else if (!mEditPassword.getText().toString()
					.equals(mEditCheck.getText().toString())) {
				createDialog("您两次输入的密码不一致，请重试...", ResetPasswordActivity.this);
			} else if (mEditPassword.getText().toString().equals(pwd)) {
				createDialog("新密码与旧密码不能一样，请重试...", ResetPasswordActivity.this);
			} else {
				resetPassword();
			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		cancelTask(mUploadData);
		cancelTask(doLoginTask);
	}

	public void resetPassword() {
		// Cancelling the previous upload means a second tap leaves only one live reset request.
		cancelTask(mUploadData);
		LoginModel lg = new LoginModel();
		lg.setIdentifier(name);
		lg.setPWD(mEditPassword.getText().toString());
		// The request body is LoginModel JSON holding the account identifier and the new password.
		String queryString = new Gson().toJson(lg);
		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
				"/api/User/ResetLogin");
		mUploadData = new ADBaseActivity.MyAsyncTask(3, queryString, 1) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				ADToastL("修改成功！");
				// The type extra is compared with the lowercase simple class name, such as
				// "loginactivity". Any other value shows only the success toast and stays on this
				// screen.
				if (LoginActivity.class.getSimpleName().toLowerCase()
						.equals(type)) {
					// The incoming intent is reused as result data, so the caller receives
					// "account" and "pwd" extras with RESULT_OK.
					Intent intent = getIntent();
					intent.putExtra("account", name);
					intent.putExtra("pwd", mEditPassword.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				} else if (FlashActivity.class.getSimpleName().toLowerCase()
						.equals(type)) {
					// 立即登录
					pwd = mEditPassword.getText().toString();
					doLogin(name, pwd);
				}
			}

			protected void onFailure(Map<?, ?> map) {
				super.onFailure(map);
			}

			protected void onTimeoutError() {
				AlertUtil.TostTimeOut(ResetPasswordActivity.this);
			};
		};
		mUploadData.execute(url);
	}

	/**
	 * 登录
	 * @param name
	 * @param pwd
	 */
	public void doLogin(final String name,final String pwd) {
		// Cancelling any earlier login task means only the latest credentials can complete a
		// login.
		cancelTask(doLoginTask);
		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
				"/api/User/Login");
		LoginModel lm = new LoginModel();
		lm.setIdentifier(name);
		lm.setPWD(pwd);
		// The app's version code is sent with the credentials in the login JSON.
		lm.setCurrentAppVersion(ADUtils.getVersionCode(this));
		String json = new Gson().toJson(lm);
		doLoginTask = new ADBaseActivity.MyAsyncTask(3, json, 2) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				try {
					// "data" must be a JSON object holding every key read below. A missing key
					// throws into the catch, but Config fields assigned before that key stay set.
					JSONObject jObject = new JSONObject(map.get("data")
					             .toString());
					Config.USER_TOKEN = jObject.getString("UserToken");
					Config.IsPlanEnabled = jObject.getBoolean("IsPlanEnabled");
					Config.IsRouteEnabled = jObject.getBoolean("IsRouteEnabled");
					Config.LATESTAPPVERSION = jObject.getInt("LatestAppVersion");
					Config.isIsForceUpdate = jObject.getBoolean("IsForceUpdate");
					Config.RESTAURANT = new Gson().fromJson(jObject.getString("Restaurant"),Restaurant.class);
					Config.DOWNLOAD_REST_APP_ADDRESS = jObject.getString("ApkUrl_Rest");
					Config.IsOpenEnterprise = jObject.getBoolean("IsOpenEnterprise");
					Config.ShopName = jObject.getString("ShopName");
					// Name and password are saved under profilename and profilepwd; commit writes
					// them synchronously before the main screen opens.
					SharedPreferences.Editor editor = mShareProfile.edit();
					editor.putString("profilename", name);
					editor.putString("profilepwd", pwd);
					// This reads the restaurant parsed just above, so it must follow the
					// Config.RESTAURANT assignment.
					editor.putString("Oid", Config.RESTAURANT.getPhotoUrl());
					editor.commit();
					Config.isJustHaveLook = false;// 登陆时取消游客模式
					// The login flags are set before MainTabActivity starts, and finish removes
					// this screen from the back stack.
					MainActivity.ISLOGIN = true;
					startActivity(new Intent(ResetPasswordActivity.this,
							MainTabActivity.class));
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					ADToastS("登陆失败!");
				}
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				// A failed login only shows a toast; the password reset has already succeeded at
				// this point.
				ADToastL("登陆失败!");
			}

			@Override
			protected void onTimeoutError() {
				ADToastL(getADString(R.string.msg_network_timeout));
			}
		};
		doLoginTask.execute(url);
	}

}
