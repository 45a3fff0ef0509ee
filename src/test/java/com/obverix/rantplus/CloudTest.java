/*
 * Robolectric tests drive the cloud-mall tab screens, the web detail screen with its native
 * plug-in actions, push delivery and a WeChat refresh broadcast against the test server that
 * AppTest supplies. Most tests first call signIn, which puts a token and the mall flags in static
 * Config fields, then open a screen and run a plug-in action on its current web view. The page's
 * answer is read back as the last address that web view loaded, usually a javascript: call that
 * names the callback. Screens started by the code are checked by popping the application's queue
 * of started intents, so each test reads them in the order they were started. Static values such
 * as Config fields, CloudMallTabActivity.MCHECKTAB and the plug-in package are shared state that
 * tests set before they rely on them.
 */
package com.obverix.rantplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obverix.rantplus.activities.FlashActivity;
import com.obverix.rantplus.activities.LoginActivity;
import com.obverix.rantplus.activities.MainTabActivity;
import com.obverix.rantplus.activities.MineActivity;
import com.obverix.rantplus.activities.R;
import com.obverix.rantplus.activities.SecuritySettingActivity;
import com.obverix.rantplus.activities.SettlementWayActivity;
import com.obverix.rantplus.activities.cloud.CloudCartActivity;
import com.obverix.rantplus.activities.cloud.CloudHomeActivity;
import com.obverix.rantplus.activities.cloud.CloudMallIndexActivity;
import com.obverix.rantplus.activities.cloud.CloudMallTabActivity;
import com.obverix.rantplus.activities.cloud.CloudOrderActivity;
import com.obverix.rantplus.activities.cloud.CloudRecycleActivity;
import com.obverix.rantplus.activities.mall.EnterprisePaymentListActivity;
import com.obverix.rantplus.activities.wxapi.WXPayEntryActivity;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.widgets.RadioBadgeButton;
import com.obverix.web.WebDetailActivity;
import com.talvedex.paydemo.wxapi.Constants;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zaltavo.hyb_core.ADBaseWebActivity;
import com.zaltavo.hyb_core.ADWebView;
import com.zaltavo.hyb_plugin.ADPluginConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.jpush.android.api.JPushInterface;

/** The cloud mall, the web screen and its native plug-ins, pushes and WeChat registration. */
public class CloudTest extends AppTest {
    /**
     * Token issued by signIn and used to build expected addresses; kept apart from
     * Config.USER_TOKEN because a test overwrites that field with "expired".
     */
    private String mToken;

    /**
     * Tests start their screens directly rather than through the start-up screen, so the static
     * package is set again before every test.
     */
    @Before
    public void plugins() {
        // FlashActivity names the plug-in package at the app's start.
        ADPluginConfig.PLUGIN_PACKAGE = "com.obverix.web.rantplus.plugin";
    }

    /** The seeded mall account, logged in as the login leaves it. */
    private void signIn() {
        // The same token goes into Config.USER_TOKEN, which screens read when they build page
        // addresses, and into mToken for the assertions.
        mToken = Config.USER_TOKEN = server.store().newToken(server.store().account("mall"));
        // Both flags are needed for the home screen's switch button to show; one test clears
        // IsOpenEnterprise to see it hidden.
        Config.IsOpenPlatformMall = Config.IsOpenEnterprise = true;
    }

    private static ADWebView web(Activity a) {
        // The cast limits these helpers to ADBaseWebActivity screens; the view manager's current
        // view is the one pages and answers are loaded into.
        return ((ADBaseWebActivity) a).getViewManager().getCurrent();
    }

    private static String last(Activity a) {
        // Robolectric's shadow web view records javascript: loads as well as page loads, so a
        // plug-in's answer shows up here; it is null until something has loaded, which is why some
        // tests wait for a non-null value.
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    /** A page of screen a calls plug-in action, answering to its function "onAnswer". */
    private static void call(Activity a, String plugin, String action, String args) {
        // The fourth argument's adcallback names the page function for the answer, so a plain
        // answer arrives as javascript:onAnswer({...}); idling the main looper then runs whatever
        // the action posted.
        web(a).exec(plugin, action, args, "{\"adcallback\":\"onAnswer\"}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebDetailActivity page(String path) {
        // The extras mirror what a page jump sends: "data" reappears as Oid=00 in the loaded
        // address, and baseUrl is the ordinary host rather than the cloud host.
        Intent intent = new Intent(app(), WebDetailActivity.class).putExtra("url", Config.PAGE_ADDRESS + path)
                .putExtra("data", "00").putExtra("title", "小碗商城").putExtra("baseUrl", Config.IP_ADDRESS);
        return start(WebDetailActivity.class, intent);
    }

    private static Intent started() {
        // Pops the next started intent from the queue, returning null when none is left; each call
        // consumes one, so repeated calls walk through starts in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertStarted(Class<?> cls, Intent intent) {
        // Only the target class is compared; callers check extras separately.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    private static AlertDialog alert() {
        // Returns the most recently shown alert, which can be an older one if the action showed
        // none, so one wait also checks the message text.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog's button (its click reaches the listener through the main looper). */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the tab host shows in its current tab (Robolectric's tab host starts none: the test starts it). */
    private static Intent tabScreen(CloudMallTabActivity tabs) {
        // The content of a tab spec is only reachable through its shadow; it holds the intent
        // given to setContent, which is how each tab names its screen.
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs.getTabHost()).getCurrentTabSpec());
        return spec.getContentAsIntent();
    }

    /** The current tab's screen made as a child of the tab host. */
    private static <T extends Activity> T startTab(CloudMallTabActivity tabs, Class<T> cls) {
        Intent intent = tabScreen(tabs);
        assertStarted(cls, intent);
        // The screen is only created, not resumed, and gets the tab host as parent so calls it
        // makes on its parent reach the host; the supplier switch later depends on this to finish
        // the tab host.
        T screen = Robolectric.buildActivity(cls, intent).create().get();
        shadowOf(screen).setParent(tabs);
        return screen;
    }

    @Test
    public void mallTabsSwitchAndTheCartCountSetsTheBadges() {
        // login comes from AppTest and returns the intent the login screen starts, which for this
        // account is the mall tab host.
        Intent next = login("mall", "654321");
        assertStarted(CloudMallTabActivity.class, next);
        CloudMallTabActivity tabs = start(CloudMallTabActivity.class, next);
        assertStarted(CloudHomeActivity.class, tabScreen(tabs));
        int[] ids = {R.id.rbtn_cloud_cart, R.id.rbtn_cloud_order, R.id.rbtn_cloud_recycle, R.id.rbtn_cloud_mine};
        Class<?>[] screens = {CloudCartActivity.class, CloudOrderActivity.class, CloudRecycleActivity.class,
                MineActivity.class};
        // Tab 0 is home, so button i switches to tab i+1: the cart button (i = 0) gives tab 1 and
        // the mine button (i = 3) gives tab 4; the static MCHECKTAB follows the tab each time.
        for (int i = 0; i < ids.length; i++) {
            tabs.findViewById(ids[i]).performClick();
            assertEquals(i + 1, tabs.getTabHost().getCurrentTab());
            assertStarted(screens[i], tabScreen(tabs));
            assertEquals(i + 1, CloudMallTabActivity.MCHECKTAB);
        }
        tabs.findViewById(R.id.rbtn_cloud_cart).performClick();
        Activity cart = start(CloudCartActivity.class, tabScreen(tabs));
        RadioBadgeButton cartBadge = tabs.findViewById(R.id.rbtn_cloud_cart);
        RadioBadgeButton orderBadge = tabs.findViewById(R.id.rbtn_cloud_order);
        RadioBadgeButton recycleBadge = tabs.findViewById(R.id.rbtn_cloud_recycle);
        // Type 3 updates all three badges at once, giving cart 3, order 5 and recycle 1.
        call(cart, "Common", "updateCartCount", "{\"data\":{\"type\":3,\"cartnumber\":3,\"ordernumber\":5,\"recyclenumber\":1}}");
        assertEquals(3, cartBadge.getBadgeCount());
        assertEquals(5, orderBadge.getBadgeCount());
        assertEquals(1, recycleBadge.getBadgeCount());
        // type 1 is the order count alone
        call(cart, "Common", "updateCartCount", "{\"data\":{\"type\":1,\"cartnumber\":0,\"ordernumber\":7,\"recyclenumber\":0}}");
        // Cart and recycle keep 3 and 1 from the previous call even though this one sends zeros
        // for them; only the order badge changes, to 7.
        assertEquals(3, cartBadge.getBadgeCount());
        assertEquals(7, orderBadge.getBadgeCount());
        assertEquals(1, recycleBadge.getBadgeCount());
    }

    @Test
    public void cloudPagesLoadWithTheTokenRefreshAndAnswerTheirButtons() {
        signIn();
        // Cloud pages get the token and the cloud host as query parameters, unlike detail pages,
        // which get the ordinary host.
        String query = "?UserToken=" + mToken + "&baseUrl=" + Config.IP_ADDRESS_CLOUD;
        CloudMallTabActivity tabs = open(CloudMallTabActivity.class);
        Activity home = start(CloudHomeActivity.class, tabScreen(tabs));
        assertEquals(Config.PAGE_ADDRESS + "/vmall/home.html" + query, last(home));
        tabs.findViewById(R.id.rbtn_cloud_cart).performClick();
        Activity cart = start(CloudCartActivity.class, tabScreen(tabs));
        assertEquals(Config.PAGE_ADDRESS + "/vmall/shopcart.html" + query, last(cart));
        View deleteAll = cart.findViewById(R.id.btn_title_right);
        assertEquals("全部删除", ((TextView) deleteAll).getText().toString());
        // The right title button toggles an editing state and tells the page through onRightClick;
        // the data field is a JSON string inside the JSON answer, hence the doubled escapes.
        deleteAll.performClick();
        assertEquals("javascript:onRightClick({\"code\":\"1\",\"msg\":\"success\",\"data\":\"{\\\"isEditing\\\":\\\"true\\\"}\"})",
                last(cart));
        // A second press turns editing back off, so the state flips on each press.
        deleteAll.performClick();
        assertTrue(last(cart).contains("isEditing\\\":\\\"false"));
        tabs.findViewById(R.id.rbtn_cloud_recycle).performClick();
        assertEquals(Config.PAGE_ADDRESS + "/vmall/recyle.html" + query, last(start(CloudRecycleActivity.class, tabScreen(tabs))));
        tabs.findViewById(R.id.rbtn_cloud_order).performClick();
        Activity order = start(CloudOrderActivity.class, tabScreen(tabs));
        String orders = Config.PAGE_ADDRESS + "/vmall/orderlist.html" + query;
        assertEquals(orders, last(order));
        // pull to refresh: the cache goes and the page loads again
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((ViewGroup) order.findViewById(R.id.root_view)).getChildAt(0);
        // Loading a script makes the last address differ from the order list, so the final
        // assertion proves the refresh loaded the page again.
        web(order).loadUrl("javascript:void(0)");
        shadowOf(web(order)).pushEntryToHistory(orders); // the address shown (Robolectric's web view counts scripts as loads)
        // The refresh listener is read from the private field because the swipe gesture itself is
        // not simulated.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertTrue(shadowOf(web(order)).wasClearCacheCalled());
        assertEquals(orders, last(order));

        // home's switch (platform mall and enterprise both open) goes to the supplier platform
        tabs.findViewById(R.id.rbtn_cloud_index).performClick();
        // Built with startTab rather than start so the tab host is its parent, which the switch
        // below finishes.
        home = startTab(tabs, CloudHomeActivity.class);
        home.findViewById(R.id.btn_switch).performClick();
        // The switch opens a popup of destinations; the latest popup the application shadow saw is
        // that menu.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.supplier).performClick();
        assertStarted(MainTabActivity.class, started());
        // Choosing the supplier platform both starts the main tab screen and closes the whole tab
        // host.
        assertTrue(tabs.isFinishing());

        Config.IsOpenEnterprise = false;
        // A new home screen reads the flag when it is created, so turning enterprise off hides the
        // switch.
        assertEquals(View.GONE, start(CloudHomeActivity.class, tabScreen(tabs)).findViewById(R.id.btn_switch).getVisibility());
    }

    @Test
    public void mallIndexMakesAButtonPerTripLoadingItsMall() {
        signIn();
        WebDetailActivity detail = page("/vmall/home.html");
        // jumpToCarsPage opens the mall index without loading anything into the calling page.
        call(detail, "Common", "jumpToCarsPage", "{}");
        Intent intent = started();
        assertStarted(CloudMallIndexActivity.class, intent);
        CloudMallIndexActivity index = start(CloudMallIndexActivity.class, intent);
        RadioGroup cars = index.findViewById(R.id.rb_cars);
        // The trip buttons are built when the server's trip list arrives, so the test waits for
        // all three instead of checking at once.
        waitFor(() -> cars.getChildCount() == 3);
        String mall = Config.PAGE_ADDRESS + "/vmall/mall.html?UserToken=" + mToken + "&baseUrl=" + Config.IP_ADDRESS_CLOUD;
        // The first trip is shown without a press: its store, car type and trip id are added to
        // the mall address.
        assertEquals(mall + "&StoreOid=S01&CarType=1&OId=T01", last(index));
        assertEquals("冷链专车", ((RadioButton) cars.getChildAt(2)).getText().toString());
        // Pressing the third button reloads the mall with that trip's store S02, car type 2 and
        // trip T03.
        cars.getChildAt(2).performClick();
        assertEquals(mall + "&StoreOid=S02&CarType=2&OId=T03", last(index));
        // the page asks for the trips again: the buttons are rebuilt and the first trip shows
        call(index, "Common", "reloadCarsData", "{}");
        waitFor(() -> last(index).endsWith("OId=T01"));
        // Still three buttons after the reload, so the old buttons were removed before the new
        // ones were added.
        assertEquals(3, cars.getChildCount());

        // without the trips (expired token) the mall shows for no trip
        Config.USER_TOKEN = "expired";
        // Same intent, new screen: with the token rejected there is no trip list, and the address
        // ends after baseUrl with no trip parameters.
        CloudMallIndexActivity none = start(CloudMallIndexActivity.class, intent);
        waitFor(() -> last(none) != null);
        assertTrue(last(none).endsWith("/vmall/mall.html?UserToken=expired&baseUrl=" + Config.IP_ADDRESS_CLOUD));
    }

    @Test
    public void webScreenLoadsItsPageKeepsTitlesAndSendsTheLocation() {
        signIn();
        WebDetailActivity detail = page("/Shop/myintegral.html");
        // The screen adds the token, the "data" extra as Oid, and the base address to the page
        // address it was given.
        String first = Config.PAGE_ADDRESS + "/Shop/myintegral.html?UserToken=" + mToken + "&Oid=00&baseUrl="
                + Config.IP_ADDRESS;
        assertEquals(first, last(detail));
        TextView title = detail.findViewById(R.id.txt_title_content);
        assertEquals("小碗商城", title.getText().toString());
        // the page follows a link whose address names its title
        String second = Config.PAGE_ADDRESS + "/Shop/integraldetail.html?title=%E7%A7%AF%E5%88%86%E6%98%8E%E7%BB%86";
        // Both entries go into the shadow's history so the screen's back step later has a previous
        // page to return to.
        shadowOf(web(detail)).pushEntryToHistory(first);
        shadowOf(web(detail)).pushEntryToHistory(second);
        // The finished-load callback is called directly; the screen reads the percent-encoded
        // title parameter from the address and shows it decoded.
        shadowOf(web(detail)).getWebViewClient().onPageFinished(web(detail), second);
        assertEquals("积分明细", title.getText().toString());

        // the page asks where the restaurant is
        LocationClient.setLocation(new BDLocation(31.3, 120.6, new Address("江苏省", "苏州市", "姑苏区", "人民路", "12号")));
        call(detail, "Common", "getCurrentAddress", "{}");
        // The address arrives through PutLocalAddress rather than the onAnswer callback, and only
        // after the location result is handled, hence the wait.
        waitFor(() -> last(detail).startsWith("javascript:PutLocalAddress("));
        assertTrue(last(detail).contains("苏州市姑苏区人民路12号"));
        // With no location the page gets no answer; the user sees a notice asking to turn on
        // location permission.
        LocationClient.setLocation(null);
        call(detail, "Common", "getCurrentAddress", "{}");
        notice("无法定位或定位权限未打开，请打开权限后重试");

        // back walks the page history, then closes the screen
        detail.findViewById(R.id.btn_title_left).performClick();
        assertEquals("小碗商城", title.getText().toString());
        assertFalse(detail.isFinishing());
        detail.findViewById(R.id.btn_title_left).performClick();
        assertTrue(detail.isFinishing());
        // other keys, such as the volume, are the system's
        assertFalse(detail.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        // a product page is told the cart count each time it shows
        assertEquals("javascript:PutShopCartQty()", last(page("/vmall/productlist.html")));
    }

    @Test
    public void dialogActionsAnswerTheButtonPressed() {
        signIn();
        WebDetailActivity detail = page("/Shop/index.html");
        // makeDialog only shows the message in an alert; no answer is checked for it.
        call(detail, "Common", "makeDialog", "{\"msg\":\"库存不足\"}");
        assertEquals("库存不足", alertMsg());
        call(detail, "Common", "makeDialog2", "{\"msg\":\"确定删除？\"}");
        // makeDialog2 answers the positive button through the page's confirm function and the
        // negative one through cancel, not through the adcallback name.
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(last(detail).startsWith("javascript:confirm({"));
        call(detail, "Common", "makeDialog2", "{\"msg\":\"确定删除？\"}");
        press(alert(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(last(detail).startsWith("javascript:cancel({"));
        // makeDialogRenew shows its message as a notice (noticeMsg from AppTest) rather than as an
        // alert.
        call(detail, "Common", "makeDialogRenew", "{\"msg\":\"服务即将到期\"}");
        assertEquals("服务即将到期", noticeMsg());

        // The Dialog plug-in's titles array labels the buttons: the second title goes on the
        // positive button.
        call(detail, "Dialog", "showAniAlert", "{\"msg\":\"加入购物车？\",\"titles\":[\"再看看\",\"加入\"]}");
        assertEquals("加入", alert().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(last(detail).startsWith("javascript:confirm({"));
        call(detail, "Dialog", "showAniAlert", "{\"msg\":\"加入购物车？\",\"titles\":[\"再看看\",\"加入\"]}");
        press(alert(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(last(detail).startsWith("javascript:cancel({"));
        // The Dialog plug-in's makeDialog answers its positive button through alertConfirm, unlike
        // the Common makeDialog above.
        call(detail, "Dialog", "makeDialog", "{\"msg\":\"已下单\"}");
        assertEquals("已下单", alertMsg());
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(last(detail).startsWith("javascript:alertConfirm({"));
    }

    @Test
    public void screenActionsOpenTheScreensAndPagesTheyName() {
        signIn();
        WebDetailActivity detail = page("/Shop/index.html");
        // A relative url is prefixed with the page address, and a new detail screen is started
        // with the cloud host as its base.
        call(detail, "Common", "startController",
                "{\"url\":\"/vmall/detail.html\",\"data\":\"P1\",\"target\":\"WebDetail\",\"title\":\"商品\",\"type\":\"1\"}");
        Intent intent = started();
        assertStarted(WebDetailActivity.class, intent);
        assertEquals(Config.PAGE_ADDRESS + "/vmall/detail.html", intent.getStringExtra("url"));
        assertEquals("P1", intent.getStringExtra("data"));
        assertEquals(Config.IP_ADDRESS_CLOUD, intent.getStringExtra("baseUrl"));
        // An absolute url is passed through unchanged.
        call(detail, "Common", "redirectUrl",
                "{\"url\":\"http://shop.example/a.html\",\"data\":\"2\",\"target\":\"WebDetail\",\"title\":\"活动\"}");
        assertEquals("http://shop.example/a.html", started().getStringExtra("url"));
        // The SettlementWay target opens the pay screen with the order number as data, even with
        // an empty url.
        call(detail, "Common", "startPaymentPage",
                "{\"url\":\"\",\"data\":\"M202405200001\",\"target\":\"SettlementWay\",\"title\":\"支付\"}");
        intent = started();
        assertStarted(SettlementWayActivity.class, intent);
        assertEquals("M202405200001", intent.getStringExtra("data"));
        // startSBController picks a native screen by name; PWDReset passes its data on as the
        // username.
        call(detail, "Common", "startSBController", "{\"name\":\"ShopCart\",\"data\":\"\"}");
        assertStarted(CloudCartActivity.class, started());
        call(detail, "Common", "startSBController", "{\"name\":\"PWDReset\",\"data\":\"mall\"}");
        intent = started();
        assertStarted(SecuritySettingActivity.class, intent);
        assertEquals("mall", intent.getStringExtra("username"));
        // With the visitor flag set, the action starts nothing and shows an alert that visitors
        // lack permission.
        Config.isJustHaveLook = true;
        call(detail, "Common", "startSBController", "{\"name\":\"PWDReset\",\"data\":\"guest\"}");
        assertNull(started());
        assertEquals("亲，目前您是游客身份，没有权限进行此操作哦！", alertMsg());
        // selectTabByIndex sets the static tab index before starting the tab host, which reads it
        // to pick its tab.
        call(detail, "Common", "selectTabByIndex", "{\"data\":2}");
        assertStarted(CloudMallTabActivity.class, started());
        assertEquals(2, CloudMallTabActivity.MCHECKTAB);
        // startWebPage loads into the same view, adding the token as lowercase usertoken, then the
        // data, then the ordinary base host.
        call(detail, "Common", "startWebPage", "{\"url\":\"" + Config.PAGE_ADDRESS + "/Shop/news.html\",\"data\":\"7\"}");
        assertEquals(Config.PAGE_ADDRESS + "/Shop/news.html?usertoken=" + mToken + "&data=7&baseUrl=" + Config.IP_ADDRESS,
                last(detail));
    }

    @Test
    public void tokenSettingsProgressAndFinishActions() {
        signIn();
        WebDetailActivity detail = page("/Shop/index.html");
        // getToken answers with the code "1", msg "success" and the token as data.
        call(detail, "Common", "getToken", "{}");
        assertEquals("javascript:onAnswer({\"code\":\"1\",\"msg\":\"success\",\"data\":\"" + mToken + "\"})", last(detail));
        // A callback field in the arguments takes the place of the adcallback name, so the
        // settings answer goes to onSetting.
        call(detail, "Common", "getsetting", "{\"callback\":\"onSetting\"}");
        assertTrue(last(detail).startsWith("javascript:onSetting({"));
        assertTrue(last(detail).contains("{\\\"isDebug\\\":\\\"1\\\",\\\"Version\\\":\\\"32\\\",\\\"UserToken\\\":\\\"" + mToken));
        call(detail, "Common", "showProgress", "{}");
        // mProgressDialog is read straight from the screen to see that the actions show and hide
        // the same dialog.
        assertTrue(detail.mProgressDialog.isShowing());
        call(detail, "Common", "hideProgress", "{}");
        assertFalse(detail.mProgressDialog.isShowing());
        call(detail, "Common", "finishController", "{}");
        assertTrue(detail.isFinishing());
        // A second page is needed because the first is already finishing; finish and
        // finishController both close the screen.
        WebDetailActivity other = page("/Shop/index.html");
        call(other, "Common", "finish", "{}");
        assertTrue(other.isFinishing());
    }

    @Test
    public void phoneCallShareAndLogOutActions() {
        signIn();
        WebDetailActivity detail = page("/Shop/index.html");
        // The number sits in a JSON string inside data; the call starts only after the
        // confirmation dialog's positive button.
        call(detail, "Common", "makephonecall", "{\"data\":\"{\\\"number\\\":\\\"4000000001\\\"}\"}");
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        Intent intent = started();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:4000000001", intent.getDataString());
        // An empty number shows an alert telling the user to contact customer service instead of
        // dialling.
        call(detail, "Common", "makephonecall", "{\"data\":\"{\\\"number\\\":\\\"\\\"}\"}");
        assertEquals("没有对应的电话号码，请联系客服人员", alertMsg());

        // Decoding and encoding again with flag 2 gives a thumbnail string with no line breaks, so
        // it fits inside a JSON value.
        String thumb = Base64.encodeToString(Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0), 2);
        String share = "{\"data\":\"{\\\"title\\\":\\\"消毒餐具\\\",\\\"desc\\\":\\\"优惠\\\",\\\"url\\\":\\\"http://shop.example/p1\\\","
                + "\\\"scene\\\":\\\"1\\\",\\\"thumbstr\\\":\\\"" + thumb + "\\\"}\"}";
        call(detail, "Common", "shareGoodsLink", share);
        // With WeChat reported as not installed, the share shows a toast and sends no request.
        assertEquals("请先安装微信!", ShadowToast.getTextOfLatestToast());
        assertTrue(WXAPIFactory.sentRequests().isEmpty());
        WXAPIFactory.setWXAppInstalled(true);
        call(detail, "Common", "shareGoodsLink", share);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests().get(0);
        assertEquals("消毒餐具", req.message.title);
        // The scene arrives as the string "1" in the page data and is sent to WeChat as the number
        // 1.
        assertEquals(1, req.scene);

        // A saved password and push alias are set first, so the test can see logout empty them to
        // "" rather than remove them.
        prefs().edit().putString("profilepwd", "654321").commit();
        app().getSharedPreferences("jpush", 0).edit().putString("alias", "mall").commit();
        call(detail, "Common", "logout", "{}");
        assertStarted(LoginActivity.class, started());
        assertEquals("", prefs().getString("profilepwd", null));
        assertEquals("", app().getSharedPreferences("jpush", 0).getString("alias", null));
        assertTrue(detail.isFinishing());
    }

    /** What a page gets from PutConfirmPayment on the cloud host (it asks before commonPayment by WeChat). */
    private String pagePrepay(String numbers, String way) throws Exception {
        // The parameters are put in the query string even though the request is a POST, matching
        // what the page sends.
        HttpURLConnection conn = (HttpURLConnection) new URL(Config.IP_ADDRESS_CLOUD
                + "/api/Restaurant/PutConfirmPayment?UserToken=" + mToken + "&orderNumbers=" + numbers
                + "&PaymentWay=" + way).openConnection();
        conn.setRequestMethod("POST");
        JsonObject reply = JsonParser.parseReader(new InputStreamReader(conn.getInputStream(), "UTF-8")).getAsJsonObject();
        // toString on the data element gives its JSON text, which the payment test puts straight
        // into the action's arguments.
        return reply.get("data").toString();
    }

    @Test
    public void paymentActionsStartThePayScreensAndPaymentsEndUnpaid() throws Exception {
        signIn();
        WebDetailActivity detail = page("/Shop/orderdetail.html");
        // startPayment opens the pay screen for a result with the ENTERPRISEORDER request code and
        // sets the static WeChat pay type to SC.
        call(detail, "Payment", "startPayment", "{\"data\":\"M202405200001\"}");
        Intent pay = started();
        assertStarted(SettlementWayActivity.class, pay);
        assertEquals("M202405200001", pay.getStringExtra("data"));
        assertEquals(WebDetailActivity.ENTERPRISEORDER, shadowOf(detail).getNextStartedActivityForResult().requestCode);
        assertEquals(WXPayEntryActivity.SC, WXPayEntryActivity.TYPE);
        // paid cash on delivery, the pay screen hands back "my orders"
        shadowOf(detail).receiveResult(pay, Activity.RESULT_OK,
                new Intent().putExtra("orderback", "orderback").putExtra("isGoToMain", true));
        assertEquals(Config.PAGE_ADDRESS + "/Shop/myorder.html?UserToken=" + mToken + "&Oid=null&baseUrl="
                + Config.IP_ADDRESS, last(detail));
        assertEquals("商城订单", ((TextView) detail.findViewById(R.id.txt_title_content)).getText().toString());
        // Because isGoToMain was set, back now starts the main tab screen on its REST tab rather
        // than walking page history.
        detail.findViewById(R.id.btn_title_left).performClick();
        assertStarted(MainTabActivity.class, started());
        assertEquals(MainTabActivity.REST, MainTabActivity.MCHECKTAB);

        detail = page("/vmall/shopcart.html");
        // A cart payment passes the page's list on unchanged to the enterprise payment list,
        // started for a result with request code 1.
        call(detail, "Payment", "startCartPayment", "{\"data\":\"[{\\\"Oid\\\":\\\"G1\\\",\\\"SCComeFrom\\\":\\\"1\\\"}]\"}");
        Intent cart = started();
        assertStarted(EnterprisePaymentListActivity.class, cart);
        assertEquals("[{\"Oid\":\"G1\",\"SCComeFrom\":\"1\"}]", cart.getStringExtra("data"));
        assertEquals(1, shadowOf(detail).getNextStartedActivityForResult().requestCode);

        // Alipay: the back end signs the order string, the user leaves Alipay without paying
        call(detail, "Payment", "commonPayment", "{\"type\":\"2\",\"data\":\"M202405200001,M202405200002\"}");
        // nextStarted from AppTest waits for the result screen, since the Alipay step finishes off
        // the main thread.
        Intent result = nextStarted(detail);
        assertStarted(WXPayEntryActivity.class, result);
        // The pay result screen gets resultCode -2 with type Ali, and both the prepay record and
        // the order keep status "0", so nothing is marked paid.
        assertEquals(-2, result.getIntExtra("resultCode", 0));
        assertEquals("Ali", result.getStringExtra("resultType"));
        // The total in the order string covers both orders together, as the back end computes it.
        assertTrue(PayTask.lastOrderInfo().contains("total_fee=\"154.00\""));
        JsonObject prepay = server.store().find("cloudPayments", "OrderNumbers", "M202405200001,M202405200002");
        assertEquals("0", prepay.get("Status").getAsString());
        assertEquals("0", server.store().find("mallOrders", "Number", "M202405200001").get("Status").getAsString());
        // an order already paid
        call(detail, "Payment", "commonPayment", "{\"type\":\"2\",\"data\":\"M202405180001\"}");
        // For an order already paid, no payment is made: a success alert is shown, and its
        // positive button closes the screen.
        waitFor(() -> alert() != null && "支付成功!".equals(alertMsg()));
        press(alert(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(detail.isFinishing());

        // WeChat: the page's prepay record goes to WeChat; no payment comes back
        detail = page("/vmall/shopcart.html");
        // The prepay record comes from the server the same way a page would get it, so the test
        // does not build it by hand.
        String record = pagePrepay("M202405200002", "1");
        call(detail, "Payment", "commonPayment", "{\"type\":\"1\",\"data\":" + record + "}");
        assertEquals("请先安装微信!", ShadowToast.getTextOfLatestToast());
        WXAPIFactory.setWXAppInstalled(true);
        call(detail, "Payment", "commonPayment", "{\"type\":\"1\",\"data\":" + record + "}");
        PayReq req = (PayReq) WXAPIFactory.sentRequests().get(WXAPIFactory.sentRequests().size() - 1);
        // The request sent to WeChat carries the record's Prepayid; the last sent request is used
        // because earlier tests or calls may have sent others.
        assertEquals(JsonParser.parseString(record).getAsJsonObject().get("Prepayid").getAsString(), req.prepayId);
        // No result screen is started and the order stays unpaid, since WeChat sends back no
        // payment in the test.
        assertNull(started());
        assertEquals("0", server.store().find("mallOrders", "Number", "M202405200002").get("Status").getAsString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "xhdpi") // the panel's height is in pixels on any screen
    public void signViewAnswersTheSignatureInBase64() throws Exception {
        signIn();
        WebDetailActivity detail = page("/Shop/confirm.html");
        call(detail, "Sign", "showSignView", "{\"callback\":\"onSigned\"}");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The panel's height is the dimension in pixels minus 84; fixing the density keeps the
        // expected value the same on every run.
        assertEquals(detail.getResources().getDimensionPixelSize(R.dimen.dialog_sign_img_height) - 84,
                popup.getContentView().findViewById(R.id.pop_panel).getLayoutParams().height);
        View pad = popup.getContentView().findViewById(R.id.iv);
        popup.getContentView().findViewById(R.id.btn_save).performClick();
        // Saving an empty pad is refused with a notice and nothing is sent to the page.
        assertEquals("亲，你没有签名，无法提交哦", noticeMsg());
        long t = SystemClock.uptimeMillis();
        // A down and then a move event draw one stroke, which is enough for the pad to count as
        // signed.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        popup.getContentView().findViewById(R.id.btn_save).performClick();
        // confirm from AppTest accepts the dialog that asks whether to submit; only then is the
        // signature sent.
        confirm();
        String answer = last(detail);
        assertTrue(answer.startsWith("javascript:onSigned({"));
        // The answer is a JSON object inside the callback's parentheses; its data field holds the
        // image as Base64.
        String data = new JSONObject(answer.substring(answer.indexOf('(') + 1, answer.length() - 1)).getString("data");
        // Bytes 1 to 3 of a PNG file spell "PNG" (its signature), so the test checks the format
        // without decoding the image.
        String png = new String(Base64.decode(data, 0), 1, 3);
        assertEquals("PNG", png);
        assertFalse(popup.isShowing());
    }

    private void push(String extra, boolean open) {
        // open false only delivers the push; true also acts as if the user opened it, which starts
        // a screen.
        JPushInterface.deliverPush(app(), null, "小碗通知", extra, open);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushesStoreCountsAndOpenTheScreenTheirTypeNames() {
        // Types 1 and 2 store their counts in preferences, profileinventory and profileconfirm, as
        // strings, and start nothing when not opened.
        push("{\"type\":\"1\",\"unConfrimCount\":\"3\"}", false);
        assertEquals("3", prefs().getString("profileinventory", null));
        push("{\"type\":\"2\",\"unConfrimCount\":\"4\"}", false);
        assertEquals("4", prefs().getString("profileconfirm", null));
        assertNull(started());

        // Before signIn there is no token, so opening the push starts the login screen with a push
        // extra rather than the page.
        push("{\"type\":\"21\",\"url\":\"/Shop/complaint.html\",\"title\":\"投诉\",\"params\":\"C1\"}", true);
        Intent intent = started();
        assertStarted(LoginActivity.class, intent);
        assertTrue(intent.hasExtra("push"));

        signIn();
        push("{\"type\":\"21\",\"url\":\"/Shop/complaint.html\",\"title\":\"投诉\",\"params\":\"C1\"}", true);
        intent = started();
        assertStarted(WebDetailActivity.class, intent);
        // Signed in, type 21 opens a detail screen with the address prefixed by the page address
        // and params as its data.
        assertEquals(Config.PAGE_ADDRESS + "/Shop/complaint.html", intent.getStringExtra("url"));
        assertEquals("C1", intent.getStringExtra("data"));
        // Type 52 opens the mall tab host on tab 2; as the address already has a query, the token
        // and base are added after "&".
        push("{\"type\":\"52\",\"url\":\"/vmall/orderdetail.html?Number=M1\"}", true);
        intent = started();
        assertStarted(CloudMallTabActivity.class, intent);
        CloudMallTabActivity tabs = start(CloudMallTabActivity.class, intent);
        assertEquals(2, tabs.getTabHost().getCurrentTab());
        assertEquals(Config.PAGE_ADDRESS + "/vmall/orderdetail.html?Number=M1&UserToken=" + mToken + "&baseUrl="
                + Config.IP_ADDRESS_CLOUD, last(start(CloudOrderActivity.class, tabScreen(tabs))));
        // Type 103 flattens its params: the Oid value comes first, then the other fields follow as
        // key=value pairs joined by "&", and the cloud host is the base.
        push("{\"type\":\"103\",\"url\":\"/vmall/entry.html\",\"title\":\"入场\",\"params\":\"{\\\"Oid\\\":\\\"E1\\\","
                + "\\\"businessType\\\":\\\"2\\\",\\\"ontimeid\\\":\\\"T01\\\",\\\"storeid\\\":\\\"S01\\\",\\\"ontimeEntryOid\\\":\\\"N1\\\"}\"}", true);
        intent = started();
        assertEquals("E1&businessType=2&ontimeid=T01&storeid=S01&ontimeEntryOid=N1", intent.getStringExtra("data"));
        assertEquals(Config.IP_ADDRESS_CLOUD, intent.getStringExtra("baseUrl"));
        // Opening a count notice starts the app's start-up screen rather than a page.
        push("{\"type\":\"1\",\"unConfrimCount\":\"5\"}", true);
        assertStarted(FlashActivity.class, started());
        // one with no data, or of a type not listed, opens the app too
        push("", true);
        assertStarted(FlashActivity.class, started());
        push("{\"type\":\"28\"}", true);
        assertStarted(FlashActivity.class, started());

        // a trip's notice opens the mall index on that trip
        push("{\"type\":\"100\",\"params\":\"{\\\"OId\\\":\\\"T02\\\",\\\"ProductOid\\\":\\\"P9\\\"}\"}", true);
        intent = started();
        assertStarted(CloudMallIndexActivity.class, intent);
        CloudMallIndexActivity index = start(CloudMallIndexActivity.class, intent);
        waitFor(() -> last(index) != null);
        assertEquals(Config.PAGE_ADDRESS + "/vmall/mall.html?UserToken=" + mToken + "&baseUrl=" + Config.IP_ADDRESS_CLOUD
                + "&OId=T02&ProductOid=P9", last(index));
        // The checked trip button has id 1.
        assertEquals(1, ((RadioGroup) index.findViewById(R.id.rb_cars)).getCheckedRadioButtonId());
    }

    @Test
    public void weChatRefreshReachesAppRegister() {
        // The refresh broadcast reaches the app's receiver, which registers the app with WeChat
        // under Constants.APP_ID.
        app().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Constants.APP_ID, WXAPIFactory.registeredApps().get(0));
    }
}
