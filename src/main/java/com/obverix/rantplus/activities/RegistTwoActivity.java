/*
 * Runs the second registration step for a restaurant account. Province, city and district choices
 * come from a local SQLite database and cascade: a province selection reloads cities and then the
 * districts of the first city, and a city selection reloads districts. The detail address can be
 * typed, or filled from a location fix that arrives as a broadcast after the location button
 * starts the shared client. Confirming asks first, then validates the fields, serializes a
 * Restaurant with Gson and posts it in an async task; on success the user can open the login
 * screen with the entered credentials.
 */
package com.obverix.rantplus.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltavo.base.ADBaseActivity;
import com.zaltavo.widgets.ADCustomDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.base.BaseCommonAdapter;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.db.DBAssetsHelper;
import com.obverix.rantplus.models.BizData;
import com.obverix.rantplus.models.Restaurant;

import java.util.ArrayList;
import java.util.Map;

/**
 * Description:</br>
 * 注册第2步</br>
 * <br/>
 */
public class RegistTwoActivity extends BaseActivity{

    private EditText mEditUserName, mEditPwd,mEditCheckPwd,mEditRestName,mEditAddressDetail;//用户名，密码，校验密码，餐厅名，详细地址
    private Spinner mSpnProvince,mSpnCity,mSpnDist;//餐厅的省、市、区
    private Button mBtnConfirm;//确定按钮

    /**
     * Opened by getDB and closed in onDestroy; readProvince, readCity and readDist all query
     * through it, so it must be open before any of them runs.
     */
    private SQLiteDatabase mDatabase;
    private DBAssetsHelper mAssetsHelper;
    /**
     * 省、市、区的List
     */
    private ArrayList<DBAssetsHelper.PROVICEINFO> mProList = new ArrayList<>();
    /**
     * Cities of the selected province, refilled by readCity; readCity and readProvince also empty
     * mDistList so no districts from an earlier city remain.
     */
    private ArrayList<DBAssetsHelper.CITYINFO> mCityList = new ArrayList<>();
    /**
     * Districts of the selected city; when it is empty, getPostData sends an empty county instead
     * of indexing into it.
     */
    private ArrayList<DBAssetsHelper.DISTRICTINFO> mDistList = new ArrayList<>();

    private Restaurant mRestaurant;//注册信息实体

    /**
     * Each adapter's getItemView reads row names straight from the matching activity list by
     * position.
     */
    private ProAdapter mProAdapter;
    private CityAdapter mCityAdapter;
    private DistAdapter mDistAdapter;

    /**
     * Set by mProListener and mCityListener; mProId is the province id used in readCity's query,
     * mCityId the city id used in readDist's.
     */
    private String mProId,mCityId;//省、市的键值
    private Button obtainLocation;//获取位置按钮

    /**
     * Cancelled in onStop and again at the start of each postData call before a new task replaces
     * it.
     */
    private ADBaseActivity.MyAsyncTask mUploadTask;//上传任务

    private LocationClient locationClient;//百度位置提供类

    private SQLiteDatabase sqliteDB;

    /**
     * The receiver is registered with this filter in initEvent and unregistered in onDestroy.
     */
    private IntentFilter intentFilter;
    private BroadcastReceiver receiverAddress;//百度位置广播
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mBtnLeft and mTxtTitleContent come from BaseActivity's title bar.
        mBtnLeft.setVisibility(View.VISIBLE);
        mTxtTitleContent.setText("快速注册");

        // initView must run first because initEvent sets a click listener on obtainLocation.
        // initLocation sets up locationClient, which that click handler and the receiver both use.
        initView();
        initEvent();
        initLocation();

        // Prefills the username with the phone number passed from the previous step under
        // "telphone", the same extra getPostData sends as the contact phone.
        mEditUserName.setText(getIntent().getStringExtra("telphone"));

        // Adapters are created and attached before readProvince, which calls notifyDataSetChanged
        // on them and selects a spinner item.
        mProAdapter=new ProAdapter();
        mCityAdapter=new CityAdapter();
        mDistAdapter=new DistAdapter();

        mProAdapter.setDataSource(mProList);
        mCityAdapter.setDataSource(mCityList);
        mDistAdapter.setDataSource(mDistList);

        mSpnProvince.setAdapter(mProAdapter);
        mSpnCity.setAdapter(mCityAdapter);
        mSpnDist.setAdapter(mDistAdapter);

        mSpnProvince.setOnItemSelectedListener(mProListener);
        mSpnCity.setOnItemSelectedListener(mCityListener);
        mSpnDist.setOnItemSelectedListener(mDistListener);

        // getDB must come before readProvince, whose query uses mDatabase.
        getDB();
        readProvince();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any upload still pending is cancelled once the screen stops.
        cancelTask(mUploadTask);
    }

    private void initView(){
        mEditUserName=(EditText)findViewById(R.id.edt_username);
        mEditPwd=(EditText)findViewById(R.id.edt_pwd);
        mEditCheckPwd=(EditText)findViewById(R.id.edt_check_pwd);
        mEditRestName=(EditText)findViewById(R.id.edt_rest_name);

        mSpnProvince=(Spinner)findViewById(R.id.spinner_province);
        mSpnCity=(Spinner)findViewById(R.id.spinner_city);
        mSpnDist=(Spinner)findViewById(R.id.spinner_dist);

        mEditAddressDetail=(EditText)findViewById(R.id.edt_address_detail);

        mBtnConfirm=(Button)findViewById(R.id.btn_confirm);
        // Clicks are dispatched by view id inside mOnClickListener.
        mBtnConfirm.setOnClickListener(mOnClickListener);

        obtainLocation=(Button)findViewById(R.id.obtain_location);
    }

    private void initEvent(){
        intentFilter = new IntentFilter(LocationApplication.ACTION_GETLOCATION_INGO);
        receiverAddress = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without a location skips both branches but still hides the alert and
                // stops the client below.
                BDLocation location = intent.getParcelableExtra(LocationApplication.MSG_LOCATION_INFO);
                if (location != null) {
                    // A latitude or longitude of 0 or Double.MIN_VALUE is treated as a failed fix,
                    // and the permission hint is shown instead of an address.
                    if (location.getLatitude() == 0 || location.getLongitude() == 0 || location.getLongitude() == Double.MIN_VALUE
                            || location.getLatitude() == Double.MIN_VALUE) {
                        createCustomDialog("无法定位或定位权限未打开，请打开权限后重试");
                    } else {
                        // City, district, street and street number are joined with no separators,
                        // and the result replaces whatever the detail field held.
                        String addressS = location.getAddress().city + location.getAddress().district + location.getAddress().street + location.getAddress().streetNumber;
                        mEditAddressDetail.setText(addressS);
                    }
                }
                // Alert 1 is hidden and the client stopped on every broadcast, pairing with
                // start() and showAlert(1) in the button handler, so each click yields one fix.
                hideAlert(1);
                locationClient.stop();
            }
        };
        registerReceiver(receiverAddress, intentFilter);
        obtainLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the shared client and shows alert 1; the receiver above hides that alert
                // and stops the client.
                locationClient.start();
                showAlert(1);
            }
        });
    }

    private void initLocation() {
        // Uses the client held by the application object, so the options set here apply to that
        // shared instance.
        locationClient = ((LocationApplication) getApplication()).mLocationClient;
        LocationClientOption option = new LocationClientOption();
        option.setCoorType(MapLocationActivity.COORTYPE);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Address output is requested so the received BDLocation carries the city, district and
        // street read in the receiver.
        option.setIsNeedAddress(true);
        locationClient.setLocOption(option);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the setup from onCreate: the receiver registration, the location client and the
        // database opened by getDB.
        unregisterReceiver(receiverAddress);
        locationClient.stop();
        mDatabase.close();
    }

    /**
     * 判断注册信息是否填写正确
     * @return
     */
    private boolean doCheck(){
        String user=mEditUserName.getText().toString().trim();
        String pwd=mEditPwd.getText().toString().trim();
        String checkPwd=mEditCheckPwd.getText().toString().trim();
        String restName=mEditRestName.getText().toString().trim();
        boolean flag=false;
        if(user.isEmpty()){
            createCustomDialog("亲，用户名不能为空哦~");
        }else if(pwd.isEmpty()){
            createCustomDialog("亲，密码不能为空哦~");
        }else if(checkPwd.isEmpty()){
            createCustomDialog("亲，校验密码不能为空哦~");
        }else if(!pwd.equals(checkPwd)){
            createCustomDialog("亲，两次密码输入得不一样哦~");
        }else if(restName.isEmpty()){
            createCustomDialog("亲，餐厅名称不能为空哦~");
        }else{
            flag=true;
        }
        return flag;
    }

    /**
     * Rebuilds mRestaurant from the current field values; the trimmed restaurant name fills both
     * company name fields.
     */
    private void getPostData(){
        mRestaurant=new Restaurant();
        mRestaurant.setUserName(mEditUserName.getText().toString().trim());
        mRestaurant.setPassWord(mEditPwd.getText().toString().trim());
        mRestaurant.setCompanyName(mEditRestName.getText().toString().trim());
        mRestaurant.setCompanyName2CT(mEditRestName.getText().toString().trim());
        // Province and city are read by selected spinner position, so both lists need a selected
        // entry when this runs.
        mRestaurant.setProvince(mProList.get(mSpnProvince.getSelectedItemPosition()).getName());
        mRestaurant.setCity(mCityList.get(mSpnCity.getSelectedItemPosition()).getName());
        // If the district spinner has no selected item, as when the city has no districts, the
        // county is sent as an empty string.
        mRestaurant.setCounty(mSpnDist.getSelectedItem()!=null ? mDistList.get(mSpnDist.getSelectedItemPosition()).getName():"");
        mRestaurant.setAddress(mEditAddressDetail.getText().toString().trim());
        mRestaurant.setContactPhone(getIntent().getStringExtra("telphone").toString());
    }
    /**
     * POST数据到服务器
     */
    private void postData() {
        // Cancels any earlier upload before validating, so a second confirm replaces the first
        // request instead of running beside it.
        cancelTask(mUploadTask);

        if (!doCheck()) {
            return;
        }

        getPostData();

        // The endpoint is built from Config.IP_ADDRESS and passed to execute below as the task's
        // only argument.
        String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/Restaurant/Restaurant_enroll?");
        // The request body is mRestaurant serialized to JSON by Gson.
        mUploadTask = new ADBaseActivity.MyAsyncTask(3, new Gson().toJson(mRestaurant),
                1) {

            @Override
            protected void onSuccess(Map<?, ?> m) {
                m.get("data").toString();
                // The login screen opens only after the user confirms this dialog. The username
                // and password extras are read from the fields at that moment.
                createCustomDialog("注册成功，请点击确定键到登陆页面进行登陆", "确定", new ADCustomDialog.onPositiveAction() {
                    @Override
                    public void onADDlgPositiveClick() {
                        Intent mIntent=new Intent(RegistTwoActivity.this,LoginActivity.class);
                        mIntent.putExtra("username",mEditUserName.getText().toString().trim());
                        mIntent.putExtra("pwd",mEditPwd.getText().toString().trim());
                        startActivity(mIntent);
                    }
                },null,null);
            }

            @Override
            protected void onFailure(Map<?, ?> m) {// 错误提示
                String res = m.get("data").toString();

                // When the error data mentions BizData, it is parsed into a BizData and its
                // business message is shown. Otherwise the response's msg is shown, and any
                // message containing "已被他人占用" is replaced by a hint covering both the username and
                // the restaurant name.
                if (res.contains("BizData")) {
                    BizData bizData = new Gson().fromJson(m.get("data").toString(),
                            BizData.class);
                    createCustomDialog(bizData.getBizMsg());
                } else {
                    String msg = m.get("msg").toString();
                    if(msg.contains("已被他人占用")){
                        createCustomDialog("用户名或餐厅名称已经被人占用，请更换");
                    }else{
                        createCustomDialog(msg);
                    }
                }
            }

            @Override
            protected void onTimeoutError() {
                // 超时错
                super.onTimeoutError();
            }
        };
        mUploadTask.execute(new String[] { url });
    }

    private void getDB(){
        mDatabase=new DBAssetsHelper(this).openDatabase(this);
    }
    /**
     * Clears all three lists, so no stale cities or districts outlive the province list. Each
     * row's id and name columns are copied into a PROVICEINFO, and the cursor is closed after the
     * loop.
     */
    private void readProvince(){
        Cursor cursor=mDatabase.rawQuery("select * from PROVICEINFO", null);
        mProList.clear();
        mCityList.clear();
        mDistList.clear();
        while(cursor.moveToNext()){
            DBAssetsHelper.PROVICEINFO pro=new DBAssetsHelper.PROVICEINFO();
            pro.setId(cursor.getString(cursor.getColumnIndex("id")));
            pro.setName(cursor.getString(cursor.getColumnIndex("name")));

            mProList.add(pro);
        }
        mProAdapter.notifyDataSetChanged();
        // Selects the first province; loading its cities and districts is left to mProListener.
        mSpnProvince.setSelection(0,true);
        cursor.close();
    }

    /**
     * Loads the cities whose provinceid equals the given id through a bound parameter. Districts
     * are emptied and both adapters notified, because the old districts belong to a city that is
     * gone; the caller loads the new districts.
     */
    private void readCity(String id){
        Cursor cursor=mDatabase.rawQuery("select * from CITYINFO where provinceid=?", new String[]{id});
        mCityList.clear();
        mDistList.clear();
        while(cursor.moveToNext()){
            DBAssetsHelper.CITYINFO city=new DBAssetsHelper.CITYINFO();
            city.setId(cursor.getString(cursor.getColumnIndex("id")));
            city.setName(cursor.getString(cursor.getColumnIndex("name")));

            mCityList.add(city);
        }
        mCityAdapter.notifyDataSetChanged();
        mDistAdapter.notifyDataSetChanged();
        mSpnCity.setSelection(0,true);
        cursor.close();
    }

    /**
     * Replaces the district list with rows whose cityid matches, then selects the first district;
     * an empty result leaves the spinner with nothing selected.
     */
    private void readDist(String id){
        Cursor cursor=mDatabase.rawQuery("select * from DISTRICTINFO where cityid=?", new String[]{id});
        mDistList.clear();
        while(cursor.moveToNext()){
            DBAssetsHelper.DISTRICTINFO dist=new DBAssetsHelper.DISTRICTINFO();
            dist.setId(cursor.getString(cursor.getColumnIndex("id")));
            dist.setName(cursor.getString(cursor.getColumnIndex("name")));

            mDistList.add(dist);
        }
        mDistAdapter.notifyDataSetChanged();
        mSpnDist.setSelection(0,true);
        cursor.close();
    }


    /**
     * Only btn_confirm is handled. It opens a confirmation dialog whose positive action runs
     * postData, while cancel does nothing.
     */
    View.OnClickListener mOnClickListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_confirm:
                    createCustomDialog("是否确定提交餐厅注册信息", "确定", new ADCustomDialog.onPositiveAction() {
                        @Override
                        public void onADDlgPositiveClick() {
                            postData();
                        }
                    }, "取消", new ADCustomDialog.onNegativeAction() {
                        @Override
                        public void onADDlgNegativeClick() {

                        }
                    });
                    break;

                default:
                    break;
            }
        }
    };

    AdapterView.OnItemSelectedListener mProListener=new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // Records the province id and loads its cities, then loads districts for the first
            // city right away rather than waiting for the city spinner. mCityList.get(0) needs the
            // province to have at least one city.
            mProId=mProList.get(position).getId();
            //根据省ID读取city
            readCity(mProId);
            //根据city的第一项ID读取上面对应的区县
            readDist(mCityList.get(0).getId());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    AdapterView.OnItemSelectedListener mCityListener=new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // Stores the chosen city's id and reloads its districts.
            mCityId=mCityList.get(position).getId();
            //根据city的ID读取上面对应的区县
            readDist(mCityId);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * No district state is tracked here; getPostData reads the district spinner's selection
     * directly.
     */
    AdapterView.OnItemSelectedListener mDistListener=new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Inflates a new row on every call without reusing contentView and shows the province name at
     * that position.
     */
    class ProAdapter extends BaseCommonAdapter{

        @Override
        protected View getItemView(int position, View contentView, ViewGroup parent) {
            contentView = mLayoutInflater.inflate(
                    R.layout.linear_common_spinner_child, null);
            TextView txtItem = (TextView) contentView.findViewById(R.id.txt_item);
            txtItem.setText(mProList.get(position).getName());
            return contentView;
        }

    }

    /**
     * Same row layout as ProAdapter, showing names from mCityList.
     */
    class CityAdapter extends BaseCommonAdapter{

        @Override
        protected View getItemView(int position, View contentView, ViewGroup parent) {
            contentView = mLayoutInflater.inflate(
                    R.layout.linear_common_spinner_child, null);
            TextView txtItem = (TextView) contentView.findViewById(R.id.txt_item);
            txtItem.setText(mCityList.get(position).getName());
            return contentView;
        }

    }

    /**
     * Same row layout as ProAdapter, showing names from mDistList.
     */
    class DistAdapter extends BaseCommonAdapter{

        @Override
        protected View getItemView(int position, View contentView, ViewGroup parent) {
            contentView = mLayoutInflater.inflate(
                    R.layout.linear_common_spinner_child, null);
            TextView txtItem = (TextView) contentView.findViewById(R.id.txt_item);
            txtItem.setText(mDistList.get(position).getName());
            return contentView;
        }

    }
}
