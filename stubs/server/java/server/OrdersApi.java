// Part of the stand-in for the app's back end server, which can't be had here (see BackendServer).
package server;

import static server.BackendServer.biz;
import static server.BackendServer.failure;
import static server.BackendServer.success;
import static server.Store.bool;
import static server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The daily requests, goods receipts (deliveries) and their confirmation, received goods,
 * receiving info and restaurant stock paths of the stand-in back end (part of the stand-in for the
 * app's server). Tables: products, stock, dailyPlans, requests, goodsReceipts, receiptInfo (see
 * seed-orders.json).
 */
final class OrdersApi {

    static void register(BackendServer server) {
        Store s = server.store();
        // seeded deliveries and plans are dated from today: "DaysAgo" days back (negative: ahead)
        for (String table : new String[] {"goodsReceipts", "dailyPlans"}) {
            for (JsonObject row : s.table(table)) {
                String day = Store.daysAgo(row);
                row.addProperty(table.equals("dailyPlans") ? "NeedDate" : "DeliveryDate", day + " " + str(row, "Time"));
                if (bool(row, "IsConfirm")) {
                    row.addProperty("ConfirmDate", day + " 18:00:00");
                }
            }
        }
        server.onAuth("/api/Restaurant/GetAddBowl", req -> success(s.productLines("AddQty")));
        server.onAuth("/api/Restaurant/GetRestaurantStockQuery", req -> success(s.mine("stock", req)));
        server.onAuth("/Api/Driver/GetCustomerDailyQuery",
                req -> success(s.findAll("dailyPlans", "CustomerOid", req.param("CustomerOid"))));
        server.onAuth("/api/Restaurant/PutAddBowl", req -> putAddBowl(s, req));
        server.onAuth("/api/Restaurant/GetAddBowlQuery", req -> success(Store.byKind(s.mine("requests", req),
                "PlusStatus", req.param("confirmKind"))));
        server.onAuth("/api/Restaurant/GetGoodsReceiptsData", req -> {
            String month = req.param("sMonth"); // "yyyy-MM-dd": its month; any month when shorter
            return success(Store.byConfirm(s.mine("goodsReceipts", req), req, "DeliveryDate",
                    month.length() >= 7 ? month.substring(0, 7) : ""));
        });
        server.onAuth("/api/Restaurant/GetGoodsReceipts",
                req -> success(Store.byConfirm(s.mine("goodsReceipts", req), req, "DeliveryDate", "")));
        server.onAuth("/api/Restaurant/PutGoodsReceipt", req -> putGoodsReceipt(s, req));
        server.onAuth("/api/Restaurant/GetReceiptQuery", req -> receiptQuery(s, req));
        server.onAuth("/Bowl/CollectDetail", BackendServer::page);
        // the app reads data as a string holding the JSON
        server.onAuth("/api/Restaurant/GetReceiptInfro", req -> success(receiptInfo(s, req).toString()));
        server.onAuth("/api/Restaurant/PutReceiptInfro", req -> {
            JsonObject info = receiptInfo(s, req);
            for (String field : new String[] {"Receiver", "ReceiverPhone", "Address"}) {
                info.addProperty(field, str(req.jsonObject(), field));
            }
            return success(null);
        });
    }

    /** Stores one request line per product with a quantity, for the chosen delivery date. */
    private static BackendServer.Reply putAddBowl(Store s, Request req) {
        JsonObject body = req.jsonObject();
        String now = Store.now();
        for (JsonElement e : body.getAsJsonArray("ProductDetail")) {
            JsonObject line = e.getAsJsonObject();
            if (Integer.parseInt(str(line, "AddQty")) > 0) {
                JsonObject row = new JsonObject();
                row.addProperty("OId", s.newId());
                row.addProperty("RestaurantOid", s.restOid(req));
                row.addProperty("CommitDate", now);
                row.addProperty("NeedDate", str(body, "DeliveryDate") + " 00:00:00");
                row.addProperty("ProductOid", str(line, "ProductOid"));
                row.addProperty("ProductName", str(line, "ProductName"));
                row.addProperty("ProductUnit", str(line, "ProductUnit"));
                row.addProperty("PlusQty", str(line, "AddQty"));
                row.addProperty("ApproveQty", "0");
                row.addProperty("PlusStatus", "0");
                s.table("requests").add(row);
            }
        }
        return success(null);
    }

    /** Confirms the caller's receipt, keeping the signature; a confirmed one answers BizCode 10030. */
    private static BackendServer.Reply putGoodsReceipt(Store s, Request req) {
        JsonObject body = req.jsonObject();
        JsonObject receipt = s.own("goodsReceipts", "OId", str(body, "OId"), req);
        if (receipt == null || !str(receipt, "DeliveryNumber").equals(str(body, "DeliveryNumber"))) {
            return failure("未找到该送货单");
        }
        if (bool(receipt, "IsConfirm")) {
            return biz("10030", "该送货单已于" + str(receipt, "ConfirmDate") + "验货确认，无需重复确认");
        }
        String sign = "";
        if (!str(body, "photo64Str").isEmpty()) {
            sign = "/photo/sign-" + str(receipt, "OId") + ".png";
            s.putFile(sign, str(body, "photo64Str"));
        }
        receipt.addProperty("IsConfirm", true);
        receipt.addProperty("ConfirmType", "1");
        receipt.addProperty("ConfirmDate", Store.now());
        receipt.addProperty("Signature", sign);
        return success(null);
    }

    /** One record per delivered line of the caller's receipts; confirmKind "0" unconfirmed, "1" confirmed. */
    private static BackendServer.Reply receiptQuery(Store s, Request req) {
        String kind = req.param("confirmKind");
        JsonArray out = new JsonArray();
        for (JsonElement row : s.mine("goodsReceipts", req)) {
            JsonObject r = row.getAsJsonObject();
            boolean confirmed = bool(r, "IsConfirm");
            if (kind.equals("-1") || kind.equals(confirmed ? "1" : "0")) {
                for (JsonElement e : r.getAsJsonArray("DeliveyDetail")) {
                    JsonObject line = e.getAsJsonObject();
                    JsonObject rec = new JsonObject();
                    rec.addProperty("OId", str(r, "OId"));
                    rec.addProperty("DeliveryDate", str(r, "DeliveryDate").substring(0, 10) + " 00:00:00");
                    rec.addProperty("ProductName", str(line, "ProductName"));
                    rec.addProperty("ProductUnit", str(line, "WorkUnit"));
                    rec.addProperty("DeliveryType", str(line, "DeliveryType"));
                    rec.addProperty("PlanQty", str(line, "PlanQty"));
                    rec.addProperty("DeliveryQty", str(line, "DeliveryQty"));
                    rec.addProperty("SettlementQty", confirmed ? str(line, "DeliveryQty") : "0");
                    rec.addProperty("ConfirmStatus", confirmed ? str(r, "ConfirmType") : "0");
                    out.add(rec);
                }
            }
        }
        return success(out);
    }

    /** The caller's receiving info (receiver, phone, address), made empty on first use. */
    private static JsonObject receiptInfo(Store s, Request req) {
        JsonObject info = s.find("receiptInfo", "RestaurantOid", s.restOid(req));
        if (info == null) {
            info = new JsonObject();
            info.addProperty("RestaurantOid", s.restOid(req));
            s.table("receiptInfo").add(info);
        }
        return info;
    }
}
