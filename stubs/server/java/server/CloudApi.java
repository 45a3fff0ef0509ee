package server;

import static server.BackendServer.failure;
import static server.BackendServer.success;
import static server.Store.str;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * The cloud mall's paths of the stand-in back end (part of the stand-in for the app's server):
 * the trips the mall sells on (table "trips") and the prepayment of the restaurant's mall orders
 * (PayApi's table "mallOrders", Status "0" unpaid) by Alipay or WeChat. A prepayment is kept in
 * "cloudPayments" (Status "0" until the payment service reports it paid, which never happens here).
 */
final class CloudApi {

    static void register(BackendServer server) {
        Store s = server.store();
        server.onAuth("/api/Restaurant/GetOntimeTrips", req -> success(s.findAll("trips", null, null)));
        server.onAuth("/api/Restaurant/PutConfirmPayment", req -> confirmPayment(s, req));
    }

    /**
     * Prepays the orders named in orderNumbers (comma separated) with PaymentWay 2 (Alipay: the
     * signed order string) or 1 (WeChat: the prepay record); BizCode 10011 when all are paid.
     */
    private static BackendServer.Reply confirmPayment(Store s, Request req) throws Exception {
        String way = req.param("PaymentWay");
        if (!way.equals("1") && !way.equals("2")) {
            return failure("不支持的支付方式");
        }
        String restOid = str(s.restaurantOf(req.account()), "OId");
        List<JsonObject> unpaid = new ArrayList<>();
        BigDecimal amount = BigDecimal.ZERO;
        for (String number : req.param("orderNumbers").split(",")) {
            JsonObject order = s.find("mallOrders", "Number", number.trim());
            if (order == null || !str(order, "RestaurantOid").equals(restOid)) {
                return failure("订单不存在：" + number);
            }
            if (str(order, "Status").equals("0")) {
                unpaid.add(order);
                amount = amount.add(PayApi.goodsTotal(s, order));
            }
        }
        if (unpaid.isEmpty()) {
            JsonObject biz = new JsonObject();
            biz.addProperty("BizCode", "10011");
            biz.addProperty("BizMsg", "订单已支付");
            return success(biz);
        }
        JsonObject pay = new JsonObject();
        pay.addProperty("OId", s.newId());
        pay.addProperty("OrderNumbers", req.param("orderNumbers"));
        pay.addProperty("Amount", amount.toPlainString());
        pay.addProperty("PaymentWay", way);
        pay.addProperty("Status", "0");
        s.table("cloudPayments").add(pay);
        if (way.equals("2")) {
            String order = "out_trade_no=\"" + str(pay, "OId") + "\"&subject=\"云商城订单\"&total_fee=\""
                    + amount.toPlainString() + "\"";
            return success(order + "&sign=\"" + sign(order) + "\"&sign_type=\"RSA\"");
        }
        JsonObject record = new JsonObject();
        record.addProperty("AppId", "YOUR_WECHAT_APP_ID");
        record.addProperty("Mch_Id", "1900000109");
        record.addProperty("Prepayid", "wx" + str(pay, "OId").replace("-", ""));
        record.addProperty("NonceStr", s.newId().substring(0, 8));
        record.addProperty("TimeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        record.addProperty("Package", "Sign=WXPay");
        record.addProperty("Sign", sign(record.toString()));
        return success(record);
    }

    /** The merchant's signature of the text (a digest stands in for the key). */
    private static String sign(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
