/*
 * Shows a splash image that fades in over 1.5 s and, once storage and phone-state permissions are
 * granted, checks a bundled district database and logs in automatically with the name and password
 * saved in preferences. Two flags, isAniCompleted and isLoginCompleted, settle the race between
 * the fade and the login: whichever of onAnimationEnd or a successful login finishes second opens
 * the home screen. The login response is written into static Config fields, which also choose the
 * home screen. Any refusal, parse error, failure, timeout or network error sends the user to
 * LoginActivity, except one refusal code that opens ResetPasswordActivity. In debug builds
 * onCreate also picks the server address from preferences.
 */
package com.obverix.rantplus.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zaltavo.base.ADBaseActivity;
import com.zaltavo.cache.ADCacheStorage;
import com.zaltavo.hyb_plugin.ADPluginConfig;
import com.zaltavo.permission.ADPermissionsManager;
import com.zaltavo.permission.ADPermissionsResultAction;
import com.zaltavo.utils.ADDebugger;
import com.zaltavo.utils.ADUtils;
import com.google.gson.Gson;
import com.obverix.rantplus.activities.cloud.CloudMallTabActivity;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.db.DBAssetsHelper;
import com.obverix.rantplus.models.LoginModel;
import com.obverix.rantplus.models.Restaurant;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 功能：启动载入页面
 */

public class FlashActivity extends ADBaseActivity implements Animation.AnimationListener {

    /**
     * The login request in flight. It is cancelled before doLogin starts a new one and again in
     * onDestroy.
     */
    private MyAsyncTask doLoginTask;
    /**
     * Only onAnimationEnd sets this, and only a login answer without a BizCode sets
     * isLoginCompleted. The home screen opens only when both are true, checked by whichever event
     * comes second.
     */
    private boolean isAniCompleted;
    private boolean isLoginCompleted;

    private Animation mAniAlphaIn;
    private ImageView mImgAdv;
    private SharedPreferences mShareProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // super.onCreate installs the layout, since findViewById below works without a
        // setContentView here. Android only accepts a window feature request before content is
        // added, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        //解析缓存文件
        ADCacheStorage.restoreCache(Config.FILE_CACHE);

        // This is a static field, so it holds for the whole process and not just this screen.
        ADPluginConfig.PLUGIN_PACKAGE = "com.obverix.web.rantplus.plugin";

        // This file holds the saved login ("profilename", "profilepwd") and, for debug builds, the
        // "ip_url" server override.
        mShareProfile = getSharedPreferences("share_obverix", MODE_PRIVATE);

        mImgAdv = (ImageView) findViewById(R.id.img_advertisement);
        mImgAdv.setImageResource(R.drawable.flash_adv);

        //透明度渐变动画
        mAniAlphaIn = new AlphaAnimation(0.0f, 1.0f);
        // onAnimationEnd fires only after these 1500 ms, so the home screen never opens sooner,
        // even when the login answers first.
        mAniAlphaIn.setDuration(1500);
        mAniAlphaIn.setAnimationListener(this);
        mImgAdv.startAnimation(mAniAlphaIn);

        // If no ip_url was saved, the lookup returns its default and the test host is used.
        // followIpAddress is called after IP_ADDRESS is set, in both branches.
        if (Config.isDebug) {
            String savedUrl = mShareProfile.getString("ip_url", "");
            if (!savedUrl.equals(""))
                Config.IP_ADDRESS = savedUrl;
            else
                Config.IP_ADDRESS = "https://apitest.app.example";
            Config.followIpAddress();
        }

    }

    @Override
    public void onPrepareData() {

        //读取登陆信息
        final String name = mShareProfile.getString("profilename", "");
        final String pwd = mShareProfile.getString("profilepwd", "");


        // The login only starts from onGranted. On denial only a toast appears, so
        // isLoginCompleted stays false and onAnimationEnd does not leave the splash.
        ADPermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(
                this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"},
                new ADPermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        // checkDB runs to the end before doLogin builds the request, so any
                        // database files are already gone by the time the login starts.
                        checkDB("2878");
                        doLogin(name, pwd);
                    }

                    @Override
                    public void onDenied(String permission) {
                        ADToastS("您尚未打开相关权限!");
                    }
                });

    }

    /** 检测数据库是否有这个id，没有则删除本地数据库文件
     * @param id
     */
    private void checkDB(String id) {
        // The database is opened through DBAssetsHelper, and DISTRICTINFO is queried for the given
        // id. The cursor is closed in both branches before the database is closed.
        DBAssetsHelper dbHelper = new DBAssetsHelper(FlashActivity.this);
        SQLiteDatabase mDatabase = dbHelper.openDatabase(FlashActivity.this);

        //区域数据
        Cursor cursor = mDatabase.rawQuery("select * from DISTRICTINFO where id=?", new String[]{id});
        // A count of zero means the id has no row. In that case every file in the external
        // rantplusdatabase folder is deleted.
        if(cursor.getCount() == 0) {
            cursor.close();
            deleteFilesByDirectory(new File(Environment
                    .getExternalStorageDirectory().getAbsolutePath()
                    + "/data/data/rantplusdatabase"));
        } else {
            cursor.close();
        }
        mDatabase.close();
    }

    /** 执行文件删除 */
    private static void deleteFilesByDirectory(File directory) {
        // A null, missing or non-directory path does nothing. Only direct children are deleted,
        // and the result of each delete is ignored.
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }

    public void doLogin(final String name, final String pwd) {

        // A new login replaces any earlier one, so two answers cannot both navigate.
        cancelTask(doLoginTask);

        //组装请求地址
        String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/User/Login");

        // The model is serialized with Gson as the request body. It carries the credentials, the
        // app version code and the JPush registration id.
        LoginModel lm = new LoginModel();
        lm.setIdentifier(name);
        lm.setPWD(pwd);
        lm.setCurrentAppVersion(ADUtils.getVersionCode(this));
        lm.setPushMsgId(JPushInterface.getRegistrationID(this));
        doLoginTask = new MyAsyncTask(3,
                new Gson().toJson(lm), 2) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                try {
                    // The push alias is built by lowercasing the name and replacing each
                    // ALIAS_SPECIAL_STRINGS entry with "_". Debug builds add "_test". For example,
                    // "Shop.A" gives "shop_a", or "shop_a_test" in debug, provided "." is in that
                    // list.
                    String alias = name.toLowerCase();
                    for (String exp : LoginActivity.ALIAS_SPECIAL_STRINGS) {
                        alias = alias.replace(exp, "_");
                    }
                    if (Config.isDebug) {
                        alias += "_test";
                    }
                    ADDebugger.LogDeb("替换后的别名为：" + alias);
                    JPushInterface.setAlias(FlashActivity.this,
                            alias, new TagAliasCallback() {
                                @Override
                                public void gotResult(int i, String s, Set<String> set) {
                                    ADDebugger.LogDeb("setAlias done");
                                }
                            });
                }catch (NullPointerException e){
                    e.printStackTrace();
                }

                try {
                    // contains checks the whole serialized object, so the text "BizCode" appearing
                    // anywhere, key or value, is treated as a refusal.
                    JSONObject jObject = new JSONObject(map.get("data").toString());
                    if (jObject.toString().contains("BizCode")) {
                        // Only this code goes to ResetPasswordActivity. It passes the credentials
                        // plus a type of "flashactivity", the lowercased simple class name.
                        if (jObject.getString("BizCode") != null && jObject.getString("BizCode").equals("10007")) {
                            Intent mIntent = new Intent(FlashActivity.this, ResetPasswordActivity.class);
                            mIntent.putExtra("name", name);
                            mIntent.putExtra("pwd", pwd);
                            mIntent.putExtra("type", FlashActivity.class.getSimpleName().toLowerCase());
                            startActivity(mIntent);
                            finish();
                        } else {
                            // Any other refusal: the user logs in by hand.
                            ADToastS(jObject.optString("BizMsg"));
                            startActivity(new Intent(FlashActivity.this, LoginActivity.class));
                            finish();
                        }
                    } else {
                        // getString, getBoolean and getInt throw if a key is missing. The catch
                        // below then shows "登陆失败!" and opens LoginActivity, and Config may be left
                        // partly filled.
                        Config.USER_TOKEN = jObject.getString("UserToken");
                        Config.IsPlanEnabled = jObject.getBoolean("IsPlanEnabled");
                        Config.IsRouteEnabled = jObject.getBoolean("IsRouteEnabled");
                        Config.LATESTAPPVERSION = jObject.getInt("LatestAppVersion");
                        Config.isIsForceUpdate = jObject.getBoolean("IsForceUpdate");
                        Config.DOWNLOAD_REST_APP_ADDRESS = jObject.getString("ApkUrl_Rest");
                        Config.DOWNLOAD_DRIVER_APP_ADDRESS = jObject.getString("ApkUrl_Driver");
                        Config.IsOpenEnterprise = jObject.getBoolean("IsOpenEnterprise");
                        Config.ShopName = jObject.getString("ShopName");
                        Config.IsOpenPlatformMall = jObject.getBoolean("IsOpenPlatformMall");
                        ADDebugger.LogDeb("version--" + Config.LATESTAPPVERSION);
                        Config.RESTAURANT = new Gson().fromJson(jObject.getString("Restaurant"), Restaurant.class);

                        // This is set only after every Config field is stored, so onAnimationEnd
                        // always reads a complete login.
                        isLoginCompleted = true;

                        if (isAniCompleted) {
                            Config.isJustHaveLook = false;
                            MainActivity.ISLOGIN = true;
                            // The mall screen takes priority over the enterprise screen, which
                            // takes priority over MainActivity. When both flags are true,
                            // CloudMallTabActivity opens. This choice is repeated in
                            // onAnimationEnd, so the two copies must stay the same.
                            if (Config.IsOpenPlatformMall) {
                                startActivity(new Intent(FlashActivity.this, CloudMallTabActivity.class));
                            } else if (Config.IsOpenEnterprise) {
                                    startActivity(new Intent(FlashActivity.this, MainTabActivity.class));
                            } else {
                                startActivity(new Intent(FlashActivity.this, MainActivity.class));
                            }
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ADToastS("登陆失败!");
                    startActivity(new Intent(FlashActivity.this, LoginActivity.class));
                    finish();

                }

            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                // A server-reported failure goes to the login screen without a message, unlike a
                // timeout.
                startActivity(new Intent(FlashActivity.this, LoginActivity.class));
                finish();
            }

            @Override
            protected void onTimeoutError() {
                ADToastL(getADString(R.string.msg_network_timeout));
                startActivity(new Intent(FlashActivity.this, LoginActivity.class));
                finish();
            }

            @Override
            protected void onNetworkError() {
                // The base class handles the error first, and only then does the login screen
                // open.
                super.onNetworkError();
                startActivity(new Intent(FlashActivity.this, LoginActivity.class));
                finish();
            }
        };

        doLoginTask.execute(url);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // This mirrors the check in onSuccess. If the login already finished, navigation happens
        // here; otherwise onSuccess does it later.
        isAniCompleted = true;

        if (isLoginCompleted) {
            Config.isJustHaveLook = false;
            MainActivity.ISLOGIN = true;
            if (Config.IsOpenPlatformMall) {
                startActivity(new Intent(FlashActivity.this, CloudMallTabActivity.class));
            } else if (Config.IsOpenEnterprise) {
                    startActivity(new Intent(FlashActivity.this, MainTabActivity.class));
            } else {
                startActivity(new Intent(FlashActivity.this, MainActivity.class));
            }
            finish();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    // The login runs on while the screen is away, so coming back goes on with its answer.
    @Override
    public void onDestroy() {
        super.onDestroy();
        // doLoginTask is still null if permissions were never granted, because only doLogin
        // assigns it.
        cancelTask(doLoginTask);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results are handed to ADPermissionsManager so that it can reach the
        // ADPermissionsResultAction passed in onPrepareData.
        ADPermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
