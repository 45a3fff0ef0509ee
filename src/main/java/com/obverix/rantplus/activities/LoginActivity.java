/*
 * Runs the sign-in screen. It fills the name and password fields from saved login info or intent
 * extras, then posts either the typed credentials or an empty demo login as JSON to the server
 * through MyAsyncTask. A successful reply is unpacked into static Config fields and
 * MainActivity.ISLOGIN, which other screens read. The user is then sent to the mall tab, the
 * enterprise tab or the main screen, depending on two flags in the reply. A real login also
 * registers a push alias made from the user name, while the demo login may instead forward a push
 * message from the launching intent to doJPush. onPrepareData uses the views that onCreate looks
 * up, and onStop cancels whichever request is running.
 */
package com.obverix.rantplus.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zaltavo.utils.ADDebugger;
import com.zaltavo.utils.ADImageLoader;
import com.zaltavo.utils.ADUtils;
import com.zaltavo.widgets.ADRoundImageView;
import com.google.gson.Gson;
import com.obverix.rantplus.activities.cloud.CloudMallIndexActivity;
import com.obverix.rantplus.activities.cloud.CloudMallTabActivity;
import com.obverix.rantplus.activities.cloud.CloudOrderActivity;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.commonutils.IsChineseOrNot;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.LoginModel;
import com.obverix.rantplus.models.Restaurant;
import com.obverix.rantplus.receiver.MyReceiver;
import com.obverix.web.WebDetailActivity;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    // 别名中需替换为下划线的字符
    public static String ALIAS_SPECIAL_STRINGS[] = {"'", "<", ">", "%", "'delete", "''", ",",
            "\"", ".", "=", "-", ";", "[", "]", "&",
            "#", "/", "-", "|", "?", " ", "@", "（", "）", "~",
            "!", "$", "^", "*", "《", "》", "？", "。", "，", "——"};
    private EditText mEditName, mEditPwd;
    private ADRoundImageView mLoginIcon;
    private Button mBtnLogin, mBtnLook;
    /**
     * Overwritten in onCreate by the "autologin" extra, which is null when the extra is absent;
     * onPrepareData therefore checks for null before comparing it with "1".
     */
    private String isAutoLogin = "0";
    /**
     * Built once in onCreate and read only by doLogin, which sends it to the server as EndInfo.
     */
    private String mDeviceInfo = "";
    private TextView mTxtRegist;
    private ImageButton mBtnDebug;
    /**
     * Both task fields are kept so that onStop can cancel them; each stays null until its button
     * is first pressed.
     */
    private MyAsyncTask doLoginTask;
    private MyAsyncTask mLookTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The device summary below appends to mDeviceInfo and prints the screen height before the
        // width. It uses the screen size fields and the IMEI helper supplied outside this class.
        super.onCreate(savedInstanceState);
        // 设备信息
        mDeviceInfo = mDeviceInfo + "生产商:" + Build.MANUFACTURER + " 机型:"
                + Build.MODEL + " 系统版本:" + android.os.Build.VERSION.SDK_INT
                + " IMEI:" + ADUtils.getIMEI(this)
                + " 运行内存(参考):" + ADUtils.getRamMemory(this)
                + " 分辨率:" + mScreenHeight + "x" + mScreenWidth;
        // 初始化数据
        mLoginIcon = (ADRoundImageView) findViewById(R.id.img_login_profile);
        mEditName = (EditText) findViewById(R.id.edit_login_name);
        mEditPwd = (EditText) findViewById(R.id.edit_login_pwd);
        mTxtRegist = (TextView) findViewById(R.id.txt_regist);
        mTxtRegist.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTxtRegist.setOnClickListener(this);
        mBtnLogin = (Button) findViewById(R.id.btn_login_confirm);
        mBtnDebug = (ImageButton) findViewById(R.id.btn_debug);
        mBtnDebug.setOnClickListener(this);
        mBtnLook = (Button) findViewById(R.id.btn_customer);
        mBtnLook.setOnClickListener(this);
        // 初始化监听
        mBtnLogin.setOnClickListener(this);
        // getStringExtra yields null when the launching intent carries no "autologin" value.
        isAutoLogin = getIntent().getStringExtra("autologin");
        // 是否是debug 模式
        if (Config.isDebug) {
            // In debug builds, a server address saved under "ip_url" replaces Config.IP_ADDRESS.
            // An empty saved value counts as none, and the built-in test host is used instead.
            String savedUrl = mShareProfile.getString("ip_url", "");
            if (!savedUrl.equals("")) {
                Config.IP_ADDRESS = savedUrl;
            } else {
                Config.IP_ADDRESS = "https://apitest.example";
            }
            // followIpAddress is called only after IP_ADDRESS has been settled in one of the two
            // branches.
            Config.followIpAddress();
            // The debug button is shown only in debug builds; its click opens DebugCfgActivity.
            mBtnDebug.setVisibility(View.VISIBLE);
        } else {
            mBtnDebug.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPrepareData() {
        // 读取保存的登录信息
        String[] logininfo = getLoginInfo();
        // getLoginInfo returns an array: index 0 is the user name, 1 is the password and 2 is the
        // cache file name for the profile picture.
        mEditName.setText(logininfo[0]);
        mEditPwd.setText(logininfo[1]);
        // 加载头像
        Drawable icon = new ADImageLoader(this).getImage(
                new ADImageLoader.ImageLoaderCallBack() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable) {
                        if (imageDrawable != null) {
                            mLoginIcon.setImageDrawable(imageDrawable);
                        } else {
                            mLoginIcon.setImageResource(R.drawable.ic_profile_default);
                        }
                    }
                },
                getPicUrl(),
                // 图片本地缓存文件名
                logininfo[2]);
        // getImage may return a drawable at once, which is shown here; the callback above handles
        // a later load. Both paths show the default picture when no image is available.
        if (icon != null) {
            mLoginIcon.setImageDrawable(icon);
        } else {
            mLoginIcon.setImageResource(R.drawable.ic_profile_default);
        }
        // 是否自动登录
        if (isAutoLogin != null && isAutoLogin.equals("1")) {
            this.startActivity(new Intent(this, ProfileActivity.class));
            this.finish();
        }
        // 传递参数 填入用户名和密码
        if (getIntent() != null && getIntent().getStringExtra("username") != null
                && getIntent().getStringExtra("pwd") != null
                && !getIntent().getStringExtra("username").isEmpty()
                && !getIntent().getStringExtra("pwd").isEmpty()) {
            mEditName.setText(getIntent().getStringExtra("username"));
            mEditPwd.setText(getIntent().getStringExtra("pwd"));
        }
    }

    @Override
    protected void onStop() {
        // Cancels both request tasks when the screen stops; either may still be null if its button
        // was never used.
        super.onStop();
        // 取消请求任务
        cancelTask(mLookTask);
        cancelTask(doLoginTask);
    }

    /**
     * 实际的登录过程
     *
     * @param name 用户名
     * @param pwd  密码
     * @return 始终为 null
     */
    public Boolean doLogin(final String name, final String pwd) {
        // 定义请求地址
        String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/User/Login");
        // The request body is this LoginModel, serialized by Gson. It carries the name, password,
        // app version code, the JPush registration ID and the device summary.
        LoginModel lm = new LoginModel();
        // 用户名
        lm.setIdentifier(name);
        // 密码
        lm.setPWD(pwd);
        // 获取当前应用版本
        lm.setCurrentAppVersion(ADUtils.getVersionCode(this));
        // Pushid
        lm.setPushMsgId(JPushInterface.getRegistrationID(LoginActivity.this));
        lm.setEndInfo(mDeviceInfo);
        // 开始提交数据
        doLoginTask = new MyAsyncTask(3, new Gson().toJson(lm), 1) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                // 别名中的敏感字符串替换为下划线
                try {
                    // 别名统一转为小写
                    String alias = name.toLowerCase();
                    // The alias is lowercased first and then each listed string is replaced with
                    // "_" in array order. For example, "Shop.A@1" becomes "shop.a@1" and then
                    // "shop_a_1". The alias is set before the reply is examined, so a refused
                    // login still registers it.
                    for (String c : ALIAS_SPECIAL_STRINGS) {
                        alias = alias.replace(c, "_");
                    }
                    // 是否是调试模式
                    if (Config.isDebug) {
                        // In debug builds "_test" is appended, so the example above becomes
                        // "shop_a_1_test".
                        alias = alias + "_test";
                    }
                    ADDebugger.LogDeb("替换后的别名为：" + alias);
                    // jpush 使用Alias 别名修改
                    JPushInterface.setAlias(LoginActivity.this, alias, new TagAliasCallback() {
                        @Override
                        public void gotResult(int i, String s, Set<String> set) {
                            ADDebugger.LogDeb("setAlias done");
                        }
                    });
                }catch (NullPointerException e){
                    // A NullPointerException here is only logged, so parsing of the reply below
                    // still runs.
                    e.printStackTrace();
                }
                try {
                    // 获取返回的数据
                    // 定义JSONObject
                    JSONObject jObject = new JSONObject(
                            map.get("data").toString());
                    // ReSet Password 密码重置
                    if (jObject.toString().contains("BizCode")) {
                        // The check above searches the whole serialized reply for the text
                        // BizCode. A code of "10007" opens ResetPasswordActivity instead of
                        // showing BizMsg.
                        if (jObject.getString("BizCode") != null
                                && jObject.getString("BizCode").equals(
                                "10007")) {
                            Intent mIntent = new Intent(LoginActivity.this,
                                    ResetPasswordActivity.class);
                            mIntent.putExtra("name", name);
                            mIntent.putExtra("pwd", pwd);
                            // The type extra is the lowercased simple class name, "loginactivity".
                            mIntent.putExtra("type", LoginActivity.class
                                    .getSimpleName().toLowerCase());
                            // Uses request code 0; the new password comes back through
                            // onActivityResult, which logs in again.
                            startActivityForResult(mIntent, 0);
                        } else {
                            // Any other refusal shows its message.
                            ADToastS(jObject.optString("BizMsg"));
                        }
                    } else {
                        // 获取参数 USER_TOKEN
                        Config.USER_TOKEN = jObject.getString("UserToken");
                        // 获取参数 IsPlanEnabled
                        Config.IsPlanEnabled = jObject
                                .getBoolean("IsPlanEnabled");
                        // 获取参数 IsRouteEnabled
                        Config.IsRouteEnabled = jObject
                                .getBoolean("IsRouteEnabled");
                        // 获取参数 LatestAppVersion
                        Config.LATESTAPPVERSION = jObject
                                .getInt("LatestAppVersion");
                        // 获取参数 IsForceUpdate
                        Config.isIsForceUpdate = jObject
                                .getBoolean("IsForceUpdate");
                        // 获取参数 Restaurant
                        Config.RESTAURANT = new Gson().fromJson(jObject
                                .getString("Restaurant"), Restaurant.class);
                        // 获取餐厅端下载地址
                        Config.DOWNLOAD_REST_APP_ADDRESS = jObject.getString("ApkUrl_Rest");
                        // 获取司机端下载地址
                        Config.DOWNLOAD_DRIVER_APP_ADDRESS = jObject.getString("ApkUrl_Driver");
                        // getBoolean and getString throw when a key is missing, which ends in the
                        // "登录失败!" toast. Config fields assigned before the missing key keep their
                        // new values.
                        Config.IsOpenEnterprise = jObject.getBoolean("IsOpenEnterprise");
                        Config.ShopName = jObject.getString("ShopName");
                        Config.IsOpenPlatformMall = jObject.getBoolean("IsOpenPlatformMall");
                        // 更换用户时重置状态
                        if (!mShareProfile.getString("profilename", "").equals(
                                name)) {
                            SharedPreferences.Editor mEditor = mShareProfile
                                    .edit();
                            mEditor.putString("profileconfirm", "0");
                            mEditor.putString("profileinventory", "0");
                            mEditor.commit();
                        }
                        // 记录UserName And UserPWD
                        SharedPreferences.Editor editor = mShareProfile.edit();
                        // The name and plain password are saved only after every required reply
                        // field has parsed.
                        editor.putString("profilename", name);
                        editor.putString("profilepwd", pwd);
                        // 保存图片状态
                        editor.putString("Oid", Config.RESTAURANT.getPhotoUrl());
                        // commit() writes synchronously, so the saved values exist before the next
                        // screen starts.
                        editor.commit();
                        // 是否是自己登录
                        Config.isJustHaveLook = false;
                        // 标记为已登录
                        MainActivity.ISLOGIN = true;
                        // 是否开启平台商城
                        if (Config.IsOpenPlatformMall) {
                            // 开启平台商城,跳入商城界面
                            startActivity(new Intent(LoginActivity.this, com.obverix.rantplus.activities.cloud.CloudMallTabActivity.class));
                        } else if (Config.IsOpenEnterprise) {
                            // 开启企业模块,跳入新版界面
                            startActivity(new Intent(LoginActivity.this, MainTabActivity.class));
                        } else {
                            // 跳转到主界面
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        }
                        // 显示提示信息
                        ADToastS("登录成功!");
                        // The target screen is chosen above with the mall taking priority: when
                        // both IsOpenPlatformMall and IsOpenEnterprise are true,
                        // CloudMallTabActivity opens.
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 显示提示
                    ADToastS("登录失败!");
                }
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                // Failure handling is left entirely to MyAsyncTask's own onFailure.
                super.onFailure(map);
            }

            @Override
            protected void onTimeoutError() {
                // A timeout shows a long toast with the network timeout message.
                ADToastL(getADString(R.string.msg_network_timeout));
            }
        };
        // 提交数据
        doLoginTask.execute(url);
        return null;
    }

    /**
     * 直接试用
     */
    private void haveLook() {
        // 定义请求地址
        String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/User/AppDemoLogin");
        // The demo request sends an empty identifier and password with the app version only. It
        // sets no push ID or device summary, registers no alias and saves no credentials.
        LoginModel lm = new LoginModel();
        // 用户名
        lm.setIdentifier("");
        // 密码
        lm.setPWD("");
        // 获取当前应用版本
        lm.setCurrentAppVersion(ADUtils.getVersionCode(this));
        // Uses the same reply shape as doLogin, but a BizCode reply is not treated specially; a
        // missing required key lands in the catch below.
        mLookTask = new MyAsyncTask(3, new Gson().toJson(lm), 1) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                try {
                    // 获取返回的数据
                    // 定义JSONObject
                    JSONObject jObject = new JSONObject(
                            map.get("data").toString());
                    // 获取参数 USER_TOKEN
                    Config.USER_TOKEN = jObject.getString("UserToken");
                    // 获取参数 IsPlanEnabled
                    Config.IsPlanEnabled = jObject
                            .getBoolean("IsPlanEnabled");
                    // 获取参数 IsRouteEnabled
                    Config.IsRouteEnabled = jObject
                            .getBoolean("IsRouteEnabled");
                    // 获取参数 LatestAppVersion
                    Config.LATESTAPPVERSION = jObject
                            .getInt("LatestAppVersion");
                    // 获取参数 IsForceUpdate
                    Config.isIsForceUpdate = jObject
                            .getBoolean("IsForceUpdate");
                    // ShopName and the fields above are required here, just as in doLogin.
                    Config.ShopName = jObject.getString("ShopName");
                    // The demo account's own modes, not those of an earlier login
                    Config.IsOpenEnterprise = jObject.optBoolean("IsOpenEnterprise");
                    // optBoolean gives false for a missing key, so a demo reply without these
                    // flags opens MainActivity instead of failing.
                    Config.IsOpenPlatformMall = jObject.optBoolean("IsOpenPlatformMall");
                    // 获取参数 Restaurant
                    Config.RESTAURANT = new Gson().fromJson(jObject
                            .getString("Restaurant"), Restaurant.class);
                    // 是否是自己登录
                    Config.isJustHaveLook = true;
                    // 标记为已登录
                    MainActivity.ISLOGIN = true;
                    // 获取jpush对象，msg
                    if (getIntent() != null && getIntent().getSerializableExtra("push") != null) {
                        // When the screen was launched with a serialized "push" message, that
                        // message decides the next screen through doJPush, which also finishes
                        // this screen.
                        MyReceiver.JpushMessage msg = (MyReceiver.JpushMessage) getIntent().getSerializableExtra("push");
                        ADDebugger.LogDeb("msg-->" + msg.getTitle());
                        doJPush(msg);
                    } else {
                        // 是否开启平台商城
                        if (Config.IsOpenPlatformMall) {
                            // 开启平台商城,跳入商城界面
                            startActivity(new Intent(LoginActivity.this, com.obverix.rantplus.activities.cloud.CloudMallTabActivity.class));
                        } else if (Config.IsOpenEnterprise) {
                            // 开启企业模块,跳入新版界面
                            startActivity(new Intent(LoginActivity.this, MainTabActivity.class));
                        } else {
                            // 跳转到主界面
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        }
                        // Closes the login screen only on the path without a push message; doJPush
                        // closes it on the other path.
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ADToastS("登录失败!");
                }
            }
        };
        // 提交数据
        mLookTask.execute(url);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view ID to registration, login, demo login or the debug settings screen.
        switch (v.getId()) {
            case R.id.txt_regist:
                startActivity(new Intent(LoginActivity.this, RegistOneActivity.class));
                break;
            case R.id.btn_login_confirm:
                // 获取填写数据
                String name = mEditName.getText().toString();
                String pwd = mEditPwd.getText().toString();
                // 判断用户名或密码是否为空
                if (name.equals("") || pwd.equals("")) {
                    ADToastS("用户名或者密码不能为空!");
                } else {
                    // 判断密码是否包含中文
                    if (IsChineseOrNot.isChinese(pwd)) {
                        ADToastS("密码中不能含有中文，请重新输入！");
                        return;
                    }
                    doLogin(name, pwd);
                }
                break;
            case R.id.btn_customer:
                haveLook();
                break;
            case R.id.btn_debug: {
                startActivity(new Intent(this, DebugCfgActivity.class));
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted, but the only activity this screen starts for a result is
        // the reset screen, with code 0. The new password is written into its field before doLogin
        // runs with the returned account.
        if (resultCode == RESULT_OK) {
            String account = data.getStringExtra("account");
            String pwd = data.getStringExtra("pwd");
            mEditPwd.setText(pwd);
            doLogin(account, pwd);
        }
    }

    /**
     * 根据推送消息内容跳转页面
     *
     * @param msg 推送消息
     */
    private void doJPush(MyReceiver.JpushMessage msg) {
        // Starts as an empty intent; each case below sets its target class, and some cases replace
        // it with a new intent.
        Intent intent = new Intent();
        // The message type is a string parsed into an int. Type 20 and any unlisted number open
        // FlashActivity.
        switch (Integer.valueOf(msg.getType())) {
            // 任务提醒; a type not listed opens the app as well
            case 20:
            default: {
                intent.setClass(this, FlashActivity.class);
                break;
            }
            case 21:
            case 22:
            case 23:
            case 24:
            case 25: {
                // Types 21 to 25 and 42 open the same web screen, built from the relative URL with
                // the message title and params.
                intent.setClass(this, WebDetailActivity.class);
                intent.putExtra("url", Config.PAGE_ADDRESS + msg.getUrl());
                intent.putExtra("title", msg.getTitle());
                intent.putExtra("data", msg.getParams());
                intent.putExtra("baseUrl", Config.IP_ADDRESS);
                break;

            }
            // 地址可为完整链接或相对路径
            case 26: {
                intent.setClass(this, WebDetailActivity.class);
                // A URL starting with "http" is used as is; anything else is joined to
                // PAGE_ADDRESS. For example, "/a.html" becomes PAGE_ADDRESS + "/a.html".
                if (msg.getUrl().startsWith("http")) {
                    intent.putExtra("url", msg.getUrl());
                } else {
                    intent.putExtra("url", Config.PAGE_ADDRESS + msg.getUrl());
                }
                intent.putExtra("title", msg.getTitle());
                intent.putExtra("data", msg.getParams());
                intent.putExtra("baseUrl", Config.IP_ADDRESS);
                break;
            }
            // 商城订单
            case 27: {
                intent.setClass(this, WebDetailActivity.class);
                intent.putExtra("url", Config.PAGE_ADDRESS + msg.getUrl());
                // Same as the relative-URL cases, but the title is fixed instead of taken from the
                // message.
                intent.putExtra("title", "商城订单");
                intent.putExtra("data", msg.getParams());
                intent.putExtra("baseUrl", Config.IP_ADDRESS);
                break;
            }
            case 29:
            case 30://积分
            {
                // Types 29 and 30, like 33 to 41 below, ignore the message URL and params and open
                // the fixed points page with data "00".
                intent = new Intent(this, WebDetailActivity.class);
                intent.putExtra("url", Config.PAGE_ADDRESS + "/Shop/myintegral.html");
                intent.putExtra("data", "00");
                // 显示标题
                intent.putExtra("title", "我的积分");
                intent.putExtra("baseUrl", Config.IP_ADDRESS);
                break;
            }
            // 投诉处理详情
            case 31:
            case 32: {
                intent.setClass(this, WebDetailActivity.class);
                // The page is fixed here; only the params come from the message.
                intent.putExtra("url", Config.PAGE_ADDRESS + "/shop/complaint.html");
                intent.putExtra("title", "处理详情");
                intent.putExtra("data", msg.getParams());
                intent.putExtra("baseUrl", Config.IP_ADDRESS);
                break;
            }
            // 跳转到我的积分
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41: {
                intent = new Intent(this, WebDetailActivity.class);
                intent.putExtra("url", Config.PAGE_ADDRESS + "/Shop/myintegral.html");
                intent.putExtra("data", "00");
                // 显示标题
                intent.putExtra("title", "我的积分");
                intent.putExtra("baseUrl", Config.IP_ADDRESS);
                break;
            }
            case 42: {
                intent.setClass(this, WebDetailActivity.class);
                intent.putExtra("url", Config.PAGE_ADDRESS + msg.getUrl());
                intent.putExtra("title", msg.getTitle());
                intent.putExtra("data", msg.getParams());
                intent.putExtra("baseUrl", Config.IP_ADDRESS);
                break;
            }
            // 购物车
            case 43: {
                intent.setClass(this, WebDetailActivity.class);
                intent.putExtra("url", Config.PAGE_ADDRESS + msg.getUrl());
                // The page comes from the message URL while the title is fixed.
                intent.putExtra("title", "购物车");
                intent.putExtra("data", msg.getParams());
                intent.putExtra("baseUrl", Config.IP_ADDRESS);
                break;
            }
            case 52:
            case 54: {
                // 跳转到商城
                intent.setClass(this, CloudMallTabActivity.class);
                // 网页地址
                CloudOrderActivity.PAGEURL = Config.PAGE_ADDRESS + msg.getUrl();
                // 定位，商城，订单
                CloudMallTabActivity.MCHECKTAB = 2;
                // These static fields are set before the tab activity starts, so its pages read
                // them on creation; 2 selects the order tab, as the comment above notes.
                break;
            }
            case 100:
            case 101:
            case 102: {
                // 跳转到商城
                intent.setClass(this, CloudMallTabActivity.class);
                // 参数
                CloudMallIndexActivity.mNoticeParams = msg.getParams();
                // 定位，商城，首页
                CloudMallTabActivity.MCHECKTAB = 0;
                // The params are handed to the mall home page through a static field, and tab 0
                // selects the home page.
                break;
            }
            case 103: {
                intent = new Intent(this, WebDetailActivity.class);
                // 定义参数
                String data = "";
                try {
                    JSONObject params = new JSONObject(msg.getParams());
                    String oid = params.get("Oid").toString();
                    String businessType = params.get("businessType").toString();
                    String ontimeid = params.get("ontimeid").toString();
                    String storeid = params.get("storeid").toString();
                    String ontimeEntryOid = params.get("ontimeEntryOid").toString();
                    // Builds the data as the Oid value followed by key=value pairs. For example,
                    // Oid 9 and businessType 2 give "9&businessType=2&ontimeid=..." and so on. Any
                    // missing key throws before this line, which leaves data as "".
                    data = data + oid + "&businessType=" + businessType
                            + "&ontimeid=" + ontimeid + "&storeid="
                            + storeid + "&ontimeEntryOid=" + ontimeEntryOid;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 参数1
                intent.putExtra("url", Config.PAGE_ADDRESS + msg.getUrl());
                // 参数2
                intent.putExtra("data", data);
                // 显示标题
                intent.putExtra("title", msg.getTitle());
                // Only this case passes the cloud base address instead of IP_ADDRESS.
                intent.putExtra("baseUrl", Config.IP_ADDRESS_CLOUD);
                break;
            }
        }
        // 启动画面
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chosen screen starts before this one finishes, so each push type hands over to
        // exactly one screen.
        startActivity(intent);
        // 关闭当前画面
        finish();
    }

}
