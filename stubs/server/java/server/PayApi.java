// Part of the stand-in for the app's back end server, which can't be had here (see BackendServer).
package server;

import static server.BackendServer.biz;
import static server.BackendServer.failure;
import static server.BackendServer.raw;
import static server.BackendServer.success;
import static server.Store.bool;
import static server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The settlement, payment records and lists, the pay-way amounts and payments paths of the stand-in back end (part of the stand-in for the app's server).
 * Bills are made from the orders area's confirmed "goodsReceipts" priced by its "products" (see
 * seed-orders.json): a receipt's delivered lines are its delivery bill (SettleType 0,
 * OId = the receipt's), its returned lines a credit bill (1, OId + "-R"), its free lines a bill
 * charged nothing (2, OId + "-F"). Own tables (seed-pay.json): "payments" (a settlement payment:
 * Bills, PaymentType 1 online / 2 offline / 3 on-site, amounts, Status "0" waiting for WeChat or
 * Alipay, "1" paid; a bill is paid when a paid payment holds it), "wallets" (a restaurant's points,
 * 100 = 1 yuan, and mall Credit), "payees" (suppliers open to online payment), "mallGoods",
 * "mallOrders" (Items, Status "0" unpaid, "1" paid, "2" cash on delivery), "shoppingCarts",
 * "deductibles" (discount rules) and "wxPrepays" (every WeChat prepay id handed out). Nothing is
 * paid by WeChat or Alipay here: a prepay stays unpaid; only what costs nothing, or cash, is settled.
 */
final class PayApi {

    static void register(BackendServer server) {
        Store s = server.store();
        // seeded payments are dated "DaysAgo" days back and cost what their bills cost
        for (JsonObject pay : s.table("payments")) {
            pay.addProperty("PaymentDate", Store.daysAgo(pay) + " " + str(pay, "Time"));
            BigDecimal total = BigDecimal.ZERO;
            for (JsonElement oid : pay.getAsJsonArray("Bills")) {
                total = total.add(amount(bill(s, str(pay, "RestaurantOid"), oid.getAsString())));
            }
            pay.addProperty("TotalAmount", m4(total));
            pay.addProperty("PaymentAmount", m4(total));
            pay.addProperty("DiscountAmount", m4(BigDecimal.ZERO));
        }
        server.onAuth("/api/Restaurant/GetCurrentCtList", req -> {
            JsonObject rest = s.restaurantOf(req.account());
            JsonObject row = new JsonObject();
            row.addProperty("OId", str(rest, "OId"));
            row.addProperty("Name", str(rest, "CompanyName"));
            row.addProperty("IsSelected", true);
            JsonArray rows = new JsonArray();
            rows.add(row);
            return success(rows);
        });
        server.onAuth("/api/Restaurant/GetCheckPayByCustomerOid", req -> checkPay(s, req));
        server.onAuth("/api/Restaurant/GetPayByCustomerOid", req -> {
            JsonObject wallet = wallet(s, req.param("customerOid"));
            BigDecimal total = amount(billsOf(s, req.param("customerOid"), req.jsonObject()));
            JsonObject data = new JsonObject();
            data.addProperty("ExchangeIntegrate", wallet.get("Integrate").getAsInt());
            data.addProperty("ExchangeMoney", m2(points(wallet)));
            data.addProperty("TotalAmount", m2(total));
            data.addProperty("OrderExchangeMoney", m2(credit(wallet)));
            data.addProperty("HandleAmount", m2(total.subtract(credit(wallet))));
            return success(data);
        });
        server.onAuth("/api/Restaurant/PutRestaurantPayment", req -> putPayment(s, req));
        server.onAuth("/api/Restaurant/GetPaymentRecord", req -> paymentRecord(s, req));
        server.onAuth("/api/Restaurant/GetPaymentQuery", req -> {
            String kind = req.param("payKind");
            JsonArray rows = new JsonArray();
            for (JsonObject bill : bills(s, s.restOid(req))) {
                JsonObject pay = paidBy(s, str(bill, "OId"));
                String type = pay == null ? "0" : str(pay, "PaymentType");
                if (kind.equals("-1") || kind.equals(type)) {
                    for (JsonElement e : bill.getAsJsonArray("ProductDetail")) {
                        JsonObject line = e.getAsJsonObject();
                        JsonObject row = new JsonObject();
                        row.addProperty("OId", str(bill, "OId"));
                        row.addProperty("Number", str(bill, "Number"));
                        row.addProperty("ProductName", str(line, "ProductName"));
                        row.addProperty("SettleQty", str(line, "SettlementQty"));
                        row.addProperty("SendQty", str(line, "SendQty"));
                        row.addProperty("SumAmount", m2(new BigDecimal(str(line, "Amount"))));
                        row.addProperty("PaymentType", type);
                        rows.add(row);
                    }
                }
            }
            return success(rows);
        });
        server.onAuth("/api/CtMall/GetOrderWithDAByNumber", req -> orderDetail(s, req, false));
        server.onAuth("/api/CtMall/GetGroupBuyOrderDetailByNumber", req -> orderDetail(s, req, true));
        server.onAuth("/api/CtMall/GetOrderListByOids", req -> {
            List<JsonObject> orders = ordersByOids(s, req);
            return orders == null ? biz("10040", "订单不存在或已支付") : success(mergedOrders(s, req, orders));
        });
        server.onAuth("/api/CtMall/PrePayOrder", req -> prePayOrder(s, req, false));
        server.onAuth("/api/CtMall/GBPrePayOrder", req -> prePayOrder(s, req, true));
        server.onAuth("/api/CtMall/PrePayShippingCarOrder", req -> prePayOrder(s, req, false));
        server.onAuth("/api/CtMall/PrePayMergeOrder", req -> {
            List<JsonObject> orders = ordersByOids(s, req);
            if (orders == null) {
                return biz("10040", "订单不存在或已支付");
            }
            JsonObject merged = mergedOrders(s, req, orders);
            StringBuilder numbers = new StringBuilder();
            for (JsonObject order : orders) {
                numbers.append(numbers.length() == 0 ? "" : ",").append(str(order, "Number"));
            }
            BigDecimal used = new BigDecimal(str(merged, "ExchangeMoney"));
            return payOrders(s, orders, req.jsonObject().get("PaymentMethod").getAsInt(),
                    new BigDecimal(str(merged, "HandleAmount")), used, numbers.toString());
        });
        server.onAuth("/api/CtMall/GetShippingCarByCOid", req -> {
            List<JsonObject> lines = cartLines(s, req);
            return lines == null ? biz("10050", "购物车商品已失效，请重新选择") : success(cartView(s, req, cartOrder(s, req, lines)));
        });
        server.onAuth("/api/CtMall/GetDeductible", req -> success(deductible(s, new BigDecimal(req.param("handleAmount")))));
        server.onAuth("/api/CtMall/ToPayShippingCarInnerFlashSale", req -> makeCartOrder(s, req));
        // WeChat Pay's unified order, as WXPayUtil posts it (XML, no UserToken)
        server.on("/pay/unifiedorder", req -> {
            JsonObject prepay = wxPrepay(s, xml(req.body(), "out_trade_no"),
                    new BigDecimal(xml(req.body(), "total_fee")).movePointLeft(2));
            prepay.addProperty("Body", xml(req.body(), "body"));
            // Only out_trade_no, total_fee and body are read from the posted XML, and its sign,
            // appid and mch_id are never checked, so every request succeeds; WeChat Pay's unified
            // order checks the signature and answers FAIL on a bad one, and its success reply also
            // carries appid, mch_id, nonce_str, sign and trade_type, which this reply leaves out.
            String answer = "<xml><return_code><![CDATA[SUCCESS]]></return_code><result_code><![CDATA[SUCCESS]]></result_code>"
                    + "<prepay_id><![CDATA[" + str(prepay, "Prepayid") + "]]></prepay_id></xml>";
            return raw("text/xml; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        });
    }

    // ---------------------------------------------------------------- bills and settlement

    private static String m2(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Money as the back end keeps it: 4 decimals (the app's amount getters drop the last two). */
    private static String m4(BigDecimal v) {
        return v.setScale(4, RoundingMode.HALF_UP).toPlainString();
    }

    /** The restaurant's points and mall credit (none when it has no row). */
    private static JsonObject wallet(Store s, String restOid) {
        JsonObject wallet = s.find("wallets", "RestaurantOid", restOid);
        if (wallet == null) {
            wallet = new JsonObject();
            wallet.addProperty("RestaurantOid", restOid);
            wallet.addProperty("Integrate", 0);
            wallet.addProperty("Credit", "0.00");
            s.table("wallets").add(wallet);
        }
        return wallet;
    }

    /** What the wallet's points are worth: 100 points a yuan. */
    private static BigDecimal points(JsonObject wallet) {
        return new BigDecimal(wallet.get("Integrate").getAsInt()).movePointLeft(2);
    }

    private static BigDecimal credit(JsonObject wallet) {
        return new BigDecimal(str(wallet, "Credit"));
    }

    /** Takes used points (in yuan) and credit from the wallet. */
    private static void spend(JsonObject wallet, BigDecimal usedPoints, BigDecimal usedCredit) {
        wallet.addProperty("Integrate", wallet.get("Integrate").getAsInt() - usedPoints.movePointRight(2).intValue());
        wallet.addProperty("Credit", m2(credit(wallet).subtract(usedCredit)));
    }

    /** A product's price per unit. */
    private static BigDecimal price(Store s, String productOid) {
        JsonObject product = s.find("products", "OId", productOid);
        return product == null ? BigDecimal.ZERO : new BigDecimal(str(product, "Price"));
    }

    private static JsonObject line(Store s, String productOid, String name, String unit, String sendQty, String settleQty) {
        BigDecimal price = price(s, productOid);
        JsonObject line = new JsonObject();
        line.addProperty("ProductOid", productOid);
        line.addProperty("ProductName", name);
        line.addProperty("ProductUnit", unit);
        line.addProperty("SendQty", sendQty);
        line.addProperty("SettlementQty", settleQty);
        line.addProperty("Price", m4(price));
        line.addProperty("Amount", m4(price.multiply(new BigDecimal(settleQty))));
        return line;
    }

    private static JsonObject newBill(JsonObject receipt, String suffix, String type, JsonArray lines) {
        JsonObject bill = new JsonObject();
        bill.addProperty("OId", str(receipt, "OId") + suffix);
        bill.addProperty("Number", str(receipt, "DeliveryNumber"));
        bill.addProperty("DeliveryDate", str(receipt, "DeliveryDate"));
        bill.addProperty("SettleType", type);
        bill.add("ProductDetail", lines);
        return bill;
    }

    /** The bills of the restaurant's confirmed receipts, with their payment status. */
    private static List<JsonObject> bills(Store s, String restOid) {
        List<JsonObject> bills = new ArrayList<>();
        for (JsonElement e : s.findAll("goodsReceipts", "RestaurantOid", restOid)) {
            JsonObject r = e.getAsJsonObject();
            if (!bool(r, "IsConfirm")) {
                continue;
            }
            JsonArray sent = new JsonArray();
            for (JsonElement l : r.getAsJsonArray("DeliveyDetail")) {
                JsonObject d = l.getAsJsonObject();
                sent.add(line(s, str(d, "ProductOid"), str(d, "ProductName"), str(d, "WorkUnit"),
                        str(d, "DeliveryQty"), str(d, "DeliveryQty")));
            }
            bills.add(newBill(r, "", "0", sent));
            JsonArray back = new JsonArray();
            for (JsonElement l : r.getAsJsonArray("ReturnDetail")) {
                JsonObject d = l.getAsJsonObject();
                back.add(line(s, str(d, "ProductOid"), str(d, "ProductName"), str(d, "ProductUnit"),
                        str(d, "Qty"), "-" + str(d, "Qty")));
            }
            if (back.size() > 0) {
                bills.add(newBill(r, "-R", "1", back));
            }
            JsonArray free = new JsonArray();
            for (JsonElement l : r.getAsJsonArray("FreeList")) {
                JsonObject d = l.getAsJsonObject();
                free.add(line(s, str(d, "ProductOid"), str(d, "Name"), str(d, "PriceUnit"), str(d, "Qty"), "0"));
            }
            if (free.size() > 0) {
                bills.add(newBill(r, "-F", "2", free));
            }
        }
        for (JsonObject bill : bills) {
            JsonObject pay = paidBy(s, str(bill, "OId"));
            bill.addProperty("PaymentStatus", pay == null ? "0" : "1");
            bill.addProperty("PaymentDate", pay == null ? "" : str(pay, "PaymentDate"));
        }
        return bills;
    }

    private static JsonObject bill(Store s, String restOid, String oid) {
        for (JsonObject bill : bills(s, restOid)) {
            if (str(bill, "OId").equals(oid)) {
                return bill;
            }
        }
        return null;
    }

    /** The bills named in a PaymentExchange / SettlementPost body that belong to the restaurant. */
    private static List<JsonObject> billsOf(Store s, String restOid, JsonObject body) {
        List<JsonObject> out = new ArrayList<>();
        for (String list : new String[] {"DeliveryOidDetail", "ReturnOidDetail", "FreeOidDetail"}) {
            if (body.has(list) && body.get(list).isJsonArray()) {
                for (JsonElement e : body.getAsJsonArray(list)) {
                    JsonObject bill = bill(s, restOid, str(e.getAsJsonObject(), "OId"));
                    if (bill != null) {
                        out.add(bill);
                    }
                }
            }
        }
        return out;
    }

    private static BigDecimal amount(JsonObject bill) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement e : bill.getAsJsonArray("ProductDetail")) {
            total = total.add(new BigDecimal(str(e.getAsJsonObject(), "Amount")));
        }
        return total;
    }

    private static BigDecimal amount(List<JsonObject> bills) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject bill : bills) {
            total = total.add(amount(bill));
        }
        return total;
    }

    /** The paid payment that holds the bill, or null. */
    private static JsonObject paidBy(Store s, String billOid) {
        for (JsonObject pay : s.table("payments")) {
            if (str(pay, "Status").equals("1")) {
                for (JsonElement oid : pay.getAsJsonArray("Bills")) {
                    if (oid.getAsString().equals(billOid)) {
                        return pay;
                    }
                }
            }
        }
        return null;
    }

    /** Whether a "yyyy-MM-dd ..." date lies in [begin, end]. */
    private static boolean within(String date, String begin, String end) {
        String day = date.length() >= 10 ? date.substring(0, 10) : date;
        return day.compareTo(begin) >= 0 && day.compareTo(end) <= 0;
    }

    /** The bills of a store between two dates, by status ("0" unpaid, "1" paid, "-1" all), with per-product totals. */
    private static BackendServer.Reply checkPay(Store s, Request req) {
        String status = req.param("paymentType");
        JsonArray details = new JsonArray();
        Map<String, JsonObject> totals = new LinkedHashMap<>();
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject bill : bills(s, req.param("customerOid"))) {
            if (!within(str(bill, "DeliveryDate"), req.param("beginDate"), req.param("endDate"))
                    || !(status.equals("-1") || status.equals(str(bill, "PaymentStatus")))) {
                continue;
            }
            details.add(bill);
            total = total.add(amount(bill));
            for (JsonElement e : bill.getAsJsonArray("ProductDetail")) {
                JsonObject line = e.getAsJsonObject();
                String key = str(line, "ProductOid") + "/" + str(bill, "PaymentStatus");
                JsonObject sum = totals.get(key);
                if (sum == null) {
                    sum = new JsonObject();
                    sum.addProperty("ProductOid", str(line, "ProductOid"));
                    sum.addProperty("ProductName", str(line, "ProductName"));
                    sum.addProperty("ProductUnit", str(line, "ProductUnit"));
                    sum.addProperty("PaymentStatus", str(bill, "PaymentStatus"));
                    sum.addProperty("TotalQty", "0");
                    sum.addProperty("TotalAmount", m4(BigDecimal.ZERO));
                    totals.put(key, sum);
                }
                sum.addProperty("TotalQty", String.valueOf(Integer.parseInt(str(sum, "TotalQty"))
                        + Integer.parseInt(str(line, "SettlementQty"))));
                sum.addProperty("TotalAmount", m4(new BigDecimal(str(sum, "TotalAmount"))
                        .add(new BigDecimal(str(line, "Amount")))));
            }
        }
        JsonArray proTotals = new JsonArray();
        totals.values().forEach(proTotals::add);
        String company = str(s.restaurant(req.param("customerOid")), "CXCompanyName");
        JsonObject data = new JsonObject();
        data.add("DeliveryDetail", details);
        data.add("ProTotals", proTotals);
        data.addProperty("TotalQty", String.valueOf(details.size()));
        data.addProperty("TotalAmount", m4(total));
        data.addProperty("OpenPayment", s.find("payees", "CompanyName", company) != null ? "1" : "0");
        data.addProperty("CompanyName", company);
        return success(data);
    }

    /**
     * A settlement payment of the bills posted: mall credit first, then the points when IsExchange;
     * what is left costs nothing (paid at once, "0"), or waits for WeChat (PaymentWay 0) or Alipay.
     */
    private static BackendServer.Reply putPayment(Store s, Request req) {
        JsonObject body = req.jsonObject();
        String restOid = str(body, "CustomerOid");
        if (!restOid.equals(s.restOid(req))) {
            return failure("无权支付该店面的单据");
        }
        List<JsonObject> bills = billsOf(s, restOid, body);
        if (bills.isEmpty()) {
            return failure("没有需要支付的单据");
        }
        JsonArray oids = new JsonArray();
        for (JsonObject bill : bills) {
            if (str(bill, "PaymentStatus").equals("1")) {
                return biz("10021", "单据已支付，请刷新后重试");
            }
            oids.add(str(bill, "OId"));
        }
        JsonObject wallet = wallet(s, restOid);
        BigDecimal total = amount(bills);
        BigDecimal usedCredit = credit(wallet).min(total).max(BigDecimal.ZERO);
        BigDecimal usedPoints = body.get("IsExchange").getAsInt() == 1
                ? points(wallet).min(total.subtract(usedCredit)).max(BigDecimal.ZERO) : BigDecimal.ZERO;
        BigDecimal due = total.subtract(usedCredit).subtract(usedPoints);
        JsonObject pay = new JsonObject();
        pay.addProperty("OId", s.newId());
        pay.addProperty("RestaurantOid", restOid);
        pay.add("Bills", oids);
        pay.addProperty("PaymentType", "1");
        pay.addProperty("PaymentWay", body.get("PaymentWay").getAsInt());
        pay.addProperty("TotalAmount", m4(total));
        pay.addProperty("PaymentAmount", m4(due));
        pay.addProperty("DiscountAmount", m4(usedCredit.add(usedPoints)));
        pay.addProperty("ReceivablesSummary", str(body, "ReceivablesSummary"));
        pay.addProperty("Status", "0");
        s.table("payments").add(pay);
        if (due.signum() <= 0) {
            pay.addProperty("Status", "1");
            pay.addProperty("PaymentDate", Store.now());
            spend(wallet, usedPoints, usedCredit);
            return success("0");
        }
        return prepay(s, body.get("PaymentWay").getAsInt() == 0 ? 1 : 2, str(pay, "OId"), "餐具结算款", due);
    }

    /** The paid settlement payments of a store between two dates, of a type ("-1" all), with their sums. */
    private static BackendServer.Reply paymentRecord(Store s, Request req) {
        String type = req.param("paymentType");
        JsonArray details = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal paid = BigDecimal.ZERO;
        BigDecimal discount = BigDecimal.ZERO;
        for (JsonElement e : s.findAll("payments", "RestaurantOid", req.param("customerOid"))) {
            JsonObject pay = e.getAsJsonObject();
            if (str(pay, "Status").equals("1") && (type.equals("-1") || type.equals(str(pay, "PaymentType")))
                    && within(str(pay, "PaymentDate"), req.param("beginDate"), req.param("endDate"))) {
                JsonObject row = new JsonObject();
                for (String field : new String[] {"OId", "PaymentDate", "TotalAmount", "PaymentAmount", "DiscountAmount", "PaymentType"}) {
                    row.add(field, pay.get(field));
                }
                details.add(row);
                total = total.add(new BigDecimal(str(pay, "TotalAmount")));
                paid = paid.add(new BigDecimal(str(pay, "PaymentAmount")));
                discount = discount.add(new BigDecimal(str(pay, "DiscountAmount")));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("PaymentCounts", String.valueOf(details.size()));
        data.addProperty("SumTotalAmount", m4(total));
        data.addProperty("SumPaymentAmount", m4(paid));
        data.addProperty("SumDiscountAmount", m4(discount));
        data.add("PaymentDetail", details);
        return success(data);
    }

    // ---------------------------------------------------------------- WeChat and Alipay

    /** Keeps a new WeChat prepay id for what is paid (unpaid until WeChat says otherwise, which it never does here). */
    private static JsonObject wxPrepay(Store s, String forWhat, BigDecimal amount) {
        JsonObject prepay = new JsonObject();
        prepay.addProperty("Prepayid", "wx" + s.newId().replace("-", ""));
        prepay.addProperty("For", forWhat);
        prepay.addProperty("Amount", m2(amount));
        s.table("wxPrepays").add(prepay);
        return prepay;
    }

    /** What the app hands WeChat (method 1: the PayReq fields) or Alipay (method 2: the signed order string). */
    static BackendServer.Reply prepay(Store s, int method, String forWhat, String subject, BigDecimal due) {
        if (method == 2) {
            // The sign below is the hex of Java's String.hashCode over the order string, not an
            // RSA signature as sign_type says, so Alipay would reject the string when checking it.
            String order = "out_trade_no=\"" + forWhat + "\"&subject=\"" + subject + "\"&total_fee=\"" + m2(due) + "\"";
            return success(order + "&sign=\"" + Integer.toHexString(order.hashCode()) + "\"&sign_type=\"RSA\"");
        }
        JsonObject req = new JsonObject();
        req.addProperty("AppId", "YOUR_WX_APP_ID");
        req.addProperty("Mch_Id", "1900000109");
        req.addProperty("Prepayid", str(wxPrepay(s, forWhat, due), "Prepayid"));
        req.addProperty("NonceStr", s.newId().substring(0, 8));
        req.addProperty("TimeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        req.addProperty("Package", "Sign=WXPay");
        // Sign is the upper-case hex of the JSON text's String.hashCode rather than the MD5 or
        // HMAC-SHA256 signature over the sorted fields that WeChat Pay checks; the prepay id is
        // made here, not issued by WeChat.
        req.addProperty("Sign", Integer.toHexString(req.toString().hashCode()).toUpperCase());
        return success(req);
    }

    private static String xml(String body, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</" + tag + ">").matcher(body);
        return m.find() ? m.group(1) : "";
    }

    // ---------------------------------------------------------------- mall orders and cart

    /** The best discount rule for an amount (the highest MinAmount it reaches), "0.00" when none. */
    private static JsonObject deductible(Store s, BigDecimal amount) {
        JsonObject best = null;
        for (JsonObject rule : s.table("deductibles")) {
            BigDecimal min = new BigDecimal(str(rule, "MinAmount"));
            if (amount.compareTo(min) >= 0 && (best == null || min.compareTo(new BigDecimal(str(best, "MinAmount"))) > 0)) {
                best = rule;
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("DeductibleAmount", best == null ? "0.00" : str(best, "DeductibleAmount"));
        out.addProperty("DeductibleDescription", best == null ? "" : str(best, "DeductibleDescription"));
        return out;
    }

    static BigDecimal goodsTotal(Store s, JsonObject order) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement e : order.getAsJsonArray("Items")) {
            JsonObject item = e.getAsJsonObject();
            total = total.add(new BigDecimal(str(s.find("mallGoods", "OId", str(item, "CommodityOid")), "Price"))
                    .multiply(new BigDecimal(item.get("BuyQty").getAsInt())));
        }
        return total;
    }

    /** The order's discount: as fixed when it was made from the cart, else by the rules. */
    private static JsonObject orderDeductible(Store s, JsonObject order) {
        if (!order.has("DeductibleAmount")) {
            return deductible(s, goodsTotal(s, order));
        }
        JsonObject out = new JsonObject();
        out.add("DeductibleAmount", order.get("DeductibleAmount"));
        out.add("DeductibleDescription", order.get("DeductibleDescription"));
        return out;
    }

    /** The app's OrderDetail of a mall order. */
    private static JsonObject orderJson(Store s, Request req, JsonObject order) {
        JsonArray items = new JsonArray();
        boolean cash = true;
        for (JsonElement e : order.getAsJsonArray("Items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject goods = s.find("mallGoods", "OId", str(item, "CommodityOid"));
            BigDecimal price = new BigDecimal(str(goods, "Price"));
            JsonObject row = new JsonObject();
            row.addProperty("CommodityOid", str(goods, "OId"));
            row.addProperty("Name", str(goods, "Name"));
            row.addProperty("ProductPlace", str(goods, "ProductPlace"));
            row.addProperty("Specification", str(goods, "Specification"));
            row.addProperty("BuyQty", item.get("BuyQty").getAsInt());
            row.addProperty("Price", m2(price));
            row.addProperty("Amount", m2(price.multiply(new BigDecimal(item.get("BuyQty").getAsInt()))));
            row.addProperty("ImgUrl", req.baseUrl() + str(goods, "ImgUrl"));
            items.add(row);
            cash &= bool(goods, "IsCashDelivery");
        }
        JsonObject wallet = wallet(s, str(order, "RestaurantOid"));
        JsonObject rule = orderDeductible(s, order);
        JsonObject data = new JsonObject();
        data.addProperty("OId", str(order, "OId"));
        data.addProperty("Number", str(order, "Number"));
        data.addProperty("Amount", m2(goodsTotal(s, order).subtract(new BigDecimal(str(rule, "DeductibleAmount")))));
        data.addProperty("ExchangeIntegrate", wallet.get("Integrate").getAsInt());
        data.addProperty("ExchangeMoney", m2(points(wallet)));
        data.add("DeductibleAmount", rule.get("DeductibleAmount"));
        data.add("DeductibleDescription", rule.get("DeductibleDescription"));
        data.addProperty("IsCashDelivery", cash);
        data.add("OrderItem", items);
        return data;
    }

    /** The caller's unpaid mall order of the number (a group-buy one for groupBuy), or null. */
    private static JsonObject unpaidOrder(Store s, Request req, String number, boolean groupBuy) {
        JsonObject order = s.own("mallOrders", "Number", number, req);
        return order != null && bool(order, "GroupBuy") == groupBuy && str(order, "Status").equals("0") ? order : null;
    }

    /** An order's OrderDetail; a group-buy one as the cart screen reads it. */
    private static BackendServer.Reply orderDetail(Store s, Request req, boolean groupBuy) {
        JsonObject order = unpaidOrder(s, req, req.param("number"), groupBuy);
        if (order == null) {
            return biz("10040", "订单不存在或已支付");
        }
        return success(groupBuy ? cartView(s, req, order) : orderJson(s, req, order));
    }

    /** An order's OrderDetail as the cart screen also reads it: List (items with Qty), TotalAmount, CashDelivery, SystemTime. */
    private static JsonObject cartView(Store s, Request req, JsonObject order) {
        JsonObject data = orderJson(s, req, order);
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("OrderItem")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.add("Qty", item.get("BuyQty"));
            list.add(item);
        }
        data.add("List", list);
        data.addProperty("TotalAmount", m2(goodsTotal(s, order)));
        data.addProperty("CashDelivery", data.get("IsCashDelivery").getAsBoolean() ? 1 : 0);
        data.addProperty("SystemTime", Store.now());
        return data;
    }

    /** The caller's unpaid orders named in the body's List of OIds; null when one is not such. */
    private static List<JsonObject> ordersByOids(Store s, Request req) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement e : req.jsonObject().getAsJsonArray("List")) {
            JsonObject order = s.own("mallOrders", "OId", str(e.getAsJsonObject(), "OId"), req);
            if (order == null || !str(order, "Status").equals("0")) {
                return null;
            }
            orders.add(order);
        }
        return orders.isEmpty() ? null : orders;
    }

    /** Several orders paid together: one discount on their sum, then the points as far as they go. */
    private static JsonObject mergedOrders(Store s, Request req, List<JsonObject> orders) {
        JsonArray list = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        boolean cash = true;
        for (JsonObject order : orders) {
            JsonObject json = orderJson(s, req, order);
            list.add(json);
            total = total.add(goodsTotal(s, order));
            cash &= json.get("IsCashDelivery").getAsBoolean();
        }
        JsonObject rule = deductible(s, total);
        BigDecimal rest = total.subtract(new BigDecimal(str(rule, "DeductibleAmount")));
        BigDecimal used = points(wallet(s, s.restOid(req))).min(rest);
        JsonObject data = new JsonObject();
        data.add("OrderList", list);
        data.addProperty("ExchangeMoney", m2(used));
        data.add("DeductibleAmount", rule.get("DeductibleAmount"));
        data.add("DeductibleDescription", rule.get("DeductibleDescription"));
        data.addProperty("HandleAmount", m2(rest.subtract(used)));
        data.addProperty("IsCashDelivery", cash ? 1 : 0);
        return data;
    }

    /** Pays one order (PayOrder body): the points when IsExchange (as sent, else as the order was made). */
    private static BackendServer.Reply prePayOrder(Store s, Request req, boolean groupBuy) {
        JsonObject body = req.jsonObject();
        JsonObject order = unpaidOrder(s, req, str(body, "Number"), groupBuy);
        if (order == null) {
            return biz("10040", "订单不存在或已支付");
        }
        BigDecimal rest = goodsTotal(s, order).subtract(new BigDecimal(str(orderDeductible(s, order), "DeductibleAmount")));
        JsonObject from = body.has("IsExchange") ? body : order;
        boolean exchange = from.has("IsExchange") && from.get("IsExchange").getAsInt() == 1;
        BigDecimal used = exchange ? points(wallet(s, str(order, "RestaurantOid"))).min(rest) : BigDecimal.ZERO;
        List<JsonObject> orders = new ArrayList<>();
        orders.add(order);
        return payOrders(s, orders, body.get("PaymentMethod").getAsInt(), rest.subtract(used), used, str(order, "Number"));
    }

    /**
     * Orders cost due after points worth used: nothing costs nothing (paid, "0"); cash (method 3)
     * is paid on delivery (status "2", answers the numbers); else WeChat (1) or Alipay (2) prepay.
     */
    private static BackendServer.Reply payOrders(Store s, List<JsonObject> orders, int method, BigDecimal due,
            BigDecimal used, String numbers) {
        if (due.signum() > 0 && method != 3) {
            return prepay(s, method, numbers, "商城订单", due);
        }
        for (JsonObject order : orders) {
            order.addProperty("PaymentMethod", method);
            order.addProperty("Status", due.signum() > 0 ? "2" : "1");
            order.addProperty("PayDate", Store.now());
        }
        spend(wallet(s, str(orders.get(0), "RestaurantOid")), used, BigDecimal.ZERO);
        return success(due.signum() > 0 ? numbers : "0");
    }

    /** The caller's cart lines named in the body's List of {Oid}; null when one is not there. */
    private static List<JsonObject> cartLines(Store s, Request req) {
        List<JsonObject> lines = new ArrayList<>();
        for (JsonElement e : req.jsonObject().getAsJsonArray("List")) {
            JsonObject line = s.own("shoppingCarts", "OId", str(e.getAsJsonObject(), "Oid"), req);
            if (line == null) {
                return null;
            }
            lines.add(line);
        }
        return lines.isEmpty() ? null : lines;
    }

    /** An unsaved order of the cart lines: the caller's, with their goods and quantities. */
    private static JsonObject cartOrder(Store s, Request req, List<JsonObject> lines) {
        JsonArray items = new JsonArray();
        for (JsonObject line : lines) {
            JsonObject item = new JsonObject();
            item.add("CommodityOid", line.get("CommodityOid"));
            item.add("BuyQty", line.get("Qty"));
            items.add(item);
        }
        JsonObject order = new JsonObject();
        order.addProperty("RestaurantOid", s.restOid(req));
        order.add("Items", items);
        return order;
    }

    /**
     * Makes an unpaid order of the cart lines (they leave the cart), or takes the caller's unpaid
     * order of the body's Number (a group-buy order, or one made here before), with the date,
     * remark and points; answers the body with its Number.
     */
    private static BackendServer.Reply makeCartOrder(Store s, Request req) {
        JsonObject body = req.jsonObject();
        JsonObject order;
        if (body.has("Number")) {
            order = s.own("mallOrders", "Number", str(body, "Number"), req);
            if (order == null || !str(order, "Status").equals("0")) {
                return biz("10040", "订单不存在或已支付");
            }
        } else {
            List<JsonObject> lines = cartLines(s, req);
            if (lines == null) {
                return biz("10050", "购物车商品已失效，请重新选择");
            }
            order = cartOrder(s, req, lines);
            s.table("shoppingCarts").removeAll(lines);
            order.addProperty("OId", s.newId());
            order.addProperty("Number", "SC" + Store.now().replaceAll("\\D", "") + s.table("mallOrders").size());
            order.addProperty("Status", "0");
            s.table("mallOrders").add(order);
        }
        order.addProperty("ReceiptDate", str(body, "ReceiptDate"));
        order.addProperty("Remark", str(body, "Remark"));
        order.addProperty("IsExchange", body.get("IsExchange").getAsInt());
        BigDecimal total = goodsTotal(s, order);
        BigDecimal used = body.get("IsExchange").getAsInt() == 1 ? points(wallet(s, s.restOid(req))).min(total) : BigDecimal.ZERO;
        JsonObject rule = deductible(s, total.subtract(used));
        order.add("DeductibleAmount", rule.get("DeductibleAmount"));
        order.add("DeductibleDescription", rule.get("DeductibleDescription"));
        JsonObject data = body.deepCopy();
        data.addProperty("Number", str(order, "Number"));
        return success(data);
    }
}
