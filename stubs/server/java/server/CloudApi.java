// Part of the stand-in for the app's back end server, which can't be had here (see BackendServer).
package server;

import static server.BackendServer.biz;
import static server.BackendServer.failure;
import static server.BackendServer.success;
import static server.Store.str;

import com.google.gson.JsonObject;

import java.math.BigDecimal;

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
    private static BackendServer.Reply confirmPayment(Store s, Request req) {
        String way = req.param("PaymentWay");
        if (!way.equals("1") && !way.equals("2")) {
            return failure("不支持的支付方式");
        }
        BigDecimal amount = BigDecimal.ZERO;
        for (String number : req.param("orderNumbers").split(",")) {
            JsonObject order = s.own("mallOrders", "Number", number.trim(), req);
            if (order == null) {
                return failure("订单不存在：" + number);
            }
            if (str(order, "Status").equals("0")) {
                amount = amount.add(PayApi.goodsTotal(s, order));
            }
        }
        if (amount.signum() == 0) {
            return biz("10011", "订单已支付");
        }
        JsonObject pay = new JsonObject();
        pay.addProperty("OId", s.newId());
        pay.addProperty("OrderNumbers", req.param("orderNumbers"));
        pay.addProperty("Amount", amount.toPlainString());
        pay.addProperty("PaymentWay", way);
        pay.addProperty("Status", "0");
        s.table("cloudPayments").add(pay);
        return PayApi.prepay(s, Integer.parseInt(way), str(pay, "OId"), "云商城订单", amount);
    }
}
