/*
 * Runs the payment screens through Robolectric against the test BackendServer. The main path
 * starts at reconcile, goes to the pay-way screen and then to WeChat or Alipay, and ends on the
 * WXPayEntryActivity result screen. Other tests cover payment records, the payment list, cart and
 * group-buy payment, and a demo pay screen. Helpers start each screen the way its caller would,
 * then wait until its amounts have arrived, because the totals load asynchronously.
 * WXPayEntryActivity.TYPE and SHOULD_FINISH_PAGE are static state shared between screens: a test
 * sets TYPE before starting a screen and checks how screens change it. WXAPIFactory and PayTask
 * offer static setters for their answers and record what was sent, so tests read the prepay id and
 * order info from them.
 */
package com.obverix.rantplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obverix.rantplus.activities.PaymentActivity;
import com.obverix.rantplus.activities.PaymentListActivity;
import com.obverix.rantplus.activities.R;
import com.obverix.rantplus.activities.SettlementActivity;
import com.obverix.rantplus.activities.SettlementDetailActivity;
import com.obverix.rantplus.activities.SettlementListActivity;
import com.obverix.rantplus.activities.SettlementWayActivity;
import com.obverix.rantplus.activities.mall.EnterprisePaymentListActivity;
import com.obverix.rantplus.activities.wxapi.WXPayEntryActivity;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.Payment;
import com.obverix.rantplus.models.PaymentExchange;
import com.obverix.web.WebDetailActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zaltavo.utils.ADUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import server.BackendServer;

/** Issue 8: reconcile and pay, payment records and lists, the pay-way screen, cart payment, the pay result. */
public class PayTest extends AppTest {

    /**
     * Given to PayTask.setAnswer, this answer makes the Alipay path report resultCode 0 and finish
     * the pay-way screen. With no answer set the result code is -2.
     */
    private static final String PAID = "resultStatus={9000};memo={};result={}";

    /** The reconcile screen of the logged-in demo restaurant once its unpaid bills are shown. */
    private static SettlementActivity reconcile() {
        login();
        SettlementActivity a = open(SettlementActivity.class);
        // The bills load asynchronously; a non-empty adapter means the totals labels are filled
        // too.
        waitFor(() -> ((ListView) a.findViewById(R.id.list_payment)).getAdapter().getCount() > 0);
        return a;
    }

    /** The pay-way screen as the reconcile screen's pay button starts it, its amounts loaded. */
    private static SettlementWayActivity payWay() {
        SettlementActivity sa = reconcile();
        click(sa, R.id.btn_pay);
        // The pay-way screen gets the extras the reconcile screen put on its intent, so it must be
        // started from that intent.
        SettlementWayActivity a = start(SettlementWayActivity.class, nextStarted(sa));
        waitFor(() -> !text(a, R.id.txt_should_pay).isEmpty());
        return a;
    }

    /** The pay-way screen as the web page's startPayment starts it with data. */
    private static SettlementWayActivity payOrder(String data) {
        // Order payments run with TYPE set to SC, as after a page's order payment; the screens
        // read it on the way to the result screen.
        WXPayEntryActivity.TYPE = WXPayEntryActivity.SC;
        return start(SettlementWayActivity.class, new Intent(app(), SettlementWayActivity.class).putExtra("data", data));
    }

    private static SettlementWayActivity loaded(SettlementWayActivity a) {
        // The order sum shows "0.00" until its load returns, so waiting for another value means
        // the amounts are in.
        waitFor(() -> !text(a, R.id.txt_order_sum).equals("0.00"));
        return a;
    }

    /** The footer a list screen adds below its rows. */
    private static View footer(ListView list) {
        // The footer sits at the adapter's last position. The tests click inside the returned view
        // and expect the screen's sum to react.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** The cart payment screen as the web page's startCartPayment starts it with data, its amounts loaded. */
    private static EnterprisePaymentListActivity cartPayment(String data) {
        EnterprisePaymentListActivity a = start(EnterprisePaymentListActivity.class,
                new Intent(app(), EnterprisePaymentListActivity.class).putExtra("data", data));
        // As with the order screen, "0.00" marks the sum before the cart has loaded.
        waitFor(() -> !text(a, R.id.txt_sum).equals("0.00"));
        return a;
    }

    private static EnterprisePaymentListActivity cart(String oids) {
        StringBuilder data = new StringBuilder("[");
        for (String oid : oids.split(",")) {
            // The comma goes in only once the builder holds more than "[". For example, "C01,C02"
            // gives [{"Oid":"C01","SCComeFrom":"0"},{"Oid":"C02","SCComeFrom":"0"}]. Ids are not
            // escaped, so they must not contain quotes.
            data.append(data.length() > 1 ? "," : "").append("{\"Oid\":\"").append(oid).append("\",\"SCComeFrom\":\"0\"}");
        }
        return cartPayment(data.append("]").toString());
    }

    /** Picks the delivery date in the footer's date picker. */
    private static void pickDate(View foot, LocalDate date) {
        foot.findViewById(R.id.txt_from_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, hence the - 1.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Intent result(Activity a) {
        Intent next = nextStarted(a);
        // Every pay outcome in these tests is reported through the result screen. The intent is
        // returned so its resultCode can be read.
        assertEquals(WXPayEntryActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void reconcileShowsTheConfirmedDeliveriesAndPaysThem() {
        SettlementActivity a = reconcile();
        // GR03, the one confirmed delivery this month: 95 sets at 0.80
        assertEquals("小桥面馆", text(a, R.id.btn_shop));
        // One bill, GR03, at 95 sets × 0.80 = 76.00.
        assertEquals("1", text(a, R.id.txt_total_case));
        assertEquals("76.00", text(a, R.id.txt_total_money));
        View bill = ((ListView) a.findViewById(R.id.list_payment)).getAdapter().getView(0, null, null);
        assertEquals("未支付", text(bill, R.id.txt_payment_status));
        assertEquals("76.00", text(bill, R.id.txt_payment_item_money));

        WXPayEntryActivity.TYPE = WXPayEntryActivity.SC; // as after a page's order payment
        click(a, R.id.btn_pay);
        Intent pay = nextStarted(a);
        assertEquals(SettlementWayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("R1001", pay.getStringExtra("restoid"));
        assertEquals("76.00", ((Payment) pay.getSerializableExtra("data")).getTotalAmount());
        // The pay-way screen receives the restaurant id, the Payment totals and the
        // PaymentExchange listing the bills to pay.
        assertEquals("GR03", ((PaymentExchange) pay.getSerializableExtra("postdata")).getDeliveryOidDetail().get(0).getOId());
        // Pressing pay resets TYPE from SC to SETTLEMENT, so the result screen later returns to
        // reconcile.
        assertEquals(WXPayEntryActivity.SETTLEMENT, WXPayEntryActivity.TYPE);
    }

    @Test
    public void reconcileRefusesNothingToPayAndCredits() {
        SettlementActivity a = reconcile();
        // choosing a store clears the bills until the next search
        click(a, R.id.panel_shop);
        ListView stores = ShadowDialog.getLatestDialog().findViewById(R.id.list_main);
        stores.performItemClick(stores.getAdapter().getView(0, null, stores), 0, 0);
        // Picking a store empties the bills until the next search, so pay then finds nothing.
        assertEquals("0", text(a, R.id.txt_total_case));
        click(a, R.id.btn_pay);
        notice("不存在需要支付的单据").getPositiveButton().performClick();

        // GR01 confirmed and its deliveries paid with GR03: only its returns (a credit) and gifts are left
        row("goodsReceipts", "OId", "GR01").addProperty("IsConfirm", true);
        JsonObject paid = new JsonObject();
        JsonArray bills = new JsonArray();
        bills.add("GR01");
        bills.add("GR03");
        paid.add("Bills", bills);
        paid.addProperty("RestaurantOid", "R1001");
        paid.addProperty("Status", "1");
        paid.addProperty("PaymentDate", ADUtils.getCurrentDate() + " 12:00:00");
        // This payment row marks GR01 and GR03 as paid with status "1". After GR01 is confirmed,
        // the search finds two cases worth -1.50: GR01's returns as a credit plus its gifts.
        server.store().table("payments").add(paid);
        click(a, R.id.btn_search);
        waitFor(() -> "2".equals(text(a, R.id.txt_total_case)));
        assertEquals("-1.50", text(a, R.id.txt_total_money));
        click(a, R.id.btn_pay);
        // A negative total is refused with a notice and starts no pay screen.
        notice("金额小于0，无需支付！");
        assertNull(shadowOf(a).getNextStartedActivity());

        // a store picked before any bills have come in
        server.on("/api/Restaurant/GetCheckPayByCustomerOid", req -> BackendServer.failure("系统繁忙"));
        SettlementActivity early = open(SettlementActivity.class);
        waitFor(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast()));
        click(early, R.id.panel_shop);
        stores = ShadowDialog.getLatestDialog().findViewById(R.id.list_main);
        stores.performItemClick(stores.getAdapter().getView(0, null, stores), 0, 0);
        assertEquals("0", text(early, R.id.txt_total_case));
    }

    @Test
    public void paymentRecordsListThePaidPaymentsByTab() {
        SettlementActivity sa = reconcile();
        click(sa, R.id.btn_title_right);
        SettlementListActivity a = start(SettlementListActivity.class, nextStarted(sa));
        // The default tab lists no records; the offline tab then lists one.
        waitFor(() -> "0".equals(text(a, R.id.txt_count)));
        click(a, R.id.rb_pay_offline);
        waitFor(() -> "1".equals(text(a, R.id.txt_count)));
        // PY01: GR04's 60 bowls at 0.30, paid to the driver
        assertEquals("18.00", text(a, R.id.txt_count_trade));
        View record = ((ListView) a.findViewById(R.id.list_main)).getAdapter().getView(0, null, null);
        assertEquals("线下支付", text(record, R.id.txt_pay_type));

        SettlementDetailActivity detail = open(SettlementDetailActivity.class);
        assertEquals("详情", text(detail, R.id.txt_title_content));
        // Opened bare, the detail screen shows its title and an empty list.
        assertEquals(0, ((ListView) detail.findViewById(R.id.list_payment_detail)).getCount());
    }

    @Test
    public void settlementPayReachesWeChatAndAlipayAndStaysUnpaid() {
        SettlementWayActivity a = payWay();
        // 76.00 of bills less the mall credit 6.00; the points (5000, 50.00) once ticked
        assertEquals("76.00", text(a, R.id.txt_should_pay));
        // 76.00 of bills less the 6.00 mall credit leaves 70.00 to pay.
        assertEquals("70.00", text(a, R.id.txt_pay_money));
        assertEquals("可使用5000积分抵50.00元", text(a, R.id.cb_integer));
        click(a, R.id.cb_integer);
        // Ticking the points checkbox spends 5000 points worth 50.00, so 70.00 − 50.00 = 20.00.
        assertEquals("20.00", text(a, R.id.txt_count));

        WXAPIFactory.setWXAppInstalled(true);
        click(a, R.id.btn_pay);
        waitFor(() -> !WXAPIFactory.sentRequests().isEmpty());
        JsonObject prepay = server.store().table("wxPrepays").get(0);
        // The WeChat path first asks the server for a prepay row for 20.00. The request sent to
        // WeChat then carries that row's Prepayid.
        assertEquals("20.00", prepay.get("Amount").getAsString());
        assertEquals(prepay.get("Prepayid").getAsString(), ((PayReq) WXAPIFactory.sentRequests().get(0)).prepayId);

        click(a, R.id.rb_zfb);
        click(a, R.id.btn_pay);
        // Alipay with no answer set ends as -2 with the same 20.00 in its order info.
        assertEquals(-2, result(a).getIntExtra("resultCode", 0));
        assertTrue(PayTask.lastOrderInfo().contains("total_fee=\"20.00\""));
        // neither answered paid: the bill is still owed, the points and credit still there
        for (JsonObject pay : server.store().table("payments")) {
            // Neither path got a paid answer, so no status-"1" payment may include GR03. The
            // wallet must keep its 5000 points.
            assertFalse(pay.getAsJsonArray("Bills").toString().contains("GR03") && pay.get("Status").getAsString().equals("1"));
        }
        assertEquals(5000, row("wallets", "RestaurantOid", "R1001").get("Integrate").getAsInt());
        assertFalse(a.isFinishing());

        // left while its amounts load, the screen shows them on coming back
        CountDownLatch answer = new CountDownLatch(1);
        JsonObject amounts = new JsonObject();
        amounts.addProperty("ExchangeIntegrate", 0);
        amounts.addProperty("TotalAmount", "76.00");
        amounts.addProperty("OrderExchangeMoney", "6.00");
        amounts.addProperty("HandleAmount", "70.00");
        server.on("/api/Restaurant/GetPayByCustomerOid", req -> {
            // The amounts endpoint blocks on the latch, so its answer arrives only after the
            // screen is stopped.
            answer.await();
            return BackendServer.success(amounts);
        });
        ActivityController<SettlementWayActivity> c = Robolectric.buildActivity(SettlementWayActivity.class,
                a.getIntent()).setup();
        c.pause().stop();
        answer.countDown();
        // Released while stopped, the answer must still show once the screen comes back to the
        // foreground.
        c.restart().start().resume();
        waitFor(() -> "76.00".equals(text(c.get(), R.id.txt_should_pay)));
    }

    @Test
    public void settlementPayChecksTheAmountAndWeChatAndEndsPaidOnAPaidAnswer() {
        // 10000 points are worth 100.00, so 70.00 − 100.00 = -30.00 once ticked.
        row("wallets", "RestaurantOid", "R1001").addProperty("Integrate", 10000);
        SettlementWayActivity a = payWay();
        click(a, R.id.cb_integer);
        assertEquals("-30.00", text(a, R.id.txt_count));
        click(a, R.id.btn_pay);
        // A total below zero is refused with an alert; it is dismissed so the next dialogs can be
        // found.
        alert("支付金额不能低于0元");
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        click(a, R.id.cb_integer);
        click(a, R.id.btn_pay);
        // With WeChat not installed pay only shows a notice, and the payments table keeps its
        // single seeded row.
        notice(a.getString(R.string.undo_weixin_pay));
        assertEquals(1, server.store().table("payments").size());

        WXAPIFactory.setWXAppInstalled(true);
        // With pay answer 0 the WeChat path starts the result screen, which reads it as success.
        WXAPIFactory.setPayAnswer(0);
        click(a, R.id.btn_pay);
        Intent answer = nextStarted(a);
        WXPayEntryActivity done = start(WXPayEntryActivity.class, answer);
        assertEquals("支付结果：支付成功", text(done, R.id.textViewResult));

        PayTask.setAnswer(PAID);
        click(a, R.id.rb_zfb);
        click(a, R.id.btn_pay);
        // With the PAID answer Alipay reports 0 and the pay-way screen finishes.
        assertEquals(0, result(a).getIntExtra("resultCode", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void orderPaidByCashIsLeftForDeliveryAndTheOrdersPageIsAsked() {
        login();
        SettlementWayActivity a = loaded(payOrder("SC0001"));
        // 2 boxes at 45.00 and a detergent at 28.00, less 10.00 off over 100
        assertEquals("SC0001", text(a, R.id.txt_order_number));
        // 2 × 45.00 + 28.00 = 118.00, less 10.00 off over 100, gives 108.00.
        assertEquals("108.00", text(a, R.id.txt_order_sum));
        assertEquals("优惠金额：10.00", text(a, R.id.txt_discount_money));
        click(a, R.id.rb_foot_hdfk);
        click(a, R.id.btn_pay);
        notice("提交成功").getNegativeButton().performClick();
        // Cash on delivery sets the order's status to "2". It returns RESULT_OK with an
        // "orderback" extra so the calling page can refresh.
        assertEquals("2", row("mallOrders", "Number", "SC0001").get("Status").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("orderback", shadowOf(a).getResultIntent().getStringExtra("orderback"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void orderModesLoadTheirAmountsAndAZeroDueOrderIsPaidAtOnce() {
        login();
        // SC0002: 36.00, all of it covered by the points (3600 of 5000)
        SettlementWayActivity a = loaded(payOrder("SC0002"));
        // The cash option is hidden for SC0002, whose whole 36.00 is covered by 3600 of the 5000
        // points (100 points per 1.00).
        assertEquals(View.GONE, a.findViewById(R.id.rb_foot_hdfk).getVisibility());
        click(a, R.id.rb_foot_zfb);
        click(a, R.id.btn_pay);
        // With nothing left to pay, Alipay reports success at once. The order becomes status "1"
        // and 5000 − 3600 = 1400 points remain.
        assertEquals(0, result(a).getIntExtra("resultCode", -1));
        assertEquals("1", row("mallOrders", "Number", "SC0002").get("Status").getAsString());
        assertEquals(1400, row("wallets", "RestaurantOid", "R1001").get("Integrate").getAsInt());

        SettlementWayActivity paid = payOrder("[\"MO02\"]");
        // An order the server reports as missing or already paid gets a notice, and confirming it
        // closes the screen.
        notice("订单不存在或已支付").getPositiveButton().performClick();
        assertTrue(paid.isFinishing());

        // 3 detergents at 28.00, less the 14.00 the points are now worth
        SettlementWayActivity group = loaded(payOrder("{\"Type\":\"1\",\"Number\":\"TG0001\"}"));
        assertEquals("84.00", text(group, R.id.txt_order_sum));
        click(group, R.id.rb_foot_zfb);
        click(group, R.id.btn_pay);
        assertEquals(-2, result(group).getIntExtra("resultCode", 0));
        // The remaining 1400 points are worth 14.00, so the group order's 84.00 is paid as 70.00.
        assertTrue(PayTask.lastOrderInfo().contains("total_fee=\"70.00\""));

        // 118.00 + 84.00, less 10.00 off and the points
        SettlementWayActivity merged = loaded(payOrder("[\"MO01\",\"MO03\"]"));
        // 118.00 + 84.00 = 202.00, less 10.00 off and 14.00 of points, gives 178.00.
        assertEquals("178.00", text(merged, R.id.txt_order_sum));
        assertEquals("积分抵扣金额：14.00元", text(merged, R.id.txt_exchange));
        // A merged payment has no single order number, so that panel is hidden.
        assertEquals(View.GONE, merged.findViewById(R.id.panel_number).getVisibility());
    }

    @Test
    public void payResultShowsTheOutcomeAndGoesOnAsTypeSays() {
        Intent paid = new Intent(app(), WXPayEntryActivity.class).putExtra("resultCode", 0);
        WXPayEntryActivity a = start(WXPayEntryActivity.class, paid);
        assertEquals("支付结果：支付成功", text(a, R.id.textViewResult));
        click(a, R.id.btn_confirm);
        // On success with the TYPE this test starts with, confirming goes to the reconcile screen
        // and closes the result screen.
        assertEquals(SettlementActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());

        WXPayEntryActivity.TYPE = WXPayEntryActivity.COLLECTION;
        a = start(WXPayEntryActivity.class, paid);
        // With TYPE COLLECTION, back opens the web orders page at PAGE_ADDRESS +
        // "/Shop/myorder.html".
        a.onBackPressed();
        Intent orders = nextStarted(a);
        assertEquals(WebDetailActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(Config.PAGE_ADDRESS + "/Shop/myorder.html", orders.getStringExtra("url"));

        WXPayEntryActivity.TYPE = WXPayEntryActivity.SC;
        a = start(WXPayEntryActivity.class, new Intent(paid).putExtra("resultType", "Ali"));
        click(a, R.id.btn_confirm);
        // Under SC, an Alipay result ("Ali" resultType) leaves SHOULD_FINISH_PAGE false. A plain
        // result sets it to true.
        assertFalse(WXPayEntryActivity.SHOULD_FINISH_PAGE);
        a = start(WXPayEntryActivity.class, paid);
        click(a, R.id.btn_confirm);
        assertTrue(WXPayEntryActivity.SHOULD_FINISH_PAGE);

        // Code -1 reads as failed and -2 as cancelled. Either way confirming just closes the
        // screen and starts nothing.
        for (int code : new int[] {-1, -2}) {
            a = start(WXPayEntryActivity.class, new Intent(app(), WXPayEntryActivity.class).putExtra("resultCode", code));
            assertEquals(code == -1 ? "支付结果：支付失败" : "支付结果：已取消支付", text(a, R.id.textViewResult));
            click(a, R.id.btn_confirm);
            assertTrue(a.isFinishing());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void paymentListGroupsTheBillLinesByDeliveryWithTotals() {
        login();
        PaymentListActivity a = open(PaymentListActivity.class);
        ExpandableListView list = a.findViewById(R.id.list_main);
        // SH0003 (95 sets, 76.00, unpaid) and SH0004 (60 bowls, 18.00, paid offline)
        waitFor(() -> "155".equals(text(a, R.id.txt_total_qty)));
        assertEquals("94.00", text(a, R.id.txt_total_money));
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        click(a, R.id.rbtn_unpaid);
        waitFor(() -> "95".equals(text(a, R.id.txt_total_qty)));
        assertEquals("76.00", text(a, R.id.txt_total_money));
        // Groups are keyed by delivery number, with each bill line as a child.
        assertEquals("SH0003", list.getExpandableListAdapter().getGroup(0));
        View line = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("未支付", text(line, R.id.txt_paymenttype));

        // nothing paid online: the tab empties rather than keeping the unpaid lines
        click(a, R.id.rbtn_paid_online);
        // An empty answer must clear the tab and show the no-message toast instead of keeping the
        // unpaid lines.
        waitFor(() -> "0".equals(text(a, R.id.txt_total_qty)));
        assertEquals(a.getString(R.string.no_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void cartPaymentMakesTheOrderWithPointsAndReachesAlipay() {
        login();
        EnterprisePaymentListActivity a = cart("C01,C02");
        View foot = footer(a.findViewById(R.id.list_main));
        // 2 boxes at 45.00 and a paper towel pack at 36.00, less 10.00 off over 100
        assertEquals("116.00", text(a, R.id.txt_sum));
        assertEquals("商品总额：126.00", text(foot, R.id.txt_total_moeny));
        // The delivery date starts at tomorrow.
        assertEquals(ADUtils.getDateByDay(1), text(foot, R.id.txt_from_date));
        // with the points (50.00) 76.00 is left, under the 100 of the discount
        foot.findViewById(R.id.cb_exchange).performClick();
        // Points worth 50.00 bring 126.00 down to 76.00. That is under the 100 the discount needs,
        // so the 10.00 off no longer applies.
        waitFor(() -> "76.00".equals(text(a, R.id.txt_sum)));
        foot.findViewById(R.id.rb_zfb).performClick();
        click(a, R.id.btn_pay);
        assertEquals(-2, result(a).getIntExtra("resultCode", 0));
        assertTrue(PayTask.lastOrderInfo().contains("total_fee=\"76.00\""));
        // Cart payment sets TYPE to COLLECTION, so the result screen will lead to the web orders
        // page.
        assertEquals(WXPayEntryActivity.COLLECTION, WXPayEntryActivity.TYPE);
        List<JsonObject> orders = server.store().table("mallOrders");
        JsonObject order = orders.get(orders.size() - 1);
        assertEquals(ADUtils.getDateByDay(1), order.get("ReceiptDate").getAsString());
        assertEquals("0", order.get("Status").getAsString());
        // The order is created with status "0" and tomorrow's date, and the cart is emptied before
        // Alipay answers.
        assertTrue(server.store().table("shoppingCarts").isEmpty());
    }

    @Test
    public void cartPaymentChecksTheDateAndWeChatAndTakesCash() {
        login();
        EnterprisePaymentListActivity a = cart("C01");
        View foot = footer(a.findViewById(R.id.list_main));
        // One box pair, 2 × 45.00 = 90.00, stays under 100 and gets no discount.
        assertEquals("90.00", text(a, R.id.txt_sum));
        pickDate(foot, LocalDate.now());
        notice("要货日期不能小于明天").getPositiveButton().performClick();
        assertEquals(ADUtils.getDateByDay(1), text(foot, R.id.txt_from_date));
        // the quick picks; a refusal puts tomorrow back even when it is picked already
        foot.findViewById(R.id.rbtn_dayaftertom).performClick();
        assertEquals(ADUtils.getDateByDay(2), text(foot, R.id.txt_from_date));
        foot.findViewById(R.id.rbtn_tomorrow).performClick();
        pickDate(foot, LocalDate.now());
        notice("要货日期不能小于明天").getPositiveButton().performClick();
        assertEquals(ADUtils.getDateByDay(1), text(foot, R.id.txt_from_date));
        foot.findViewById(R.id.rbtn_dayaftertom).performClick();

        int made = server.store().table("mallOrders").size();
        click(a, R.id.btn_pay);
        notice(a.getString(R.string.undo_weixin_pay));
        // With WeChat not installed, pay stops at the notice and no order is created.
        assertEquals(made, server.store().table("mallOrders").size());

        foot.findViewById(R.id.rb_hdfk).performClick();
        click(a, R.id.btn_pay);
        notice("提交成功").getNegativeButton().performClick();
        Intent orders = nextStarted(a);
        assertEquals(WebDetailActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(Config.PAGE_ADDRESS + "/Shop/myorder.html", orders.getStringExtra("url"));
        List<JsonObject> all = server.store().table("mallOrders");
        assertEquals("2", all.get(all.size() - 1).get("Status").getAsString());
        assertEquals(ADUtils.getDateByDay(2), all.get(all.size() - 1).get("ReceiptDate").getAsString());
        // Cash on delivery creates a status "2" order for the picked day-after-tomorrow, removes
        // C01 from the cart and opens the web orders page.
        assertNull(row("shoppingCarts", "OId", "C01"));

        // the pay button before the order has come in does nothing
        server.on("/api/CtMall/GetShippingCarByCOid", req -> BackendServer.failure("系统繁忙"));
        WXAPIFactory.setWXAppInstalled(true);
        EnterprisePaymentListActivity early = start(EnterprisePaymentListActivity.class,
                new Intent(app(), EnterprisePaymentListActivity.class).putExtra("data", "[{\"Oid\":\"C02\",\"SCComeFrom\":\"0\"}]"));
        waitFor(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast()));
        // Even with WeChat installed, pay does nothing until the cart has loaded: nothing starts
        // and no order is created.
        click(early, R.id.btn_pay);
        assertNull(shadowOf(early).getNextStartedActivity());
        assertEquals(all.size(), server.store().table("mallOrders").size());
    }

    @Test
    public void groupBuyPaymentLoadsTheOrderByNumberAndPaysItWithItsDateAndPoints() {
        login();
        EnterprisePaymentListActivity a = cartPayment("{\"Type\":\"1\",\"Number\":\"TG0001\"}");
        View foot = footer(a.findViewById(R.id.list_main));
        // TG0001: 3 detergents at 28.00; with the points (50.00) 34.00 is left, paid on delivery
        assertEquals("84.00", text(a, R.id.txt_sum));
        assertEquals("商品总额：84.00", text(foot, R.id.txt_total_moeny));
        foot.findViewById(R.id.cb_exchange).performClick();
        // TG0001 is 3 × 28.00 = 84.00; the 50.00 of points leaves 34.00.
        waitFor(() -> "34.00".equals(text(a, R.id.txt_sum)));
        foot.findViewById(R.id.rb_hdfk).performClick();
        click(a, R.id.btn_pay);
        notice("提交成功");
        JsonObject order = row("mallOrders", "Number", "TG0001");
        assertEquals("2", order.get("Status").getAsString());
        assertEquals(ADUtils.getDateByDay(1), order.get("ReceiptDate").getAsString());
        // The order keeps tomorrow's default date, and all 5000 points are spent.
        assertEquals(0, row("wallets", "RestaurantOid", "R1001").get("Integrate").getAsInt());
    }

    @Test
    public void demoPayGetsItsPrepayIdFromTheBackEndAndEndsUnpaid() {
        PaymentActivity a = open(PaymentActivity.class);
        click(a, R.id.cbx_weixin);
        // Ticking WeChat unticks Alipay; the two act as one choice.
        assertFalse(((CheckBox) a.findViewById(R.id.cbx_alipay)).isChecked());
        click(a, R.id.btn_confirm);
        waitFor(() -> !WXAPIFactory.sentRequests().isEmpty());
        JsonObject prepay = server.store().table("wxPrepays").get(0);
        // The demo screen asks the server for a fixed 0.01 prepay with its own body text, and the
        // WeChat request carries that Prepayid.
        assertEquals("0.01", prepay.get("Amount").getAsString());
        assertEquals("送碗", prepay.get("Body").getAsString());
        assertEquals(prepay.get("Prepayid").getAsString(), ((PayReq) WXAPIFactory.sentRequests().get(0)).prepayId);
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
