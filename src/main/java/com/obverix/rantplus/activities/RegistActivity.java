/*
 * Runs the sign-up screen: it checks the account, password and phone fields, asks the back end to
 * text a verification code, and fills in the area from a location fix or from a map pick. The
 * application's shared location client is set up, a broadcast receiver is registered and then the
 * client is started; the first location broadcast fills the area text and stops the client. A
 * valid form stores the phone number and password in the shared preferences and shows a popup,
 * which either opens the profile-details screen or just closes this one.
 */
package com.obverix.rantplus.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zaltavo.base.ADBaseActivity;
import com.zaltavo.utils.ADUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.commonutils.AlertUtil;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.BaiduLocationInfo;
import com.obverix.rantplus.widgets.PopRegistComplete;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements PopRegistComplete.onPopButtonClick {
    private LocationClient mLocationClient;
    private LocationClientOption.LocationMode mLocationMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private boolean isGetAddress = true;
    private BaiduLocationInfo mLocationInfo = null;
    private final int MSG_GETLOCATION = 1;
    /**
     * Turns the location broadcast into a BaiduLocationInfo by going through JSON, then calls
     * onRefresh. An empty JSON string is skipped, and bad JSON is only logged, so the area keeps
     * its old text.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(LocationApplication.ACTION_GETLOCATION_INGO)) {
                String content = BaiduLocationInfo.toJson((BDLocation) intent.getParcelableExtra(LocationApplication.MSG_LOCATION_INFO));
                if (!content.equals("")) {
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

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
        }
    }

    private EditText mEditAccount;
    private EditText mEditPwd;
    private EditText mEditPwdCfm;
    private EditText mEditName;
    private EditText mEditCheckingNo;
    private EditText mEditMobile;
    private Button mBtnGetCheck;
    private EditText mEditAddress;
    private TextView mEditArea;
    private ImageButton mBtnLocationHand;
    private Button mBtnConfirm;
    private ADBaseActivity.MyAsyncTask mCheckTask;

    public static int REQUEST_ADDRESS = 1;
    public static int REQUEST_REGIST = 4;

    private String checkNum;
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBtnLeft.setVisibility(View.VISIBLE);
        mTxtTitleContent.setText("用户注册");
        mEditAccount = (EditText) findViewById(R.id.edit_account);
        mEditAccount.setHint(ADUtils.makeHint("请输入用户名", getADDimen(R.dimen.edit_hint_text_size)));
        mEditPwd = (EditText) findViewById(R.id.edit_pwd);
        mEditPwd.setHint(ADUtils.makeHint("支持8-12位数字，大小写字母", getADDimen(R.dimen.edit_hint_text_size)));
        mEditPwdCfm = (EditText) findViewById(R.id.edit_pwd_confirm);
        mEditPwdCfm.setHint(ADUtils.makeHint("请确认密码", getADDimen(R.dimen.edit_hint_text_size)));
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(mClickListener);
        mEditName = (EditText) findViewById(R.id.edit_restaurant_name);
        mEditCheckingNo = (EditText) findViewById(R.id.edit_checkingcode);
        mEditCheckingNo.setHint(ADUtils.makeHint("验证码", getADDimen(R.dimen.edit_hint_text_size)));
        mBtnGetCheck = (Button) findViewById(R.id.btn_check);
        mBtnGetCheck.setOnClickListener(mClickListener);
        mEditMobile = (EditText) findViewById(R.id.edit_restaurant_mobile);
        mEditMobile.setHint(ADUtils.makeHint("手机号码", getADDimen(R.dimen.edit_hint_text_size)));
        mEditMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a length of exactly 11 characters turns on the code button. For example, 10
                // or 12 digits disable it and grey it out, so a code request is only sent for an
                // 11-character number.
                if (s.toString().length() == 11) {
                    mBtnGetCheck.setBackgroundColor(getResources().getColor(R.color.app_color_red));
                    mBtnGetCheck.setTextColor(getResources().getColor(R.color.ad_color_white));
                    mBtnGetCheck.setEnabled(true);
                } else {
                    mBtnGetCheck.setBackgroundColor(getResources().getColor(R.color.ad_color_white));
                    mBtnGetCheck.setEnabled(false);
                    mBtnGetCheck.setTextColor(getResources().getColor(R.color.ad_color_gray));
                }
            }
        });
        mEditArea = (TextView) findViewById(R.id.txt_restaurant_area);
        mEditAddress = (EditText) findViewById(R.id.edit_restaurant_addr);
        mBtnLocationHand = (ImageButton) findViewById(R.id.btn_location_hand);
        mBtnLocationHand.setOnClickListener(mClickListener);
        // The location client belongs to the application, so the options that InitLocation sets,
        // and the start and stop calls here, act on that shared instance.
        LocationApplication app = (LocationApplication) getApplication();
        mLocationClient = app.mLocationClient;

        mPopComplete = new PopRegistComplete(this, R.layout.registcomplete_panel, this);
        mPopComplete.setWidth(getADDimen(R.dimen.popup_dialog_width));
        mPopComplete.setHeight(getADDimen(R.dimen.popup_dialog_height));
        mPopComplete.setOutsideTouchable(false);
        mPopComplete.setBackgroundDrawable(getADDrawable(R.drawable.shape_edittext_radius_white_gray));
        mPopComplete.setButtonRes(1, R.drawable.app_btn_bg_green);
        mPopComplete.setButtonRes(2, R.drawable.app_btn_bg);
        mPopComplete.setBtn01Text("完善资料");
        mPopComplete.setBtn02Text("完成注册");
        // The options are set before the client starts, and the receiver is registered before it
        // starts too, so the first fix is not missed.
        InitLocation();
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationApplication.ACTION_GETLOCATION_INGO);
        registerReceiver(mReceiver, filter);
        mLocationClient.start();
    }

    @Override
    public void onPrepareData() {
        // A stored phone number, if there is one, fills the mobile field. This also fires the
        // watcher above, so the code button is enabled straight away for an 11-character number.
        String phone = getPhoneNumber();
        if (phone != null && !phone.equals("")) {
            mEditMobile.setText(phone);
        }
    }

    @Override
    public void onRefresh() {
        // The area text joins province, city, district and street with no separators. Stopping the
        // client here means only one fix is shown; mLocationInfo must be non-null by this point.
        mEditArea.setText(mLocationInfo.getProvince() + mLocationInfo.getCity() + mLocationInfo.getDistrict() + mLocationInfo.getStreet());
        mLocationClient.stop();
    }

    private void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(mLocationMode);
        option.setCoorType(MapLocationActivity.COORTYPE);
        int span = 1000;
        try {
            // The parse always succeeds, so the scan span is 2000 rather than the 1000 default.
            span = Integer.valueOf("2000");
        } catch (Exception e) {
        }
        option.setScanSpan(span);
        // An address lookup is needed, because onRefresh builds the area text from the province,
        // city, district and street fields.
        option.setIsNeedAddress(isGetAddress);
        mLocationClient.setLocOption(option);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm:
                    // The checks run in a fixed order: account, password length, match with the
                    // confirmation, letter/digit mix, phone, then code. The first one that fails
                    // shows a dialog and ends the handling.
                    if (mEditAccount.getText().toString().equals("")) {
                        createDialog("用户名不能为空!", RegistActivity.this);

                    } else {
                        String pwd = mEditPwd.getText().toString();
                        String pwdcfm = mEditPwdCfm.getText().toString();
                        // Both ends are inclusive: 5 characters are rejected, while 6 and 12 are
                        // accepted.
                        if (pwd.length() < 6 || pwd.length() > 12) {
                            createDialog("密码长度要求在6-12位,请重新设置!", RegistActivity.this);
                            return;
                        }
                        if (!pwd.equals(pwdcfm)) {
                            createDialog("您填写的密码前后不一致,请重新设置!", RegistActivity.this);
                            return;
                        }

                        //必须同时包含字母和数字
                        Pattern pattern = Pattern.compile("[0-9]*(([a-zA-Z]+[0-9]+)|([0-9]+[a-zA-Z]+))+[a-zA-Z]*");
                        Matcher match = pattern.matcher(pwd);
                        if (!match.matches()) {
                            createDialog("密码必须包含大小写字母及数字，请重新设置!", RegistActivity.this);
                            return;
                        }

                        phoneNumber = mEditMobile.getText().toString();
                        if (phoneNumber.equals("")) {
                            createDialog("请先填写手机号码", RegistActivity.this);
                        } else if (checkNum == null || checkNum.isEmpty() || !checkNum.equals(mEditCheckingNo.getText().toString())) {
                            // The code the back end sent to this phone (getCheckNum) must be typed in.
                            createDialog("验证码不正确,请重新输入!", RegistActivity.this);
                        } else {
                            // The phone number, not the account name, is saved as the profile name
                            // along with the password, and commit writes it at once.
                            SharedPreferences.Editor editor = mShareProfile.edit();
                            editor.putString("profilename", phoneNumber);
                            editor.putString("profilepwd", pwd);
                            editor.commit();
                            // The popup is anchored on the confirm button's parent view, which
                            // gives it a window to centre in.
                            mPopComplete.showAtLocation((View) mBtnConfirm.getParent(), Gravity.CENTER, 0, 0);
                        }
                    }
                    break;
                case R.id.btn_check:
                    getCheckNum();
                    break;
                case R.id.btn_location_hand:
                    Intent intent = new Intent(RegistActivity.this, MapLocationActivity.class);
                    // The picked address comes back through onActivityResult under
                    // REQUEST_ADDRESS.
                    startActivityForResult(intent, REQUEST_ADDRESS);
                    break;
                default:
                    break;
            }
        }

    };

    private PopRegistComplete mPopComplete;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The same request code can come back with two different results: a map pick, or the
        // security-settings result, which is passed up as REQUEST_REGIST before this screen
        // closes.
        if (requestCode == REQUEST_ADDRESS) {
            if (resultCode == MapLocationActivity.RESULT_ADDRESS) {
                String[] locationinfo = data.getStringArrayExtra("location");
                mLocationInfo = (BaiduLocationInfo) data.getSerializableExtra("address");
                // The coordinates array is read as latitude at index 0 and longitude at index 1,
                // and it is only used when it has at least two entries. A blank info object is
                // created if the "address" extra was missing.
                if (locationinfo != null && locationinfo.length > 1) {
                    if (mLocationInfo == null) {
                        mLocationInfo = new BaiduLocationInfo();
                    }
                    mLocationInfo.setLatitude(locationinfo[0]);
                    mLocationInfo.setLontitude(locationinfo[1]);
                }
                onRefresh();
            } else if (resultCode == SecuritySettingActivity.RESULT_CODE_SECURITY) {
                setResult(REQUEST_REGIST);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getCheckNum() {
        // Any earlier code request is cancelled first, so only the latest request's response can
        // set checkNum.
        cancelTask(mCheckTask);
        final String phoneString = mEditMobile.getText().toString();

        // The phone number is sent as a single "Phone" parameter to the PostMessage endpoint.
        String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/Restaurant/PostMessage");
        BasicNameValuePair pair = new BasicNameValuePair("Phone", phoneString);
        mCheckTask = new ADBaseActivity.MyAsyncTask(2, ReqUtil.makeUrlParams(pair)) {

            @Override
            protected void onSuccess(Map<?, ?> data) {
                try {
                    // The response's "data" value becomes the expected code. If the key is
                    // missing, toString throws; the exception is caught and a JSON-error toast is
                    // shown instead.
                    checkNum = data.get("data").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    AlertUtil.TostJsonErr(RegistActivity.this);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> data) {
                super.onFailure(data);
            }

            @Override
            protected void onTimeoutError() {
                AlertUtil.TostTimeOut(RegistActivity.this);
            }
        };
        mCheckTask.execute(new String[]{url});
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping here keeps the shared client from running in the background after a map pick.
        // The pending code request is cancelled too, so its callback cannot run against a hidden
        // screen.
        mLocationClient.stop();
        cancelTask(mCheckTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onButton01ClickListener() {
        mPopComplete.dismiss();

        // This screen is finished after the details screen starts, so Back does not return to the
        // sign-up form.
        startActivity(new Intent(this, RegistImproveActivity.class));
        finish();
    }

    @Override
    public void onButton02ClickListener() {
        mPopComplete.dismiss();
        // The registration was already saved when the popup opened, so closing this screen
        // finishes the sign-up.
        finish();
    }
}
