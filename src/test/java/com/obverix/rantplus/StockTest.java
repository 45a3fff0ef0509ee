/*
 * Exercises the exchange, exchange-tracking, complaint and stock-count screens against the test
 * back end. Each test opens a screen either from the home grid after a login, as a user would, or
 * directly by intent. It drives the widgets with the helpers at the top and checks both what the
 * screen shows and what the server's store now holds. Assertions lean on the seeded data. The
 * exchanges table starts with three rows, one per status. The stock checks include two pending
 * counts and one confirmed in 2024. The helpers' clicks drain the main looper, so dialogs, toasts
 * and list refreshes are visible on the next line.
 */
package com.obverix.rantplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obverix.rantplus.activities.ComplainActivity;
import com.obverix.rantplus.activities.ExchangeTrackingActivity;
import com.obverix.rantplus.activities.ExchangeTrackingDetailActivity;
import com.obverix.rantplus.activities.InventoryActivity;
import com.obverix.rantplus.activities.InventoryHistoryActivity;
import com.obverix.rantplus.activities.InventoryManageActivity;
import com.obverix.rantplus.activities.MainActivity;
import com.obverix.rantplus.activities.R;
import com.obverix.rantplus.activities.ReturnsActivity;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.fragments.InventoryedFragment;
import com.obverix.rantplus.fragments.UnInventoryFragment;
import com.obverix.web.WebDetailActivity;
import com.zaltavo.utils.ADUtils;
import com.zaltavo.widgets.ADCustomDialog;
import com.zaltavo.widgets.ADStepper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import server.BackendServer;

/** Issue 7: exchanges and their tracking, complaints, stock counts. */
public class StockTest extends AppTest {

    // ---- helpers ----

    /** Logs in, taps the home grid's item and starts the screen it opens. */
    private static <T extends Activity> T openFromGrid(String item, Class<T> cls) {
        // login() supplies the intent for MainActivity, so the grid is shown as the logged-in user
        // sees it.
        MainActivity main = start(MainActivity.class, login());
        View[] cell = new View[1];
        // Grid cells appear asynchronously, so the search is repeated until a view with exactly
        // that text exists; the array carries the match out of the lambda.
        waitFor(() -> (cell[0] = withText(main.getWindow().getDecorView(), item)) != null);
        cell[0].performClick();
        Intent next = nextStarted(main);
        // The tapped item must start exactly the expected class before that class is built from
        // the same intent.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given string,
     * buttons included. It returns null when nothing matches. Partial matches do not count, so
     * searching for "1" finds the numpad key and not a label such as "15".
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void click(View v) {
        v.performClick();
        // Idling the main looper runs what the click posted, such as dialogs, toasts and adapter
        // updates, before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a quantity on the numpad that a touch on the stepper's label opens. */
    private static void typeQty(ADStepper stepper, String digits) {
        // A single ACTION_DOWN on the label is enough to open the numpad; no ACTION_UP is sent.
        stepper.getLabel().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The numpad is taken as the application's most recent popup window, so no other popup may
        // open between the touch and this line.
        View pad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Each character is pressed by the key showing it; "15" presses 1 then 5.
        for (char c : digits.toCharArray()) click(withText(pad, String.valueOf(c)));
    }

    /** Picks a date in the DatePickerDialog that a click on the view opens. */
    private static void pickDate(View v, Calendar day) {
        click(v);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate only moves the picker; the positive button is what passes the date to the
        // screen's listener.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Waits until the list holds n items and has laid out its rows. */
    private static void rows(ListView list, int n) {
        // A matching adapter count does not mean the rows exist as child views. The extra 100 ms
        // of idle lets the list lay them out so getChildAt works.
        waitFor(() -> list.getAdapter().getCount() == n);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static ListView pageList(InventoryManageActivity a, Class<? extends Fragment> page) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // The list is looked up in the fragment's own view, because both tab pages use the
            // same list_main id.
            if (page.isInstance(f)) return (ListView) f.getView().findViewById(R.id.list_main);
        }
        // A tab page that has no fragment yet fails the test instead of returning null.
        throw new AssertionError(page + " not shown");
    }

    // ---- 1 and 2. exchange request and its tracking ----

    @Test
    public void exchangeRequestIsStoredAndShownInTheTracking() {
        ReturnsActivity returns = openFromGrid("日常换货", ReturnsActivity.class);
        ViewGroup lines = (ViewGroup) returns.findViewById(R.id.panel_itemlist);
        ViewGroup stock = (ViewGroup) returns.findViewById(R.id.panel_stocklist);
        // The order lines and the stock panel load separately, so both must be filled before the
        // first line is read.
        waitFor(() -> lines.getChildCount() > 0 && stock.getChildCount() > 0);
        assertEquals("消毒餐具套装", text(lines.getChildAt(0), R.id.txt_itemtype));
        typeQty((ADStepper) lines.getChildAt(0).findViewById(R.id.stepper_itemquantity), "15");
        ((EditText) returns.findViewById(R.id.edit_reason)).setText("餐具有破损");
        Calendar tomorrow = Calendar.getInstance();
        // Tomorrow is chosen so the date passes the check that resets any past date to today, as
        // the next test shows.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(returns.findViewById(R.id.txt_from_date), tomorrow);
        click(returns.findViewById(R.id.btn_confirm));

        // The success dialog's positive button finishes the screen and starts the tracking screen,
        // checked below.
        click(notice("操作成功！").getPositiveButton()); // 查看结果
        JsonObject stored = row("exchanges", "Reason", "餐具有破损");
        assertEquals("15", stored.get("ApplicateQty").getAsString());
        // The date picked one day ahead is stored in the form ADUtils.getDateByDay(1) returns.
        assertEquals(ADUtils.getDateByDay(1), stored.get("ExchangeDate").getAsString());
        // A new exchange starts at status 0, which the tracking list shows as 未确认.
        assertEquals("0", stored.get("ExchangeStatus").getAsString());
        assertTrue(returns.isFinishing());

        ExchangeTrackingActivity tracking = start(ExchangeTrackingActivity.class, nextStarted(returns));
        ListView list = (ListView) tracking.findViewById(R.id.list_main);
        // Four rows means the three seeded exchanges plus the new one; the new one is expected at
        // the top.
        rows(list, 4);
        View newest = list.getChildAt(0);
        assertEquals(stored.get("CommitDate").getAsString(), text(newest, R.id.txt_exchangetracking_exchangedate));
        assertEquals("未确认", text(newest, R.id.txt_exchangetracking_status));
        assertEquals("15", text(newest, R.id.txt_exchangetracking_num));
    }

    @Test
    public void exchangeScreenChecksItsInputAndTakesPhotos() throws Exception {
        ReturnsActivity returns = openFromGrid("日常换货", ReturnsActivity.class);
        ViewGroup lines = (ViewGroup) returns.findViewById(R.id.panel_itemlist);
        waitFor(() -> lines.getChildCount() > 0);
        // no quantity
        click(returns.findViewById(R.id.btn_confirm));
        // Confirming with no quantity entered is refused with a notice instead of a request.
        assertEquals("您尚未填写换货数量!", noticeMsg());
        // a date before today goes back to today
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(returns.findViewById(R.id.txt_from_date), yesterday);
        // A past date shows the toast and puts the field back to today's date.
        assertEquals(app().getString(R.string.msg_date_switch_error), ShadowToast.getTextOfLatestToast());
        assertEquals(ADUtils.getCurrentDate(), text(returns, R.id.txt_from_date));
        // The store still holds only the three seeded exchanges, so neither refused attempt sent
        // anything.
        assertEquals(3, server.store().table("exchanges").size());

        // a photo: the camera writes the file the intent names; the panel shows it and deletes it
        View panel = returns.findViewById(R.id.img_panel02);
        click(panel);
        // The panel starts the camera for a result. The test plays the camera by writing a 320×240
        // JPEG to the file that EXTRA_OUTPUT names.
        Intent camera = shadowOf(returns).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream f = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        // A RESULT_OK result makes the panel read that file; a width of 320 proves the shown
        // bitmap is the written one.
        shadowOf(returns).receiveResult(camera, Activity.RESULT_OK, null);
        ImageView img = (ImageView) panel.findViewById(R.id.img_photo);
        assertEquals(320, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
        click(panel.findViewById(R.id.btn_close));
        // Closing the photo hides the close button and puts back the placeholder drawable.
        assertEquals(View.GONE, panel.findViewById(R.id.btn_close).getVisibility());
        assertEquals(R.drawable.ic_photo, shadowOf(img.getDrawable()).getCreatedFromResId());

        // the title button opens the tracking
        click(returns.findViewById(R.id.btn_title_right));
        assertEquals(ExchangeTrackingActivity.class.getName(),
                shadowOf(returns).getNextStartedActivity().getComponent().getClassName());

        // no data: the load was refused
        Config.USER_TOKEN = "expired";
        ReturnsActivity empty = open(ReturnsActivity.class);
        waitFor(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        click(empty.findViewById(R.id.btn_confirm));
        assertEquals("暂无数据", noticeMsg());
    }

    @Test
    public void trackingListsTheExchangesByStatus() {
        login();
        ExchangeTrackingActivity tracking = open(ExchangeTrackingActivity.class);
        ListView list = (ListView) tracking.findViewById(R.id.list_main);
        rows(list, 3);
        // Each entry is the expected status label, applied quantity and confirmed quantity. For
        // example, the agreed row asked for 20 and had 20 confirmed.
        String[][] tabs = {{"未确认", "10", "0"}, {"已同意", "20", "20"}, {"已拒绝", "50", "0"}};
        int[] ids = {R.id.rbtn_unconfirmed, R.id.rbtn_agree, R.id.rbtn_disagree};
        for (int i = 0; i < ids.length; i++) {
            click(tracking.findViewById(ids[i]));
            String[] tab = tabs[i];
            // tab is a fresh effectively final local on each pass, so the lambda sees the current
            // tab's values.
            waitFor(() -> list.getChildCount() == 1
                    && tab[0].equals(text(list.getChildAt(0), R.id.txt_exchangetracking_status)));
            assertEquals(tab[1], text(list.getChildAt(0), R.id.txt_exchangetracking_num));
            assertEquals(tab[2], text(list.getChildAt(0), R.id.txt_exchangetracking_confirm));
        }
        // With the table emptied, the all tab gets nothing back, shows a toast and leaves the
        // adapter empty.
        server.store().table("exchanges").clear();
        click(tracking.findViewById(R.id.rbtn_all));
        waitFor(() -> "没有新消息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void exchangeDetailScreenSendsAnExchangeWhenStartedByAnIntent() {
        login();
        ExchangeTrackingDetailActivity detail = open(ExchangeTrackingDetailActivity.class);
        ViewGroup lines = (ViewGroup) detail.findViewById(R.id.panel_itemlist);
        waitFor(() -> lines.getChildCount() > 0);
        typeQty((ADStepper) lines.getChildAt(0).findViewById(R.id.stepper_itemquantity), "7");
        click(detail.findViewById(R.id.btn_confirm));
        // The screen closes itself once the server accepts the exchange.
        waitFor(detail::isFinishing);
        assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());
        // The new row sits at index 3, after the three seeded exchanges.
        assertEquals("7", server.store().table("exchanges").get(3).get("ApplicateQty").getAsString());

        // with no lines loaded there is nothing to send
        server.on("/api/Restaurant/GetExchangeBowl", req -> BackendServer.failure("系统繁忙"));
        ExchangeTrackingDetailActivity empty = open(ExchangeTrackingDetailActivity.class);
        waitFor(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast()));
        click(empty.findViewById(R.id.btn_confirm));
        assertFalse(empty.isFinishing());
        assertEquals(4, server.store().table("exchanges").size());
    }

    // ---- 3. complain ----

    @Test
    public void complaintWithTickedReasonsIsStored() {
        ComplainActivity complain = openFromGrid("我要投诉", ComplainActivity.class);
        ListView list = (ListView) complain.findViewById(R.id.list_main);
        // Four complaint reasons are seeded; clicking position 1 ticks the second one.
        rows(list, 4);
        list.performItemClick(list.getChildAt(1), 1, 1);
        ((EditText) complain.findViewById(R.id.txt_complaincontent)).setText("周三没有送货");
        click(complain.findViewById(R.id.btn_confirm));
        click(notice("亲，确定要提交您的投诉吗？").getPositiveButton());

        click(notice("投诉已提交，我们会尽快处理。").getPositiveButton()); // 确定并返回
        assertTrue(complain.isFinishing());
        // Only the ticked reason goes into ReasonDetail, beside the free text stored as
        // OtherReason.
        JsonObject stored = server.store().table("complaints").get(0);
        assertEquals("周三没有送货", stored.get("OtherReason").getAsString());
        assertEquals(1, stored.getAsJsonArray("ReasonDetail").size());
        assertEquals("餐具不干净", stored.getAsJsonArray("ReasonDetail").get(0).getAsJsonObject().get("Reason").getAsString());
    }

    @Test
    public void complaintNeedsAReasonAndLinksItsRecords() {
        ComplainActivity complain = openFromGrid("我要投诉", ComplainActivity.class);
        ListView list = (ListView) complain.findViewById(R.id.list_main);
        rows(list, 4);
        EditText content = (EditText) complain.findViewById(R.id.txt_complaincontent);
        // Text made only of spaces counts as no reason.
        content.setText("   ");
        click(complain.findViewById(R.id.btn_confirm));
        assertEquals("亲，没有投诉原因的话是不能提交的哦！", noticeMsg());
        // a reason ticked and unticked again counts as none
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        click(complain.findViewById(R.id.btn_confirm));
        assertEquals("亲，没有投诉原因的话是不能提交的哦！", noticeMsg());
        // text alone is enough; cancelling sends nothing
        content.setText("司机态度不好");
        click(complain.findViewById(R.id.btn_confirm));
        // The confirmation dialog's negative button sends nothing, so the complaints table stays
        // empty.
        click(notice("亲，确定要提交您的投诉吗？").getNegativeButton());
        assertTrue(server.store().table("complaints").isEmpty());

        click(complain.findViewById(R.id.btn_title_right));
        Intent web = shadowOf(complain).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), web.getComponent().getClassName());
        // The record page is a web page under Config.PAGE_ADDRESS, opened in WebDetailActivity
        // with its url and title as extras.
        assertEquals(Config.PAGE_ADDRESS + "/Shop/complaintlist.html", web.getStringExtra("url"));
        assertEquals("投诉记录", web.getStringExtra("title"));
    }

    // ---- 4. stock counts ----

    @Test
    public void confirmedCountMovesToTheConfirmedTab() {
        InventoryManageActivity manage = openFromGrid("盘点确认", InventoryManageActivity.class);
        // The year field starts at the current year, the first four characters of the current
        // date.
        String year = ADUtils.getCurrentDate().substring(0, 4);
        assertEquals(year, text(manage, R.id.txt_from_date));
        ListView pending = pageList(manage, UnInventoryFragment.class);
        rows(pending, 2);
        // txt_total shows the row count of the current tab: two pending here, and one in the
        // confirmed tab later.
        assertEquals("2", text(manage, R.id.txt_total));
        View first = pending.getChildAt(0);
        // The receipt man's name ties the clicked row to its stored stock check and later to the
        // confirmed tab.
        String user = text(first, R.id.txt_receipt_man);
        click(first.findViewById(R.id.btn_confirm));

        ADCustomDialog done = notice("操作成功！");
        JsonObject stored = row("stockChecks", "CheckUser", user);
        assertTrue(stored.get("IsConfirm").getAsBoolean());
        // A second of idle lets the confirmed row fold out of the pending list before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the row folds away
        assertEquals(1, pending.getAdapter().getCount());
        // The dialog's positive button switches to the confirmed tab, where the count just
        // confirmed must appear.
        click(done.getPositiveButton()); // 查看单据
        ListView confirmed = pageList(manage, InventoryedFragment.class);
        rows(confirmed, 1);
        assertEquals(user, text(confirmed.getChildAt(0), R.id.txt_receipt_man));
        assertEquals(stored.get("ConfirmDate").getAsString(), text(confirmed.getChildAt(0), R.id.txt_confirm_date));
        assertEquals("1", text(manage, R.id.txt_total));
    }

    @Test
    public void yearPickerReloadsThePageAndFreeModeShowsItsPanel() {
        InventoryManageActivity manage = openFromGrid("盘点确认", InventoryManageActivity.class);
        ListView pending = pageList(manage, UnInventoryFragment.class);
        rows(pending, 2);
        // the pending tab of 2024 is empty and says so
        click(manage.findViewById(R.id.txt_from_date));
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.tmp)).setValue(2024);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        assertEquals("2024", text(manage, R.id.txt_from_date));
        waitFor(() -> pending.getAdapter().getCount() == 0);
        // The empty-state panel sits beside the list in the list's parent, not inside the list.
        View hint = ((View) pending.getParent()).findViewById(R.id.panel_alert);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // its confirmed tab has the 2024 count
        click(manage.findViewById(R.id.rbtn_confirmed));
        ListView confirmed = pageList(manage, InventoryedFragment.class);
        rows(confirmed, 1);
        // The confirmed tab for 2024 shows the seeded count with its confirm date and difference
        // of -4.
        assertEquals("2024-12-21 09:00:00", text(confirmed.getChildAt(0), R.id.txt_confirm_date));
        assertEquals("-4", text(confirmed.getChildAt(0), R.id.txt_diffnum));

        // a restaurant without a supplier sees the free-mode panel
        server.store().restaurant("R1001").addProperty("CXCompanyName", "");
        InventoryManageActivity free = openFromGrid("盘点确认", InventoryManageActivity.class);
        assertEquals(View.GONE, free.findViewById(R.id.panel_root_view).getVisibility());
        assertEquals(View.VISIBLE, free.findViewById(R.id.panel_free_mode).getVisibility());
    }

    // ---- 5. the other stock screens ----

    @Test
    public void olderStockScreensWorkWhenStartedByAnIntent() {
        login();
        InventoryActivity inventory = open(InventoryActivity.class);
        ListView list = (ListView) inventory.findViewById(R.id.list_main);
        rows(list, 2);
        assertEquals("PD0001", text(list.getChildAt(0), R.id.list_txt_no));
        // Confirming the second pending count leaves two confirmed rows in the table, counting the
        // one seeded for 2024.
        click(list.getChildAt(1).findViewById(R.id.btn_confirm));
        click(notice("操作成功！").getPositiveButton()); // 确定并返回
        assertTrue(inventory.isFinishing());
        List<JsonObject> checks = server.store().table("stockChecks");
        assertEquals(2, checks.stream().filter(c -> c.get("IsConfirm").getAsBoolean()).count());

        inventory = open(InventoryActivity.class);
        // The confirmed tab reuses list_main, and its rows hide the confirm button.
        click(inventory.findViewById(R.id.rbtn_confirmed));
        ListView confirmed = (ListView) inventory.findViewById(R.id.list_main);
        rows(confirmed, 2);
        assertEquals(View.GONE, confirmed.getChildAt(0).findViewById(R.id.btn_confirm).getVisibility());

        InventoryHistoryActivity history = open(InventoryHistoryActivity.class);
        assertEquals("盘点记录", text(history, R.id.txt_title_content));
        // The history screen opens with its title and an empty list.
        assertEquals(0, ((ListView) history.findViewById(R.id.list_main)).getAdapter().getCount());
    }
}
