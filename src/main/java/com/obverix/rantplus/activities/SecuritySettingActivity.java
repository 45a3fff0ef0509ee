/*
 * Changes the user's password. On confirm it reads the saved profile name and the three fields,
 * checks them in order, and posts the identifier with the old and new passwords as JSON. On
 * success the new UserToken replaces Config.USER_TOKEN and the new password is saved to the
 * profile before the screen closes.
 */
package com.obverix.rantplus.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.obverix.rantplus.R;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.commonutils.IsChineseOrNot;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.Pwd;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码重置页面
 * */
public class SecuritySettingActivity extends BaseActivity {
	public static int RESULT_CODE_SECURITY = 3;
	private EditText mEditOldPwd;
	private EditText mEditNewPwd;
	private EditText mEditCheckPwd;
	private Button mBtnConfirm;
	private MyAsyncTask mUploadTask;
	private String mOldPwd;
	private String mNewPwd;
	private String mCheckPwd;
	private String mUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBtnLeft.setVisibility(View.VISIBLE);
		mTxtTitleContent.setText("密码重置");

		mEditOldPwd = (EditText) findViewById(R.id.edit_old_password);
		mEditNewPwd = (EditText) findViewById(R.id.edit_new_password);
		mEditCheckPwd = (EditText) findViewById(R.id.edit_check_password);
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		mBtnConfirm.setOnClickListener(mClickListener);
	}

	/**
	 * 修改密码方法
	 * */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The first failing check shows its message and stops; whitespace-only input counts as
			// empty, and the new password must match the confirmation exactly, without trimming.
			mUserName = mShareProfile.getString("profilename", "");
			mOldPwd = mEditOldPwd.getText().toString();
			mNewPwd = mEditNewPwd.getText().toString();
			mCheckPwd = mEditCheckPwd.getText().toString();
			if (mOldPwd.trim().equals("") || mUserName.isEmpty() || mUserName == null) {
				ADToastL("原密码不能为空，请重新输入！");
			} else if (mNewPwd.trim().equals("") || mNewPwd.isEmpty() || mNewPwd == null) {
				ADToastL("新密码不能为空，请重新输入！");
			} else if (IsChineseOrNot.isChineseCharacter(mNewPwd)) {
				createCustomDialog("新密码中不能包含中文，请重新设置！");
			} else if (!mNewPwd.equals(mCheckPwd)) {
				ADToastL("新密码与确认密码不匹配，请重新输入！");
			} else {
				resetPwd();
			}
		}
	};

	private void resetPwd() {
		cancelTask(mUploadTask);
		/*
		 * 重置保存类
		 */
		final Pwd mPwd = new Pwd();
		mPwd.setIdentifier(mUserName);
		mPwd.setPWD(mNewPwd);
		mPwd.setOldPWD(mOldPwd);

		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/User/ChangePWD?");
		// The body is the Pwd object serialized as JSON, and no token is added to the URL.
		mUploadTask = new MyAsyncTask(3, new Gson().toJson(mPwd), 1) {
			@Override
			protected void onSuccess(Map<?, ?> result) {
				try {
					ADToastL("密码修改成功!");

					// Later requests use the new token; if the data has no UserToken, the
					// JSONException skips the saving and finish, so the screen stays open after
					// the success toast.
					Config.USER_TOKEN = new JSONObject(result.get("data").toString()).getString("UserToken");

					SharedPreferences.Editor editor = mShareProfile.edit();
					editor.putString("profilepwd", mNewPwd);
					// commit writes the preference before the screen finishes.
					editor.commit();
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			protected void onFailure(Map<?, ?> result) {
				super.onFailure(result);
			}

			@Override
			protected void onTimeoutError() {
				super.onTimeoutError();
			}

		};
		mUploadTask.execute(url);
	}
}
