/*
 * Drives the order screens through Robolectric against the test BackendServer and checks both what
 * they show and what lands in its Store tables. The screens covered are the add-on request and its
 * tracking list, delivery confirmation with a signature pad, the second confirm screen,
 * received-goods grouping and receiving-info editing. Each test logs in, opens a screen and waits
 * for its loads to finish. It then clicks through the dialogs found by notice or alert and
 * compares rows and labels with the seeded receipts. A test replaces an endpoint with server.on to
 * produce unreadable answers and business refusals. The helpers below find laid-out list rows, the
 * pager's fragment lists and receipt rows, and they sign the latest pad.
 */
package com.obverix.rantplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obverix.rantplus.activities.ConfirmActivity;
import com.obverix.rantplus.activities.DeliveryConfirmActivity;
import com.obverix.rantplus.activities.DeliveryConfirmDetailActivity;
import com.obverix.rantplus.activities.R;
import com.obverix.rantplus.activities.ReceivedDetailActivity;
import com.obverix.rantplus.activities.ReceivedTrackingActivity;
import com.obverix.rantplus.activities.ReceivingGoodsActivity;
import com.obverix.rantplus.activities.RequestActivity;
import com.obverix.rantplus.activities.RequestTrackingActivity;
import com.obverix.rantplus.activities.RequestTrackingDetailActivity;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.Confirm;
import com.obverix.rantplus.models.ReceivedTracking;
import com.obverix.rantplus.models.RequestTracking;
import com.obverix.rantplus.widgets.PopupSign;
import com.zaltavo.utils.ADUtils;
import com.zaltavo.widgets.ADStepper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.BackendServer;
import server.Store;

/** Issue 6: the daily request and its tracking, delivery confirmation with signature, received goods, receiving info. */
public class OrdersTest extends AppTest {

    /** Row i of a list, scrolled to and laid out. */
    private static View row(ListView list, int i) {
        // Scrolling alone does not lay the row out, so the main looper is idled for 100 ms first.
        // getChildAt counts only visible children, so the position is made relative to the first
        // visible one. For example, with first visible 2 and i = 3, child 1 is returned.
        list.setSelection(i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private static ListView page(DeliveryConfirmActivity a, int i) {
        ViewPager pager = a.findViewById(R.id.viewpager_confirm);
        // Needs the fragment that getItem returns to already have its view; the list is looked up
        // inside that view.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.list_main);
    }

    private static JsonObject receipt(String oid) {
        // Returns the live Store row, so a test that adds a property to it changes what the server
        // answers next (see GR02's IsConfirm below).
        return row("goodsReceipts", "OId", oid);
    }

    /** Draws a stroke on the signature pad and saves it. */
    private static void sign() {
        // Works only right after a screen has shown its signature popup, since it takes the latest
        // popup window.
        PopupWindow pad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View img = pad.getContentView().findViewById(R.id.iv);
        // A DOWN at (10,10) and a MOVE to (80,40) leave a real stroke on the pad before the save
        // button is pressed.
        img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        img.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 40, 0));
        pad.getContentView().findViewById(R.id.btn_save).performClick();
        // Saving asks for confirmation; the signature is uploaded only after the positive button.
        notice("是否确定保存签名").getPositiveButton().performClick();
    }

    @Test
    public void requestIsStoredForTheChosenDayAndListedInTracking() {
        login();
        RequestActivity a = open(RequestActivity.class);
        ViewGroup items = a.findViewById(R.id.panel_itemlist);
        // The screen fills three product rows, three stock rows and two plan rows from separate
        // loads, so all three counts are awaited.
        waitFor(() -> items.getChildCount() == 3 && ((ViewGroup) a.findViewById(R.id.panel_stocklist)).getChildCount() == 3
                && ((ViewGroup) a.findViewById(R.id.panel_plan_list)).getChildCount() == 2);
        // Without a chosen day the request date and the plan heading both default to tomorrow,
        // getDateByDay(1).
        assertEquals(ADUtils.getDateByDay(1), text(a, R.id.txt_from_date));
        assertEquals("(" + ADUtils.getDateByDay(1) + ")", text(a, R.id.txt_plan_data));
        // 12 typed on the numpad for the first product, + once for the second
        ADStepper first = items.getChildAt(0).findViewById(R.id.stepper_itemquantity);
        first.getLabel().performClick();
        // The numpad is the latest popup. Its first row's first two keys type 1 then 2, which is
        // why the label then reads "12".
        ViewGroup pad = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) pad.getChildAt(0)).getChildAt(0).performClick();
        ((ViewGroup) pad.getChildAt(0)).getChildAt(1).performClick();
        assertEquals("12", first.getLabel().getText().toString());
        ((ViewGroup) items.getChildAt(1).findViewById(R.id.stepper_itemquantity)).getChildAt(2).performClick();
        // The day-after-tomorrow choice is what makes NeedDate getDateByDay(2) at midnight below.
        a.findViewById(R.id.rbtn_dayaftertom).performClick();
        a.findViewById(R.id.btn_confirm).performClick();
        notice("亲，是否确定加单").getPositiveButton().performClick();
        notice(a.getString(R.string.msg_operat_success)).getPositiveButton().performClick();
        Intent next = nextStarted(a);
        assertEquals(RequestTrackingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Two unconfirmed rows with PlusStatus "0" are the two products just requested. The first
        // of them is the one typed as 12.
        assertEquals(2, server.store().findAll("requests", "PlusStatus", "0").size());
        JsonObject added = server.store().findAll("requests", "PlusStatus", "0").get(0).getAsJsonObject();
        assertEquals("12", Store.str(added, "PlusQty"));
        assertEquals(ADUtils.getDateByDay(2) + " 00:00:00", Store.str(added, "NeedDate"));

        RequestTrackingActivity t = start(RequestTrackingActivity.class, next);
        ListView list = t.findViewById(R.id.list_main);
        // Two new lines plus RQ01 and RQ02 give four rows.
        waitFor(() -> list.getCount() == 4);
        // newest first: the two new lines, then the seeded ones of May and April 2024
        assertEquals("12", text(row(list, 0), R.id.txt_requesttracking_num));
        assertEquals("未确认", text(row(list, 0), R.id.txt_requesttracking_status));
        assertEquals("RQ02", ((RequestTracking) list.getItemAtPosition(2)).getOId());
        assertEquals("RQ01", ((RequestTracking) list.getItemAtPosition(3)).getOId());
        t.findViewById(R.id.rbtn_disagree).performClick();
        // The refused filter leaves one row, so the seeded data has exactly one refused request.
        waitFor(() -> list.getCount() == 1);
        assertEquals("已拒绝", text(row(list, 0), R.id.txt_requesttracking_status));
        // an answer that can't be read empties the list
        server.on("/api/Restaurant/GetAddBowlQuery", req -> BackendServer.success("不是列表"));
        t.findViewById(R.id.rbtn_all).performClick();
        waitFor(() -> t.getString(R.string.msg_network_json_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getCount());
        // Opened with no extras, the detail screen still builds its title bar.
        assertNotNull(open(RequestTrackingDetailActivity.class).findViewById(R.id.cust_title));
    }

    private static void pickDay(RequestActivity a, int days) {
        a.findViewById(R.id.txt_from_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().plusDays(days);
        // DatePickerDialog months run from 0, hence getMonthValue() - 1.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's date listener run before the test reads the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestRefusesNoQuantityAndDaysOutOfRangeAndCallsTheDriver() {
        login();
        // no daily plan for this restaurant: the plan stays empty
        server.on("/Api/Driver/GetCustomerDailyQuery", req -> BackendServer.success(new JsonArray()));
        RequestActivity a = open(RequestActivity.class);
        waitFor(() -> ((ViewGroup) a.findViewById(R.id.panel_itemlist)).getChildCount() == 3);
        requestsDone();
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.panel_plan_list)).getChildCount());
        a.findViewById(R.id.btn_confirm).performClick();
        notice("亲，是否确定加单").getPositiveButton().performClick();
        // Confirming with no quantity entered only shows this notice and stores nothing, as the
        // zero count below checks.
        notice("您尚未填写要碗数量!");
        pickDay(a, -1);
        // Yesterday is refused and the field is put back to today's date.
        alert(a.getString(R.string.msg_date_switch_error));
        assertEquals(ADUtils.getCurrentDate(), text(a, R.id.txt_from_date));
        pickDay(a, 31);
        // Thirty-one days ahead is refused with a different message. Thirty days is still
        // accepted, so the allowed range ends at today plus 30.
        alert(a.getString(R.string.msg_date_switch_error2));
        assertEquals(ADUtils.getCurrentDate(), text(a, R.id.txt_from_date));
        pickDay(a, 30);
        assertEquals(ADUtils.getDateByDay(30), text(a, R.id.txt_from_date));
        assertEquals(0, server.store().findAll("requests", "PlusStatus", "0").size());

        a.findViewById(R.id.btn_callserver).performClick();
        notice("您确定需要联系送货人员吗?").getPositiveButton().performClick();
        // The call goes straight out as ACTION_CALL to a tel: URI built from the restaurant's
        // driver phone in Config.RESTAURANT.
        Intent call = nextStarted(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13700001111", call.getDataString());
        // With the phone blanked the screen shows an apology notice and starts nothing.
        Config.RESTAURANT.setDriverPhone("");
        a.findViewById(R.id.btn_callserver).performClick();
        notice("很抱歉,未能为您联系上送货人员");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void deliveryIsConfirmedWithASignatureAndMovesToTheConfirmedTab() {
        login();
        DeliveryConfirmActivity a = open(DeliveryConfirmActivity.class);
        ListView list = page(a, 0);
        // Page 0 is the unconfirmed tab; its two receipts also set the total label to "2".
        waitFor(() -> list.getCount() == 2);
        assertEquals("2", text(a, R.id.txt_total));
        View gr01 = row(list, 0);
        // GR01 carries two sent groups, one returned line and one free line. Each must land in its
        // own panel with its name and count.
        assertEquals(2, ((ViewGroup) gr01.findViewById(R.id.panel_send)).getChildCount());
        View returned = ((ViewGroup) gr01.findViewById(R.id.panel_return)).getChildAt(0);
        assertEquals("散装(个)", text(returned, R.id.txt_confirm_returntype));
        assertEquals("5", text(returned, R.id.txt_confirm_returnnum));
        View free = ((ViewGroup) gr01.findViewById(R.id.panel_free)).getChildAt(0);
        assertEquals("消毒杯(个)", text(free, R.id.txt_confirm_freetype));
        assertEquals("10", text(free, R.id.txt_confirm_freenum));

        gr01.findViewById(R.id.btn_confirm_sure).performClick();
        notice("是否确定验货").getPositiveButton().performClick();
        // GR01 asks for a signature, so confirming opens the pad before the success notice
        // appears.
        sign();
        notice(a.getString(R.string.msg_confirm_success)).getPositiveButton().performClick();
        assertTrue(Store.bool(receipt("GR01"), "IsConfirm"));
        // The receipt's Signature names a file the server stored from the upload.
        assertNotNull(server.store().file(Store.str(receipt("GR01"), "Signature")));
        ListView confirmed = page(a, 1);
        waitFor(() -> confirmed.getCount() == 2);
        // After success the pager moves to the confirmed tab, where GR01 joins the seeded
        // confirmed receipt.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpager_confirm)).getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // GR01 leaves the unconfirmed list only after a delay, hence the one-second idle before
        // the count drops to 1.
        assertEquals(1, list.getCount());

        // GR02 asks no signature: it goes without the last one
        row(list, 0).findViewById(R.id.btn_confirm_sure).performClick();
        notice("是否确定验货").getPositiveButton().performClick();
        notice(a.getString(R.string.msg_confirm_success));
        assertTrue(Store.bool(receipt("GR02"), "IsConfirm"));
        // A receipt that needs no signature is confirmed straight after the dialog, leaving
        // Signature as an empty string.
        assertEquals("", Store.str(receipt("GR02"), "Signature"));
    }

    @Test
    public void deliveryConfirmShowsBizRefusalPicksAMonthAndShowsTheFreeModePanel() {
        login();
        DeliveryConfirmActivity a = open(DeliveryConfirmActivity.class);
        ListView list = page(a, 0);
        waitFor(() -> list.getCount() == 2);
        // the system confirmed GR02 meanwhile
        receipt("GR02").addProperty("IsConfirm", true);
        row(list, 1).findViewById(R.id.btn_confirm_sure).performClick();
        notice("是否确定验货").getPositiveButton().performClick();
        // The notice quotes the stored ConfirmDate. The row stays in the list, as the count of 2
        // after a second shows.
        notice("该送货单已于" + Store.str(receipt("GR02"), "ConfirmDate") + "验货确认，无需重复确认");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, list.getCount());
        // A business refusal with its code must show the server's own message.
        server.on("/api/Restaurant/PutGoodsReceipt", req -> BackendServer.biz("10031", "该送货单正在对账，暂不能确认"));
        row(list, 1).findViewById(R.id.btn_confirm_sure).performClick();
        notice("是否确定验货").getPositiveButton().performClick();
        notice("该送货单正在对账，暂不能确认");

        a.findViewById(R.id.rbtn_confirmed).performClick();
        ListView confirmed = page(a, 1);
        waitFor(() -> confirmed.getCount() == 2);
        LocalDate back = LocalDate.now().minusDays(40);
        a.findViewById(R.id.txt_from_date).performClick();
        // The month dialog has two NumberPickers, year and month. Unlike DatePickerDialog its
        // month counts from 1.
        ShadowDialog.getLatestDialog().<NumberPicker>findViewById(R.id.tmp).setValue(back.getYear());
        ShadowDialog.getLatestDialog().<NumberPicker>findViewById(R.id.tmp01).setValue(back.getMonthValue());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // The field shows year and month only, for example "2024-03" from 2024-03-15 via
        // substring(0, 7).
        assertEquals(back.toString().substring(0, 7), text(a, R.id.txt_from_date));
        // The confirmed list for that month holds GR04 alone, a receipt confirmed automatically.
        waitFor(() -> confirmed.getCount() == 1 && "GR04".equals(((Confirm) confirmed.getItemAtPosition(0)).getOId()));
        assertEquals("自动确认", text(row(confirmed, 0), R.id.txt_status));

        // An empty company name switches the screen to free mode, hiding the main panel.
        Config.RESTAURANT.setCXCompanyName("");
        DeliveryConfirmActivity free = open(DeliveryConfirmActivity.class);
        assertEquals(View.GONE, free.findViewById(R.id.panel_root_view).getVisibility());
        assertEquals(View.VISIBLE, free.findViewById(R.id.panel_free_mode).getVisibility());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "xhdpi") // the pad's height is in pixels on any screen
    public void detailPageLoadsTheReceiptAndConfirmsItOrShowsTheRefusal() {
        login();
        DeliveryConfirmActivity a = open(DeliveryConfirmActivity.class);
        ListView list = page(a, 0);
        waitFor(() -> list.getCount() == 2);
        row(list, 0).performClick();
        Intent next = nextStarted(a);
        DeliveryConfirmDetailActivity d = start(DeliveryConfirmDetailActivity.class, next);
        WebView web = (WebView) ((ViewGroup) d.findViewById(R.id.root_view)).getChildAt(0);
        // The detail page loads the web view from PAGE_ADDRESS with the user token and the
        // receipt's Oid as query parameters.
        assertEquals(Config.PAGE_ADDRESS + "/Bowl/CollectDetail?UserToken=" + Config.USER_TOKEN + "&Oid=GR01",
                shadowOf(web).getLastLoadedUrl());
        d.findViewById(R.id.btn_confrim).performClick();
        // The pad panel is sized to the sign-image dimension less 84 pixels.
        assertEquals(d.getResources().getDimensionPixelSize(R.dimen.dialog_sign_img_height) - 84, shadowOf(
                RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_panel)
                .getLayoutParams().height);
        sign();
        notice("验货成功").getPositiveButton().performClick();
        // A successful confirm from the detail page closes it.
        assertTrue(d.isFinishing());
        assertTrue(Store.bool(receipt("GR01"), "IsConfirm"));
        assertNotNull(server.store().file(Store.str(receipt("GR01"), "Signature")));

        // GR02 (no signature asked) was withdrawn by the supplier meanwhile
        row(list, 1).performClick();
        next = nextStarted(a);
        // The row is removed after the intent is taken but before the detail screen starts, so its
        // confirm call finds no receipt.
        server.store().table("goodsReceipts").remove(receipt("GR02"));
        d = start(DeliveryConfirmDetailActivity.class, next);
        d.findViewById(R.id.btn_confrim).performClick();
        notice("未找到该送货单");
        // On a refusal the detail screen stays open so the user can read the message.
        assertFalse(d.isFinishing());
        // any other business refusal shows its message as well
        server.on("/api/Restaurant/PutGoodsReceipt", req -> BackendServer.biz("10031", "该送货单正在对账，暂不能确认"));
        d.findViewById(R.id.btn_confrim).performClick();
        notice("该送货单正在对账，暂不能确认");

        // a pad made without a picture signs into one of its own
        PopupSign own = new PopupSign(d);
        // A pad built with only the activity, shown at the root view, must close itself once
        // saved.
        own.show(d.findViewById(R.id.rootview));
        sign();
        assertFalse(own.isShowing());
    }

    @Test
    public void otherConfirmScreenListsUnconfirmedReceiptsAndConfirmsOne() {
        login();
        ConfirmActivity a = open(ConfirmActivity.class);
        ListView list = a.findViewById(R.id.list_main);
        // This screen also waits for its three stock rows, which load separately from the
        // receipts.
        waitFor(() -> list.getCount() == 2 && ((ViewGroup) a.findViewById(R.id.panel_stocklist)).getChildCount() == 3);
        View gr02 = row(list, 1);
        View group = ((ViewGroup) gr02.findViewById(R.id.panel_send)).getChildAt(0);
        assertEquals("消毒杯", text(group, R.id.txt_confirm_sendname));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.txt_return_tag).getVisibility()); // this screen shows no returns
        // GR01's row (two groups, a recovery) taken again for GR02 (one group, none) hides what GR02 lacks
        View reused = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals(View.GONE, ((ViewGroup) reused.findViewById(R.id.panel_send)).getChildAt(1).getVisibility());
        assertEquals(View.GONE, ((ViewGroup) reused.findViewById(R.id.panel_recycle)).getChildAt(0).getVisibility());
        gr02.findViewById(R.id.btn_confirm_sure).performClick();
        // This screen confirms with no dialog or signature and reports success as a toast.
        waitFor(() -> "操作成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Store.bool(receipt("GR02"), "IsConfirm"));

        // receipts a month apart still come newest first
        Confirm older = new Confirm(), newer = new Confirm();
        older.setDeliveryDate("2024-01-01 09:00:00");
        newer.setDeliveryDate("2024-01-31 09:00:00");
        List<Confirm> both = new ArrayList<>(Arrays.asList(older, newer));
        // A Confirm serves as its own Comparator. The two dates are 30 days apart and the later
        // one must sort first.
        Collections.sort(both, new Confirm());
        assertEquals(newer, both.get(0));
    }

    @Test
    public void receivedGoodsAreGroupedByDeliveryDayNewestFirstAndFilteredByStatus() {
        login();
        ReceivedTrackingActivity a = open(ReceivedTrackingActivity.class);
        ListView list = a.findViewById(R.id.list_main);
        waitFor(() -> list.getCount() == 2);
        String[] order = {"GR01", "GR04"};
        for (int i = 0; i < order.length; i++) {
            // Rows are grouped by day: a row's DeliveryDate is the receipt's date cut to ten
            // characters plus midnight, for example "2024-05-10 14:30:00" becomes "2024-05-10
            // 00:00:00".
            assertEquals(Store.str(receipt(order[i]), "DeliveryDate").substring(0, 10) + " 00:00:00",
                    ((ReceivedTracking) list.getItemAtPosition(i)).getDeliveryDate());
        }
        // today's three deliveries (GR01's three lines, GR02's and GR03's one each) in one group
        assertEquals(5, ((ViewGroup) row(list, 0).findViewById(R.id.item_receivedtracking)).getChildCount());
        a.findViewById(R.id.rbtn_unconfirmed).performClick();
        // The unconfirmed filter leaves one day, and its lines hide the accounting view.
        waitFor(() -> list.getCount() == 1);
        View line = ((ViewGroup) row(list, 0).findViewById(R.id.item_receivedtracking)).getChildAt(0);
        assertEquals(View.GONE, line.findViewById(R.id.item_accounting).getVisibility());
        // Opened bare, the received-detail screen still shows a product name from its own load.
        assertEquals("加高小箱", text(open(ReceivedDetailActivity.class), R.id.txt_receiveddetail_name));
    }

    @Test
    public void receivingInfoIsEditedAndSavedButNotWithAnEmptyField() {
        login();
        ReceivingGoodsActivity a = open(ReceivingGoodsActivity.class);
        EditText man = a.findViewById(R.id.delivery_man);
        // The fields fill from the server's receipt info; they start read-only until the right
        // button turns editing on.
        waitFor(() -> man.getText().toString().equals("王明"));
        assertFalse(man.isEnabled());
        a.mBtnRight.performClick();
        assertTrue(man.isEnabled());
        man.setText(" ");
        a.mBtnRight.performClick();
        // A field holding only a space counts as empty, so saving is refused with an alert.
        alert("请将信息填写完整");
        man.setText("赵六");
        ((EditText) a.findViewById(R.id.delivery_tel)).setText("13811112222");
        a.mBtnRight.performClick();
        alert("提交成功");
        // Saving writes Receiver and ReceiverPhone to the restaurant's receiptInfo row. It also
        // turns the button back to its edit label with the fields read-only.
        JsonObject info = row("receiptInfo", "RestaurantOid", "R1001");
        assertEquals("赵六", Store.str(info, "Receiver"));
        assertEquals("13811112222", Store.str(info, "ReceiverPhone"));
        assertEquals("编辑", a.mBtnRight.getText().toString());
        assertFalse(man.isEnabled());
    }
}
