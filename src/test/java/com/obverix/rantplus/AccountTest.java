/*
 * Drives the account flows end to end against the BackendServer, through a screen's own fields and
 * buttons. Each test types, clicks and then checks what follows: the toast, notice dialog or alert
 * it shows, the screen it starts, the saved preferences, the Config fields and the rows the server
 * now holds. Checks that the app makes locally are read right after the click, because click has
 * already idled the main looper. Outcomes that need a server answer are waited for with waitFor,
 * notice or nextStarted.
 */
package com.obverix.rantplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.obverix.rantplus.activities.AboutActivity;
import com.obverix.rantplus.activities.DebugCfgActivity;
import com.obverix.rantplus.activities.FlashActivity;
import com.obverix.rantplus.activities.LoginActivity;
import com.obverix.rantplus.activities.MainActivity;
import com.obverix.rantplus.activities.MainTabActivity;
import com.obverix.rantplus.activities.R;
import com.obverix.rantplus.activities.RegistActivity;
import com.obverix.rantplus.activities.RegistImproveActivity;
import com.obverix.rantplus.activities.RegistOneActivity;
import com.obverix.rantplus.activities.RegistTwoActivity;
import com.obverix.rantplus.activities.ResetPasswordActivity;
import com.obverix.rantplus.activities.SecuritySettingActivity;
import com.obverix.rantplus.activities.cloud.CloudMallIndexActivity;
import com.obverix.rantplus.activities.cloud.CloudMallTabActivity;
import com.obverix.rantplus.activities.cloud.CloudOrderActivity;
import com.obverix.rantplus.config.Config;
import com.obverix.web.WebDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Issue 4: log in, guest look, server setting, registration, password reset and change, about. */
public class AccountTest extends AppTest {

    // ---- helpers ----

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Types the account on the login screen, logs in and returns the screen it starts. */
    private static Intent logIn(LoginActivity login, String name, String pwd) {
        type(login, R.id.edit_login_name, name);
        type(login, R.id.edit_login_pwd, pwd);
        click(login, R.id.btn_login_confirm);
        // Fails after AppTest's ten-second wait if the screen starts nothing, as happens on a
        // refused login.
        return nextStarted(login);
    }

    private static String screen(Intent intent) {
        // Expects an explicit intent, because getComponent is null for an intent that names only
        // an action.
        return intent.getComponent().getClassName();
    }

    /** The installer intent UpgradeUtil hands the downloaded package to. */
    private static void assertInstallerGetsThePackage(Intent install) throws Exception {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data URI's path is the downloaded file on disk. An APK is a ZIP archive, whose first
        // two bytes are the letters PK.
        byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
        assertEquals("PK", new String(apk, 0, 2, "US-ASCII"));
    }

    // ---- 1. log in ----

    @Test
    public void logInStoresTheAccountAndOpensTheHomeItsFlagsName() {
        // The flag is set beforehand so that the test shows a real login clearing it.
        Config.isJustHaveLook = true; // as after a guest look
        LoginActivity login = open(LoginActivity.class);
        Intent next = logIn(login, "demo", "123456");
        assertEquals(MainActivity.class.getName(), screen(next));
        assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("demo", prefs().getString("profilename", null));
        assertEquals("123456", prefs().getString("profilepwd", null));
        // The order id is saved as an empty string rather than left absent, which the null default
        // of getString would reveal.
        assertEquals("", prefs().getString("Oid", null));
        // The server maps the token the app now holds back to the account, so the app kept the
        // token it was given.
        assertEquals("demo", server.store().accountByToken(Config.USER_TOKEN).get("UserName").getAsString());
        assertEquals("小桥面馆", Config.RESTAURANT.getCompanyName());
        assertFalse(Config.isJustHaveLook);
        assertTrue(login.isFinishing());
    }

    @Test
    public void logInChecksTheFieldsAndFollowsTheFlags() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edit_login_name, "");
        type(login, R.id.edit_login_pwd, "123456");
        // With an empty name the check is local, so the toast is already there once click has
        // idled the looper.
        click(login, R.id.btn_login_confirm);
        assertEquals("用户名或者密码不能为空!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_login_name, "demo");
        // A password containing Chinese characters is refused before any request is made.
        type(login, R.id.edit_login_pwd, "密码123");
        click(login, R.id.btn_login_confirm);
        assertEquals("密码中不能含有中文，请重新输入！", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_login_pwd, "wrong");
        click(login, R.id.btn_login_confirm);
        // A wrong password is only known from the server's answer, hence waitFor rather than a
        // direct read.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing was started. getNextStartedActivity also consumes what it returns, so the logIn
        // below sees only the mall account's start.
        assertNull(shadowOf(login).getNextStartedActivity());
        // an account with the platform mall opens the mall
        assertEquals(CloudMallTabActivity.class.getName(), screen(logIn(login, "mall", "654321")));
        assertTrue(Config.IsOpenEnterprise);
        assertEquals("绿叶商城", Config.ShopName);
    }

    @Test
    public void anAccountThatMustResetGoesThroughResetPasswordAndLogsInWithTheNewOne() {
        LoginActivity login = open(LoginActivity.class);
        // The account flagged for reset is sent to ResetPasswordActivity instead of the home
        // screen.
        Intent reset = logIn(login, "reset", "111111");
        assertEquals(ResetPasswordActivity.class.getName(), screen(reset));
        ResetPasswordActivity screen = start(ResetPasswordActivity.class, reset);
        // The reset screen shows the account name carried in the intent.
        assertEquals("reset", text(screen, R.id.txt_resetpassword_rid));
        type(screen, R.id.txt_resetpassword_password, "222222");
        type(screen, R.id.txt_resetpassword_check, "222222");
        click(screen, R.id.btn_confirm);
        // The confirm goes through a server request, so the test waits for the screen to close
        // before reading the store.
        waitFor(screen::isFinishing);
        assertEquals("222222", server.store().password("reset"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Robolectric does not pass a finished activity's result back on its own. receiveResult
        // hands the reset screen's result to the login screen, which then logs in with the new
        // password and saves it.
        shadowOf(login).receiveResult(reset, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals(MainActivity.class.getName(), screen(nextStarted(login)));
        assertEquals("222222", prefs().getString("profilepwd", null));
    }

    // ---- 7. reset from the app's start, and its checks ----

    @Test
    public void resetAtTheStartChecksTheNewPasswordThenLogsInAndOpensMainTab() {
        // This is the same account, but reached from the app's start with stored credentials
        // instead of through the login screen.
        Intent reset = login("reset", "111111");
        assertEquals(ResetPasswordActivity.class.getName(), screen(reset));
        ResetPasswordActivity screen = start(ResetPasswordActivity.class, reset);
        // With both fields empty, the first check raises an alert.
        click(screen, R.id.btn_confirm);
        assertEquals("请填写账户密码", alertMsg());
        // Only the new password is typed and the check field is still empty, yet the
        // Chinese-character notice comes first. So that check runs before the match check, and it
        // shows as a notice dialog, not an alert.
        type(screen, R.id.txt_resetpassword_password, "新密码1");
        click(screen, R.id.btn_confirm);
        assertEquals("新密码中不能包含中文，请重新设置！", noticeMsg());
        type(screen, R.id.txt_resetpassword_password, "222222");
        type(screen, R.id.txt_resetpassword_check, "333333");
        click(screen, R.id.btn_confirm);
        assertEquals("您两次输入的密码不一致，请重试...", alertMsg());
        type(screen, R.id.txt_resetpassword_password, "111111");
        type(screen, R.id.txt_resetpassword_check, "111111");
        click(screen, R.id.btn_confirm);
        // A new password equal to the old one is refused, and the server keeps the old one.
        assertEquals("新密码与旧密码不能一样，请重试...", alertMsg());
        assertEquals("111111", server.store().password("reset"));

        type(screen, R.id.txt_resetpassword_password, "222222");
        type(screen, R.id.txt_resetpassword_check, "222222");
        click(screen, R.id.btn_confirm);
        // From the app's start, a successful reset opens MainTabActivity, whereas the login
        // screen's reset led to MainActivity.
        assertEquals(MainTabActivity.class.getName(), screen(nextStarted(screen)));
        assertEquals("222222", server.store().password("reset"));
        assertEquals("222222", prefs().getString("profilepwd", null));
        assertEquals("reset", server.store().accountByToken(Config.USER_TOKEN).get("UserName").getAsString());
    }

    // ---- 2. guest look ----

    @Test
    public void aGuestLooksAroundWithTheDemoAccount() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.btn_customer);
        assertEquals(MainActivity.class.getName(), screen(nextStarted(login)));
        // The guest look sets the flag and logs in as the server's guest account.
        assertTrue(Config.isJustHaveLook);
        assertEquals("guest", server.store().accountByToken(Config.USER_TOKEN).get("UserName").getAsString());
    }

    @Test
    public void aPushTappedBeforeLoggingInOpensItsScreenAfterTheGuestLook() {
        // Each push is JSON with a numeric type and, for some, a url, a params string and a title.
        // Type 103 carries its params as a JSON object quoted inside a string.
        String[] pushes = {
                "{\"type\":\"27\",\"url\":\"/Shop/myorder.html\",\"params\":\"oid=O1\",\"title\":\"订单\"}",
                "{\"type\":\"103\",\"url\":\"/vmall/detail.html\",\"title\":\"回收\",\"params\":"
                        + "\"{\\\"Oid\\\":\\\"B1\\\",\\\"businessType\\\":2,\\\"ontimeid\\\":3,"
                        + "\\\"storeid\\\":4,\\\"ontimeEntryOid\\\":5}\"}",
                "{\"type\":\"26\",\"url\":\"http://127.0.0.1/a.html\",\"title\":\"活动\"}",
                "{\"type\":\"30\"}",
                "{\"type\":\"52\",\"url\":\"/vmall/order.html\"}",
                "{\"type\":\"100\",\"params\":\"ProductOid=P1\"}",
                "{\"type\":\"20\"}",
                "{\"type\":\"28\"}"};
        // The expected screen for each push, by index: the first four open WebDetailActivity, the
        // next two CloudMallTabActivity and the last two FlashActivity.
        Class<?>[] screens = {WebDetailActivity.class, WebDetailActivity.class, WebDetailActivity.class,
                WebDetailActivity.class, CloudMallTabActivity.class, CloudMallTabActivity.class, FlashActivity.class,
                FlashActivity.class};
        Intent[] opened = new Intent[pushes.length];
        for (int i = 0; i < pushes.length; i++) {
            // Cleared on every pass because the guest look below logs in and sets a token, and a
            // push has to arrive while logged out to be routed through LoginActivity.
            Config.USER_TOKEN = "";
            assertTrue(JPushInterface.deliverPush(app(), null, "新消息", pushes[i], true));
            // Runs what the delivery posted before the activity started from the application is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent toLogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), screen(toLogin));
            LoginActivity login = start(LoginActivity.class, toLogin);
            click(login, R.id.btn_customer);
            // The guest look opens the push's target instead of the home screen.
            opened[i] = nextStarted(login);
            assertEquals(screens[i].getName(), screen(opened[i]));
            // The mall tab is read right after the fifth push because later pushes set it back, as
            // the final check of 0 shows.
            if (i == 4) assertEquals(2, CloudMallTabActivity.MCHECKTAB);
        }
        // A relative url is joined to PAGE_ADDRESS. The title shown depends on the push type and
        // is not taken from the push.
        assertEquals(Config.PAGE_ADDRESS + "/Shop/myorder.html", opened[0].getStringExtra("url"));
        assertEquals("商城订单", opened[0].getStringExtra("title"));
        assertEquals("oid=O1", opened[0].getStringExtra("data"));
        // The object's Oid value comes first, followed by each other field as &name=value in its
        // order: B1, then businessType=2, and so on. The base URL is the cloud server's.
        assertEquals("B1&businessType=2&ontimeid=3&storeid=4&ontimeEntryOid=5", opened[1].getStringExtra("data"));
        assertEquals(Config.IP_ADDRESS_CLOUD, opened[1].getStringExtra("baseUrl"));
        // An absolute url is used unchanged.
        assertEquals("http://127.0.0.1/a.html", opened[2].getStringExtra("url"));
        // Type 30 carries no url and opens a fixed page under PAGE_ADDRESS.
        assertEquals(Config.PAGE_ADDRESS + "/Shop/myintegral.html", opened[3].getStringExtra("url"));
        // The mall pushes leave their data in static fields that the mall screens read: type 52's
        // url, joined to PAGE_ADDRESS the same way, and type 100's params.
        assertEquals(Config.PAGE_ADDRESS + "/vmall/order.html", CloudOrderActivity.PAGEURL);
        assertEquals(0, CloudMallTabActivity.MCHECKTAB);
        assertEquals("ProductOid=P1", CloudMallIndexActivity.mNoticeParams);
        // Every pass ended in a guest look, so the flag is still set.
        assertTrue(Config.isJustHaveLook);
    }

    // ---- 3. server setting ----

    @Test
    public void serverSettingStoresTheServerShowsTheVersionAndPointsTheDownloadThere() {
        LoginActivity login = open(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_debug).getVisibility());
        click(login, R.id.btn_debug);
        DebugCfgActivity cfg = start(DebugCfgActivity.class, nextStarted(login));
        // The label shows the version code and then the version name.
        assertEquals("版本号:32版本名称:3.2.2", text(cfg, R.id.debug_version));
        Spinner urls = (Spinner) cfg.findViewById(R.id.spin_urls);
        // Selects the first listed server. The idle lets the spinner's selection listener run,
        // which saves the server and repoints both addresses.
        urls.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://apitest.example", prefs().getString("ip_url", null));
        assertEquals("http://apitest.example", Config.IP_ADDRESS);
        assertEquals("http://apitest.example", Config.PAGE_ADDRESS);
        // the download follows the listed server (not called here: it is no server of this machine)
        assertEquals("http://apitest.example/download/rantplus.apk", Config.DOWNLOAD_REST_APP_ADDRESS);
    }

    // ---- 4. register, step one ----

    @Test
    public void registerStepOneSendsACodeAndGoesOnWithTheVerifiedPhone() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.txt_regist);
        RegistOneActivity one = start(RegistOneActivity.class, nextStarted(login));
        type(one, R.id.edit_tel, "13812345678");
        // The code request is answered from a background thread, so its success toast is waited
        // for.
        click(one, R.id.btn_security_code);
        waitFor(() -> "获取验证码成功，请亲稍等一下。".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the code the server issued for that number from its store.
        type(one, R.id.edt_security_code, server.store().smsCode("13812345678"));
        click(one, R.id.btn_confirm);
        Intent two = nextStarted(one);
        assertEquals(RegistTwoActivity.class.getName(), screen(two));
        // The verified number is passed on under the extra key telphone.
        assertEquals("13812345678", two.getStringExtra("telphone"));
    }

    @Test
    public void registerStepOneChecksThePhoneAndTheCode() {
        RegistOneActivity one = open(RegistOneActivity.class);
        // Each of the next checks is local and shows a notice dialog at once: no number, then a
        // 10-digit number when a code is requested, then an 11-digit number with no code.
        click(one, R.id.btn_confirm);
        assertEquals("亲，请输入手机号码哦~", noticeMsg());
        type(one, R.id.edit_tel, "1381234567");
        click(one, R.id.btn_security_code);
        assertEquals("亲，手机号格式不正确哦~", noticeMsg());
        type(one, R.id.edit_tel, "13812345678");
        click(one, R.id.btn_confirm);
        assertEquals("亲，请输入验证码哦~", noticeMsg());
        click(one, R.id.btn_security_code);
        // the code's own reply first, so that its toast cannot come after the refusal's
        waitFor(() -> "获取验证码成功，请亲稍等一下。".equals(ShadowToast.getTextOfLatestToast()));
        // Appending a digit guarantees a wrong code, whatever code was issued.
        type(one, R.id.edt_security_code, server.store().smsCode("13812345678") + "9");
        click(one, R.id.btn_confirm);
        waitFor(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(one).getNextStartedActivity());
    }

    // ---- 5. register, step two ----

    private static RegistTwoActivity stepTwo() {
        // Builds the intent that step one hands on, so step two starts with the verified number.
        Intent intent = new Intent(app(), RegistTwoActivity.class).putExtra("telphone", "13812345678");
        return start(RegistTwoActivity.class, intent);
    }

    /** Submits and confirms the question it asks. */
    private static void submit(RegistTwoActivity two) {
        click(two, R.id.btn_confirm);
        // Every submit asks for confirmation first. The field checks only show after the OK, as
        // the checks test shows.
        assertEquals("是否确定提交餐厅注册信息", noticeMsg());
        confirm();
    }

    @Test
    public void registerStepTwoEnrolsTheRestaurantAndItsAccountLogsIn() {
        RegistTwoActivity two = stepTwo();
        // The number from step one prefills the user name.
        assertEquals("13812345678", text(two, R.id.edt_username));
        Spinner province = (Spinner) two.findViewById(R.id.spinner_province);
        Spinner city = (Spinner) two.findViewById(R.id.spinner_city);
        Spinner dist = (Spinner) two.findViewById(R.id.spinner_dist);
        // There are four provinces, and the district list starts with the four districts of the
        // first province's city.
        assertEquals(4, province.getCount());
        assertEquals(4, dist.getCount()); // 北京市's districts
        province.setSelection(2); // 浙江省
        // The new province selection is delivered through the main looper and reloads the cities,
        // here one, and their districts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, city.getCount());
        assertTrue(dist.getCount() > 0);

        // LocationClient is given a fixed location. The button fills the detail field with city,
        // district, street and number, leaving out the province.
        LocationClient.setLocation(new BDLocation(30.27, 120.13, new Address("浙江省", "杭州市", "西湖区", "文三路", "5号")));
        click(two, R.id.obtain_location);
        assertEquals("杭州市西湖区文三路5号", text(two, R.id.edt_address_detail));

        type(two, R.id.edt_username, "newshop");
        type(two, R.id.edt_pwd, "abc123");
        type(two, R.id.edt_check_pwd, "abc123");
        type(two, R.id.edt_rest_name, "湖畔小馆");
        submit(two);
        // Success is only shown after the server's answer, hence notice, which waits for it.
        notice("注册成功，请点击确定键到登陆页面进行登陆");
        // The new row holds the province, the city, the filled-in address and the verified number
        // as the contact phone.
        JsonObject restaurant = server.store().find("restaurants", "CompanyName", "湖畔小馆");
        assertEquals("浙江省", restaurant.get("Province").getAsString());
        assertEquals("杭州市", restaurant.get("City").getAsString());
        assertEquals("杭州市西湖区文三路5号", restaurant.get("Address").getAsString());
        assertEquals("13812345678", restaurant.get("ContactPhone").getAsString());
        // Pressing OK on the success notice leads to the login screen, prefilled with the new
        // account.
        confirm();

        LoginActivity login = start(LoginActivity.class, nextStarted(two));
        assertEquals("newshop", text(login, R.id.edit_login_name));
        assertEquals("abc123", text(login, R.id.edit_login_pwd));
        click(login, R.id.btn_login_confirm);
        assertEquals(MainActivity.class.getName(), screen(nextStarted(login)));
        // The new account logs in, and the app loads the restaurant just registered.
        assertEquals("湖畔小馆", Config.RESTAURANT.getCompanyName());
    }

    @Test
    public void registerStepTwoChecksItsFieldsAndShowsTheBackEndsRefusal() {
        RegistTwoActivity two = stepTwo();
        // Each row holds user name, password, check, restaurant name and the expected notice, with
        // one field wrong per row.
        String[][] cases = {
                {"", "abc123", "abc123", "湖畔小馆", "亲，用户名不能为空哦~"},
                {"newshop", "", "abc123", "湖畔小馆", "亲，密码不能为空哦~"},
                {"newshop", "abc123", "", "湖畔小馆", "亲，校验密码不能为空哦~"},
                {"newshop", "abc123", "abc124", "湖畔小馆", "亲，两次密码输入得不一样哦~"},
                {"newshop", "abc123", "abc123", "", "亲，餐厅名称不能为空哦~"}};
        for (String[] c : cases) {
            type(two, R.id.edt_username, c[0]);
            type(two, R.id.edt_pwd, c[1]);
            type(two, R.id.edt_check_pwd, c[2]);
            type(two, R.id.edt_rest_name, c[3]);
            submit(two);
            assertEquals(c[4], noticeMsg());
        }
        // After the loop the fields still hold the last row, so only the name and restaurant name
        // need setting. The name demo already exists, so the server refuses.
        type(two, R.id.edt_username, "demo");
        type(two, R.id.edt_rest_name, "湖畔小馆");
        submit(two);
        notice("用户名或餐厅名称已经被人占用，请更换");
        // The refusal stores no restaurant.
        assertNull(server.store().find("restaurants", "CompanyName", "湖畔小馆"));
    }

    // ---- 6. the older register screens ----

    @Test
    public void olderRegisterScreenChecksSendsTheCodeAndLeadsOnToImprove() {
        RegistActivity regist = open(RegistActivity.class);
        // Each row holds name, password, check and the expected alert. The password must be 6 to
        // 12 characters long and match its check, abcdef with no digit is refused, and a row that
        // passes all of this still needs a mobile number.
        String[][] cases = {
                {"", "abc123", "abc123", "用户名不能为空!"},
                {"newshop", "abc12", "abc12", "密码长度要求在6-12位,请重新设置!"},
                {"newshop", "abc123", "abc124", "您填写的密码前后不一致,请重新设置!"},
                {"newshop", "abcdef", "abcdef", "密码必须包含大小写字母及数字，请重新设置!"},
                {"newshop", "abc123", "abc123", "请先填写手机号码"}};
        for (String[] c : cases) {
            type(regist, R.id.edit_account, c[0]);
            type(regist, R.id.edit_pwd, c[1]);
            type(regist, R.id.edit_pwd_confirm, c[2]);
            click(regist, R.id.btn_confirm);
            assertEquals(c[3], alertMsg());
        }
        type(regist, R.id.edit_restaurant_mobile, "1381234567");
        // A 10-digit number leaves the code button disabled.
        assertFalse(regist.findViewById(R.id.btn_check).isEnabled());
        type(regist, R.id.edit_restaurant_mobile, "13812345678");
        click(regist, R.id.btn_check);
        // The code request shows nothing to wait for, so the test waits until all requests are
        // done.
        requestsDone();
        click(regist, R.id.btn_confirm);
        // With the code field still empty, the alert says the code is wrong.
        assertEquals("验证码不正确,请重新输入!", alertMsg());
        type(regist, R.id.edit_checkingcode, server.store().smsCode("13812345678"));
        click(regist, R.id.btn_confirm);
        // The mobile number is saved as the login name, not the typed account name.
        assertEquals("13812345678", prefs().getString("profilename", null));
        assertEquals("abc123", prefs().getString("profilepwd", null));
        // Success shows a popup window, and its first button moves on to RegistImproveActivity and
        // closes this screen.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.pop_button1).performClick();
        Intent improve = nextStarted(regist);
        assertEquals(RegistImproveActivity.class.getName(), screen(improve));
        assertTrue(regist.isFinishing());

        RegistImproveActivity screen = start(RegistImproveActivity.class, improve);
        type(screen, R.id.edit_restname, "湖畔小馆");
        type(screen, R.id.edit_tel, "02588888888");
        click(screen, R.id.btn_confirm);
        // Saving the restaurant details closes the screen.
        assertTrue(screen.isFinishing());
    }

    // ---- 8. change the password ----

    private static SecuritySettingActivity securityScreen() {
        // Logs in as demo first, so the change runs for a logged-in account.
        logIn(open(LoginActivity.class), "demo", "123456");
        // as ProfileActivity starts it
        Intent intent = new Intent(app(), SecuritySettingActivity.class).putExtra("username", "demo");
        return start(SecuritySettingActivity.class, intent);
    }

    private static void changePwd(SecuritySettingActivity s, String old, String pwd, String check) {
        type(s, R.id.edit_old_password, old);
        type(s, R.id.edit_new_password, pwd);
        type(s, R.id.edit_check_password, check);
        click(s, R.id.btn_confirm);
    }

    @Test
    public void changingThePasswordStoresItAndTheNewToken() {
        SecuritySettingActivity screen = securityScreen();
        String oldToken = Config.USER_TOKEN;
        changePwd(screen, "123456", "abc789", "abc789");
        waitFor(screen::isFinishing);
        assertEquals("密码修改成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("abc789", server.store().password("demo"));
        assertEquals("abc789", prefs().getString("profilepwd", null));
        // A password change gives the account a new token, which the app takes up and the server
        // maps back to demo.
        assertNotEquals(oldToken, Config.USER_TOKEN);
        assertEquals("demo", server.store().accountByToken(Config.USER_TOKEN).get("UserName").getAsString());
    }

    @Test
    public void changingThePasswordChecksTheFieldsAndTheOldPassword() {
        SecuritySettingActivity screen = securityScreen();
        // The first four checks are local: an empty old password, an empty new one, Chinese
        // characters in the new one (which shows a notice dialog, not a toast) and a mismatched
        // check.
        changePwd(screen, "", "abc789", "abc789");
        assertEquals("原密码不能为空，请重新输入！", ShadowToast.getTextOfLatestToast());
        changePwd(screen, "123456", "", "");
        assertEquals("新密码不能为空，请重新输入！", ShadowToast.getTextOfLatestToast());
        changePwd(screen, "123456", "新密码", "新密码");
        assertEquals("新密码中不能包含中文，请重新设置！", noticeMsg());
        changePwd(screen, "123456", "abc789", "abc788");
        assertEquals("新密码与确认密码不匹配，请重新输入！", ShadowToast.getTextOfLatestToast());
        // Only the server can tell that the old password is wrong, so its toast is waited for. The
        // stored password stays the same and the screen stays open.
        changePwd(screen, "654321", "abc789", "abc789");
        waitFor(() -> "原密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("123456", server.store().password("demo"));
        assertFalse(screen.isFinishing());
    }

    // ---- 9. about and upgrade ----

    @Test
    public void aboutShowsTheVersionAndDownloadsANewerOne() throws Exception {
        logIn(open(LoginActivity.class), "demo", "123456");
        AboutActivity about = open(AboutActivity.class);
        // The version name is shown after the app name.
        assertEquals("Rant+ 3.2.2", text(about, R.id.txt_version));
        click(about, R.id.panel_update);
        // Without a newer version on the server, the screen reports that the app is current.
        assertEquals("已是最新版本", noticeMsg());

        // after a guest look, which names no package address, the package comes from the active server
        server.store().settings().addProperty("LatestAppVersion", 33);
        // The server now offers 33, which is above the version code 32 that the debug screen
        // shows.
        LoginActivity look = open(LoginActivity.class);
        click(look, R.id.btn_customer);
        nextStarted(look);
        click(about, R.id.panel_update);
        assertEquals("发现新版本，是否下载更新？", noticeMsg());
        confirm();
        // The confirmed download hands a file starting with the ZIP signature to the installer.
        assertInstallerGetsThePackage(nextStarted(about));
    }
}
