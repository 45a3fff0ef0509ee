/*
 * Drives the app's home and restaurant screens end to end under Robolectric, against a local back
 * end whose store each test seeds and then reads back. Each test logs in, starts a screen, clicks
 * its views and follows the started intents into the next screen. Results from child screens are
 * handed back by hand through receiveResult, since nothing routes them. Helpers turn intents into
 * short screen names, served pictures into expected colours, and QR bitmaps back into text. Static
 * app state such as the guest flag and the tab choice is set and reset inside the tests that use
 * it.
 */
package com.obverix.rantplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obverix.rantplus.activities.DetailEditActivity;
import com.obverix.rantplus.activities.EditInfoActivity;
import com.obverix.rantplus.activities.LoginActivity;
import com.obverix.rantplus.activities.MainActivity;
import com.obverix.rantplus.activities.MainTabActivity;
import com.obverix.rantplus.activities.MapLocationActivity;
import com.obverix.rantplus.activities.MineActivity;
import com.obverix.rantplus.activities.MyQRcodeActivity;
import com.obverix.rantplus.activities.MyShareQRcodeActivity;
import com.obverix.rantplus.activities.ProfileActivity;
import com.obverix.rantplus.activities.R;
import com.obverix.rantplus.activities.RecoveryActivity;
import com.obverix.rantplus.activities.RestaurantAddressActivity;
import com.obverix.rantplus.activities.RestaurantCategoryActivity;
import com.obverix.rantplus.activities.SupplierActivity;
import com.obverix.rantplus.activities.cloud.CloudMallIndexActivity;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.RestCategory;
import com.obverix.rantplus.models.Restaurant;
import com.obverix.rantplus.widgets.SlideShowView;
import com.tencent.tauth.Tencent;
import com.zaltavo.widgets.ADCustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import server.BackendServer;

/** Issue 5: the home tabs, the main grid, mine, profile, the restaurant's editors, QR codes, map, supplier, recovery. */
public class HomeTest extends AppTest {

    /** Clicks the view and returns the screen it opened (null when none). */
    private static Intent opens(Activity activity, int id) {
        // Clicking first and then taking the next started intent ties the result to this click,
        // provided no earlier start is still queued; null means the click opened nothing.
        click(activity, id);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String name(Intent intent) {
        // The greedy pattern drops everything up to the last dot, so both
        // ".activities.MainActivity" and a fully qualified name become "MainActivity".
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** The colour of the picture the stand-in back end serves at the path. */
    private static int served(String path) {
        // Keeps the low 24 bits of the path's hash and forces full alpha: a hash of 0x12345678
        // gives 0xff345678, and a hash of -1 gives 0xffffffff, so every picture is opaque and
        // distinct paths almost always differ in colour.
        return 0xff000000 | (path.hashCode() & 0xffffff);
    }

    private static int color(Drawable drawable) {
        // Pixel (1,1) is read, so the bitmap must be at least 2 by 2; callers check for a
        // BitmapDrawable first because the cast throws on any other drawable.
        return ((BitmapDrawable) drawable).getBitmap().getPixel(1, 1);
    }

    private Restaurant restaurant(String oid) {
        // Parsing the stored JSON gives a fresh Restaurant each call, so tests can blank or change
        // fields without touching the server's copy.
        return new Gson().fromJson(server.store().restaurant(oid), Restaurant.class);
    }

    /** The intent EditInfoActivity is opened with: the restaurant and every dish category. */
    private Intent editInfo() {
        // Every category in the store goes into the extra, not only the restaurant's selected
        // ones; the category editor lists from this set.
        ArrayList<RestCategory> all = new ArrayList<>();
        for (com.google.gson.JsonElement c : server.store().findAll("dishCategories", null, null)) {
            all.add(new Gson().fromJson(c, RestCategory.class));
        }
        // Uses R1001, the restaurant the default login works with throughout these tests.
        return new Intent(app(), EditInfoActivity.class).putExtra("restaurant", restaurant("R1001"))
                .putExtra("category", all);
    }

    /** The screen the tab host shows (Robolectric's TabHost keeps each tab's intent, it starts none). */
    private static String shown(MainTabActivity tabs) {
        // Reads the current tab spec's content intent, so the assertion follows which tab is
        // selected rather than any activity that actually ran.
        return name(shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
    }

    /**
     * The mall account gets the two-tab host with the mall tab checked first; the default account
     * gets no tab buttons and only the restaurant screen.
     */
    @Test
    public void mainTabSwitchesBetweenMallAndRestaurant() {
        login("mall", "654321");
        ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(app(), MainTabActivity.class)).setup();
        MainTabActivity tabs = c.get();
        RadioButton mall = tabs.findViewById(R.id.Rbtn_mall);
        assertEquals("绿叶商城", mall.getText().toString());
        assertTrue(mall.isChecked());
        assertEquals("CloudMallIndexActivity", shown(tabs));
        tabs.findViewById(R.id.Rbtn_myrestaurant).performClick();
        assertEquals("MainActivity", shown(tabs));
        c.pause();
        // MCHECKTAB is static and is read on resume; the assertion after the next pause shows it
        // is back to 0, so a forced tab is used once only.
        MainTabActivity.MCHECKTAB = MainTabActivity.MALL;
        c.resume();
        assertEquals("CloudMallIndexActivity", shown(tabs));
        c.pause();
        assertEquals(0, MainTabActivity.MCHECKTAB);

        // The second login replaces the mall session before the tab host is opened again.
        login();
        tabs = open(MainTabActivity.class);
        assertEquals(View.GONE, tabs.findViewById(R.id.Rg_btns).getVisibility());
        assertEquals("MainActivity", shown(tabs));
    }

    @Test
    public void mainGridOpensItsScreensAndPagesWithBadges() {
        // Preset counts must show up as badges on the confirm and inventory cells and be reset to
        // "0" once those cells are clicked.
        prefs().edit().putString("profileconfirm", "3").putString("profileinventory", "2").commit();
        MainActivity main = start(MainActivity.class, login());
        GridView grid = main.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        assertEquals(View.GONE, main.findViewById(R.id.slideshowView).getVisibility());
        // Each row is label, target and optional badge; a target starting with "/" is a web page
        // opened inside WebDetailActivity, and null marks the upgrade cell, which is only checked
        // for its label here.
        String[][] cells = {{"验货确认", "DeliveryConfirmActivity", "3"}, {"日常加单", "RequestActivity"},
                {"对账付款", "SettlementActivity"}, {"盘点确认", "InventoryManageActivity", "2"},
                {"日常换货", "ReturnsActivity"}, {"我的档案", "/Shop/my.html"}, {"我要投诉", "ComplainActivity"},
                {"联系供应商", "SupplierActivity"}, {"积分商城", "/Shop/integralshop.html"},
                {"我的积分", "/Shop/myintegral.html"}, {"关联餐厅", "/Shop/relation.html"}, {"关于", "AboutActivity"},
                {"一键升级", null}};
        // Thirteen cells for the default account; the mall account's grid has fifteen.
        assertEquals(cells.length, grid.getAdapter().getCount());
        for (int i = 0; i < cells.length; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            TextView label = cell.findViewById(R.id.list_main_button);
            TextView badge = cell.findViewById(R.id.lable_point);
            assertEquals(cells[i][0], label.getText().toString());
            // A row without a third entry expects no visible badge, so a badge that appears where
            // none is listed fails too.
            assertEquals(cells[i].length > 2 ? cells[i][2] : null,
                    badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null);
            // The upgrade cell would start an update check, so it is not clicked here.
            if (cells[i][1] == null) continue;
            label.performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            if (cells[i][1].startsWith("/")) {
                assertEquals("WebDetailActivity", name(next));
                assertEquals(Config.PAGE_ADDRESS + cells[i][1], next.getStringExtra("url"));
                assertEquals(cells[i][0], next.getStringExtra("title"));
            } else {
                assertEquals(cells[i][1], name(next));
            }
        }
        // Both counts are back at "0" only because the loop above clicked their cells.
        assertEquals("0", prefs().getString("profileconfirm", ""));
        assertEquals("0", prefs().getString("profileinventory", ""));
    }

    @Test
    public void enterpriseMainShowsTheBackEndsBannerAndMallEntries() {
        login("mall", "654321");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class)).setup();
        MainActivity main = c.get();
        GridView grid = main.findViewById(R.id.gridView);
        // Waiting for all fifteen cells ensures the mall entries have arrived before the banner is
        // checked.
        waitFor(() -> grid.getAdapter().getCount() == 15);
        assertEquals(View.GONE, main.findViewById(R.id.img_top).getVisibility());
        ViewGroup pager = main.findViewById(R.id.viewpager_main);
        // The first page must carry the downloaded banner picture, identified by the colour served
        // for its path.
        waitFor(() -> pager.getChildCount() > 0 && pager.getChildAt(0).getBackground() instanceof BitmapDrawable
                && color(pager.getChildAt(0).getBackground()) == served("/pic/ad1.png"));
        pager.getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The banner's click opens the product page with its product id as data.
        assertEquals(Config.PAGE_ADDRESS + "/shop/productdetail.html", next.getStringExtra("url"));
        assertEquals("P1001", next.getStringExtra("data"));
        // a drag that a parent takes over ends in a cancel: the slideshow plays on
        SlideShowView show = main.findViewById(R.id.slideshowView);
        // A down at x=100 then moves to 200 and 260, ten time units apart, forms a drag; touching
        // pauses play.
        int[] xs = {100, 200, 260};
        for (int i = 0; i < xs.length; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, xs[i], 50, 0));
        }
        assertFalse(show.getPlayStatus());
        // A cancel at x=260 ends the gesture, and play must resume without a lift.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_CANCEL, 260, 50, 0));
        assertTrue(show.getPlayStatus());
        c.pause(); // stops the slideshow's timer thread
    }

    @Test
    public void updateCheckOffersTheUpgradeAndAForcedOneCannotBeDismissed() {
        MainActivity main = start(MainActivity.class, login());
        GridView grid = main.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Position 12 is the upgrade cell, the last row of the grid table above.
        View upgrade = grid.getAdapter().getView(12, null, grid).findViewById(R.id.list_main_button);
        upgrade.performClick();
        waitFor(() -> "已是最新版本".equals(noticeMsg()));

        // Raising the latest version in the back end's settings turns the same click from the
        // up-to-date notice into a download offer.
        server.store().settings().addProperty("LatestAppVersion", 33);
        upgrade.performClick();
        waitFor(() -> "发现新版本，是否下载更新？".equals(noticeMsg()));
        assertEquals("下载", ((ADCustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton().getText().toString());

        server.store().settings().addProperty("IsForceUpdate", true);
        // With the force flag set, a fresh start raises the update dialog itself, without any
        // click.
        main = start(MainActivity.class, login());
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前版本已不能使用，请更新到最新版本。", shadowOf(forced).getMessage().toString());
        assertFalse(shadowOf(forced).isCancelable());
        forced.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button's effect is posted to the main looper, so it runs only once the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void guestSeesTheGuestBannerAndLogOutClearsThePassword() {
        LoginActivity login = open(LoginActivity.class);
        // The guest button on the login screen starts the main screen without an account, which
        // shows the guest notice and a button back to login.
        login.findViewById(R.id.btn_customer).performClick();
        MainActivity main = start(MainActivity.class, nextStarted(login));
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_showmode).getVisibility());
        assertEquals("LoginActivity", name(opens(main, R.id.btn_exitmode)));

        main = start(MainActivity.class, login());
        assertEquals(View.GONE, main.findViewById(R.id.txt_showmode).getVisibility());
        // The title's right button asks for confirmation before logging out.
        main.findViewById(R.id.btn_title_right).performClick();
        confirm();
        assertEquals("LoginActivity", name(shadowOf(main).getNextStartedActivity()));
        // The saved password is emptied, not removed, so the lookup returns "" instead of the null
        // default.
        assertEquals("", prefs().getString("profilepwd", null));
        assertTrue(main.isFinishing());
    }

    @Test
    public void mineShowsTheRestaurantAndOpensItsPages() {
        // The mall account's restaurant gets a picture URL before login, so the icon must load it
        // from the back end.
        server.store().restaurant("R1002").addProperty("PhotoUrl", server.baseUrl() + "/pic/mall.png");
        login("mall", "654321");
        MineActivity mine = open(MineActivity.class);
        assertEquals("大河酒楼", text(mine, R.id.mine_name));
        ImageView icon = mine.findViewById(R.id.mine_icon);
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && color(icon.getDrawable()) == served("/pic/mall.png"));
        Intent page = opens(mine, R.id.look_information);
        assertEquals(Config.PAGE_ADDRESS + "/Shop/my.html", page.getStringExtra("url"));
        assertEquals("大河酒楼", page.getStringExtra("title"));
        assertEquals(Config.PAGE_ADDRESS + "/vmall/wallet.html", opens(mine, R.id.can_balance).getStringExtra("url"));
        page = opens(mine, R.id.btn_recycle_his);
        assertEquals(Config.PAGE_ADDRESS + "/vmall/recylerecord.html", page.getStringExtra("url"));
        // The recycle record is loaded from the cloud address, so the page receives a different
        // base URL from the others.
        assertEquals(Config.IP_ADDRESS_CLOUD, page.getStringExtra("baseUrl"));
        assertEquals("ReceivingGoodsActivity", name(opens(mine, R.id.shou_huo_xin_xi)));
        Intent main = opens(mine, R.id.can_ju_ye_wu);
        assertEquals("MainActivity", name(main));
        // The main screen is told it was opened from here through the "source" extra.
        assertEquals("MineActivity", main.getStringExtra("source"));
        mine.findViewById(R.id.btn_logout).performClick();
        confirm();
        assertEquals("LoginActivity", name(shadowOf(mine).getNextStartedActivity()));
        assertEquals("", prefs().getString("profilepwd", null));
    }

    @Test
    public void profileLoadsAndOpensItsPanelsAndShares() {
        // The URL is added after login, so the picture can only come from the profile fetch the
        // profile screen makes.
        login();
        // a picture the log in did not hand out: only GetMyDetail brings it
        server.store().restaurant("R1001").addProperty("PhotoUrl", server.baseUrl() + "/pic/demo.png");
        // An auto login hands its next intent to the profile screen, which then reads the
        // restaurant fresh.
        LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class).putExtra("autologin", "1"));
        ProfileActivity profile = start(ProfileActivity.class, nextStarted(login));
        assertEquals("小桥面馆", text(profile, R.id.txt_title_content));
        ImageView icon = profile.findViewById(R.id.img_profile);
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && color(icon.getDrawable()) == served("/pic/demo.png"));
        // Panels and screens are parallel arrays: entry i of one must match entry i of the other,
        // and both QR panels open the same share screen.
        int[] panels = {R.id.panel_collecting, R.id.panel_exchange, R.id.panel_exchange_trace, R.id.panel_receive_trace,
                R.id.panel_payment_list, R.id.panel_security, R.id.panel_about, R.id.panel_qrcode_rest, R.id.panel_qrcode_driver};
        String[] screens = {"RecoveryActivity", "ReturnsActivity", "ExchangeTrackingActivity", "ReceivedTrackingActivity",
                "PaymentListActivity", "SecuritySettingActivity", "AboutActivity", "MyShareQRcodeActivity", "MyShareQRcodeActivity"};
        for (int i = 0; i < panels.length; i++) {
            assertEquals(screens[i], name(opens(profile, panels[i])));
        }
        profile.findViewById(R.id.panel_share_rest).performClick();
        // The share sheet is a popup window; its two choices are found by tag, "0" sharing the app
        // link and "1" writing an SMS.
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        sheet.findViewWithTag("0").performClick();
        assertEquals(Config.DOWNLOAD_REST_APP_ADDRESS, Tencent.lastShare().getString("targetUrl"));
        profile.findViewById(R.id.panel_share_driver).performClick();
        sheet.findViewWithTag("1").performClick();
        Intent sms = shadowOf(profile).getNextStartedActivity();
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(Config.DOWNLOAD_DRIVER_APP_ADDRESS));

        // The guest flag is static, so it is set back to false below before the next screen is
        // opened.
        Config.isJustHaveLook = true;
        assertNull(opens(profile, R.id.panel_security));
        assertEquals("亲，目前您是游客身份，没有权限进行此操作哦！", noticeMsg());

        // a profile that can't be read leaves the screen as it was, and security still opens
        Config.isJustHaveLook = false;
        // A success reply whose payload is plain text instead of a profile object must end in the
        // JSON error toast and leave the panels working.
        server.on("/api/Restaurant/GetMyDetail", req -> BackendServer.success("不是资料"));
        ProfileActivity unread = open(ProfileActivity.class);
        waitFor(() -> unread.getString(R.string.msg_network_json_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("SecuritySettingActivity", name(opens(unread, R.id.panel_security)));
    }

    @Test
    public void editorsSaveTheWholeRestaurant() throws Exception {
        login();
        // The main category line shows the restaurant's selected category with a leading space.
        EditInfoActivity edit = start(EditInfoActivity.class, editInfo());
        assertEquals(" 川菜", text(edit, R.id.txt_main));

        Intent toName = opens(edit, R.id.panel_name_edit);
        DetailEditActivity detail = start(DetailEditActivity.class, toName);
        View save = detail.findViewById(R.id.btn_title_right);
        // Save stays disabled until the text differs from what was loaded.
        assertFalse(save.isEnabled());
        ((EditText) detail.findViewById(R.id.edit_content)).setText("小桥面馆二店");
        save.performClick();
        waitFor(detail::isFinishing);
        // The new name is checked in the store, then the result is passed back so the edit screen
        // shows it too.
        assertEquals("小桥面馆二店", server.store().restaurant("R1001").get("CompanyName").getAsString());
        assertEquals(EditInfoActivity.REQUEST_EDIT_COMPLETED, shadowOf(detail).getResultCode());
        shadowOf(edit).receiveResult(toName, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("小桥面馆二店", text(edit, R.id.txt_edit_restname));

        Intent toDishes = opens(edit, R.id.panel_maindish_edit);
        RestaurantCategoryActivity cats = start(RestaurantCategoryActivity.class, toDishes);
        GridView grid = cats.findViewById(R.id.stack_category);
        ((CheckBox) grid.getChildAt(2)).setChecked(true);
        // 川菜's cell taken again for 粤菜 (unticked) changes neither
        grid.getAdapter().getView(1, grid.getChildAt(0), grid);
        cats.findViewById(R.id.btn_title_right).performClick();
        waitFor(cats::isFinishing);
        // Two categories are saved, and the name from the earlier edit survives, so the category
        // save sends the whole restaurant.
        assertEquals(2, server.store().restaurant("R1001").getAsJsonArray("SelectedDishCategories").size());
        assertEquals("小桥面馆二店", server.store().restaurant("R1001").get("CompanyName").getAsString());
        shadowOf(edit).receiveResult(toDishes, shadowOf(cats).getResultCode(), shadowOf(cats).getResultIntent());
        // The order of the two selected categories is not fixed, so either order is accepted.
        assertTrue(text(edit, R.id.txt_main).matches("( 川菜 湘菜| 湘菜 川菜)"));

        // a picture picked from the gallery is read from its file and sent as Base64
        File picked = new File(app().getCacheDir(), "picked.jpg");
        // A 240 by 320 solid red picture, written as JPEG, gives a known size and colour to check
        // after the upload.
        Bitmap photo = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri uri = Uri.parse("content://gallery/images/7");
        // The cursor maps the picked content URI to the file's path in the DATA column, which is
        // how the screen finds the file.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][] {{picked.getPath()}});
        shadowOf(edit.getContentResolver()).setCursor(uri, row);
        edit.findViewById(R.id.panel_icon_edit).performClick();
        // The first item of the picture dialog picks from the gallery, the second opens the
        // camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData()); // the user's own pictures
        // Handing back the content URI starts the read, scaling and upload.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> "图片提交成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(server.baseUrl() + "/photo/R1001.jpg",
                server.store().restaurant("R1001").get("PhotoUrl").getAsString());
        byte[] sent = server.store().file("/photo/R1001.jpg");
        Bitmap got = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        // 320 down to 160 is a factor of two, so 240 becomes 120 wide.
        assertEquals(120, got.getWidth()); // scaled down to about 160 px high
        // JPEG is lossy, so the centre pixel (60,80) is checked against loose red and green
        // thresholds rather than exact red.
        assertTrue(Color.red(got.getPixel(60, 80)) > 200 && Color.green(got.getPixel(60, 80)) < 60);

        // a camera that left no picture sends nothing
        edit.findViewById(R.id.panel_icon_edit).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // A camera result with no data intent must fail with an error toast.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals("操作出错", ShadowToast.getTextOfLatestToast());
        // Waiting for outstanding requests first makes the unchanged file a proof that nothing was
        // uploaded.
        requestsDone();
        assertArrayEquals(sent, server.store().file("/photo/R1001.jpg"));
    }

    @Test
    public void addressChecksItsFieldsFillsTheLocationAndTakesTheMapsPick() {
        login();
        // with no fix, the seeded address is geocoded; the map opens there and hands back the marker's place
        EditInfoActivity edit = start(EditInfoActivity.class, editInfo());
        // No location fix is set yet, so the coordinates passed to the map come from geocoding the
        // stored address.
        Intent toAddress = opens(edit, R.id.panel_address);
        RestaurantAddressActivity address = start(RestaurantAddressActivity.class, toAddress);
        Intent toMap = opens(address, R.id.panel_address_edit);
        assertEquals("32.06", toMap.getStringExtra("lat"));
        MapLocationActivity map = start(MapLocationActivity.class, toMap);
        MapView view = map.findViewById(R.id.mapview);
        assertEquals(118.78, view.getMap().getMapStatus().target.longitude, 1e-9);
        // Moving the map's target stands in for the user dragging it; confirming returns the
        // target as strings, latitude first.
        view.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(new LatLng(31.31, 120.61)).build()));
        click(map, R.id.btn_title_right);
        waitFor(map::isFinishing);
        assertEquals("31.31", shadowOf(map).getResultIntent().getStringArrayExtra("location")[0]);
        shadowOf(address).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // Returning from the map replaces the area with the one found at the new point.
        assertEquals("江苏省苏州市姑苏区", text(address, R.id.txt_area));
        click(address, R.id.btn_title_right);
        waitFor(address::isFinishing);
        shadowOf(edit).receiveResult(toAddress, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        // The edit screen joins area and detailed address into one line.
        assertEquals("江苏省苏州市姑苏区中山路88号", text(edit, R.id.txt_restaurant_area));
        JsonObject stored = server.store().restaurant("R1001");
        assertEquals("江苏省苏州市姑苏区", stored.get("Province").getAsString() + stored.get("City").getAsString()
                + stored.get("County").getAsString());

        // with no area kept, a fix fills it, province first
        Restaurant none = restaurant("R1001");
        none.setProvince("");
        none.setCity("");
        none.setCounty("");
        Intent intent = new Intent(app(), RestaurantAddressActivity.class).putExtra("restaurant", none);
        address = start(RestaurantAddressActivity.class, intent);
        click(address, R.id.btn_title_right);
        assertEquals("请填写您的省市区区域!", ShadowToast.getTextOfLatestToast());

        // Once a fix is available, a new screen fills the empty area from it, starting with the
        // province.
        LocationClient.setLocation(new BDLocation(30.27, 120.13, new Address("浙江省", "杭州市", "西湖区", "文三路", "5号")));
        address = start(RestaurantAddressActivity.class, intent);
        assertEquals("浙江省杭州市西湖区", text(address, R.id.txt_area));
        EditText detail = address.findViewById(R.id.edit_address_detail);
        // Clearing the detail shows its own check runs after the area check.
        detail.setText("");
        click(address, R.id.btn_title_right);
        assertEquals("请填写您的详细地址!", ShadowToast.getTextOfLatestToast());
        detail.setText("文三路5号");
        click(address, R.id.btn_title_right);
        waitFor(address::isFinishing);
        stored = server.store().restaurant("R1001");
        assertEquals("浙江省杭州市西湖区文三路5号", stored.get("Province").getAsString() + stored.get("City").getAsString()
                + stored.get("County").getAsString() + stored.get("Address").getAsString());
        // A valid save returns the same completion code as the other editors.
        assertEquals(EditInfoActivity.REQUEST_EDIT_COMPLETED, shadowOf(address).getResultCode());

        // an area the map can't find is looked up twice, then kept as it stands
        Restaurant far = restaurant("R1001");
        far.setProvince("西藏自治区");
        far.setCity("那曲市");
        far.setCounty("色尼区");
        address = start(RestaurantAddressActivity.class, intent.putExtra("restaurant", far));
        click(address, R.id.btn_title_right);
        waitFor(address::isFinishing);
        stored = server.store().restaurant("R1001");
        assertEquals("西藏自治区那曲市色尼区", stored.get("Province").getAsString() + stored.get("City").getAsString()
                + stored.get("County").getAsString());
    }

    private static String decode(ImageView view) throws Exception {
        // The QR picture is drawn over white first, because the luminance source uses only red,
        // green and blue, so transparent pixels would read as dark.
        Bitmap code = ((BitmapDrawable) view.getDrawable()).getBitmap();
        Bitmap white = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(white);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(code, 0, 0, null);
        int[] px = new int[white.getWidth() * white.getHeight()];
        white.getPixels(px, 0, white.getWidth(), 0, 0, white.getWidth(), white.getHeight());
        // Decoding throws if no code is found, which fails the calling test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(white.getWidth(), white.getHeight(), px)))).getText();
    }

    @Test
    public void qrCodesDecodeBackToTheirText() throws Exception {
        login();
        EditInfoActivity edit = start(EditInfoActivity.class, editInfo());
        // The personal card's code holds the restaurant id.
        MyQRcodeActivity card = start(MyQRcodeActivity.class, opens(edit, R.id.panel_qrcode));
        assertEquals("小桥面馆", text(card, R.id.txt_company_name));
        assertEquals("R1001", decode(card.findViewById(R.id.qrcode)));
        // One intent is reused: the second putExtra replaces "type", so the first start gets
        // "rest" and the second "driver".
        Intent share = new Intent(app(), MyShareQRcodeActivity.class);
        assertEquals(Config.SHARE_REST_ADDRESS, decode(start(MyShareQRcodeActivity.class,
                share.putExtra("type", "rest")).findViewById(R.id.qrcode)));
        MyShareQRcodeActivity driver = start(MyShareQRcodeActivity.class, share.putExtra("type", "driver"));
        assertEquals("司机二维码", text(driver, R.id.txt_title_content));
        assertEquals(Config.SHARE_CAR_ADDRESS, decode(driver.findViewById(R.id.qrcode)));
    }

    @Test
    public void supplierShowsItsContactsDialsAndFallsBackToThePlatform() {
        // Cell 7 of the grid is the supplier contact.
        MainActivity main = start(MainActivity.class, login());
        GridView grid = main.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        grid.getAdapter().getView(7, null, grid).findViewById(R.id.list_main_button).performClick();
        SupplierActivity supplier = start(SupplierActivity.class, shadowOf(main).getNextStartedActivity());
        waitFor(() -> text(supplier, R.id.txt_suppliername).equals("清泉餐具服务"));
        assertEquals("周经理", text(supplier, R.id.txt_contacts));
        assertEquals("13700001111", text(supplier, R.id.txt_delivery_mobile));
        // The contact button asks first, then calls the service number rather than the delivery
        // mobile shown on the screen.
        supplier.findViewById(R.id.btn_server_contact).performClick();
        confirm();
        Intent call = shadowOf(supplier).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000001", call.getDataString());

        // Clearing the reset flag lets this account log in normally; its restaurant has no
        // supplier, so the platform's details are shown.
        server.store().account("reset").addProperty("MustResetPWD", false);
        login("reset", "111111");
        SupplierActivity free = open(SupplierActivity.class);
        waitFor(() -> text(free, R.id.txt_suppliername).equals("示例平台"));
    }

    @Test
    public void recoveryListsTablewareAwaitingCollectionByDate() {
        login();
        // The recovery screen is reached through the profile panel, as a user would reach it.
        LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class).putExtra("autologin", "1"));
        ProfileActivity profile = start(ProfileActivity.class, nextStarted(login));
        RecoveryActivity recovery = start(RecoveryActivity.class, opens(profile, R.id.panel_collecting));
        ListView list = recovery.findViewById(R.id.list_recovery);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // All waiting tableware falls on one day, so the list holds a single date row.
        assertEquals(1, list.getAdapter().getCount());
        View day = list.getAdapter().getView(0, null, list);
        assertEquals("2024-05-20", text(day, R.id.txt_recovery_date));
        ViewGroup items = day.findViewById(R.id.item_recovery);
        // The date row holds its items as children; the second item's type and count are checked.
        assertEquals(2, items.getChildCount());
        assertEquals("加单送货", text(items.getChildAt(1), R.id.txt_recovery_type));
        assertEquals("40", text(items.getChildAt(1), R.id.txt_recovery_num));
    }
}
