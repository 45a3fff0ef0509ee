package server;

import static server.BackendServer.failure;
import static server.BackendServer.raw;
import static server.BackendServer.success;
import static server.Store.bool;
import static server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

/**
 * The daily requests, goods receipts (deliveries) and their confirmation, received goods, receiving info, restaurant stock paths of the stand-in back end (part of the stand-in for the app's server).
 * Tables: products, stock, dailyPlans, requests, goodsReceipts, receiptInfo (see seed-orders.json).
 */
final class OrdersApi {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(BackendServer server) {
        Store s = server.store();
        // seeded deliveries and plans are dated from today: "DaysAgo" days back (negative: ahead)
        for (String table : new String[] {"goodsReceipts", "dailyPlans"}) {
            for (JsonObject row : s.table(table)) {
                LocalDate day = LocalDate.now().minusDays(row.get("DaysAgo").getAsLong());
                row.addProperty(table.equals("dailyPlans") ? "NeedDate" : "DeliveryDate", day + " " + str(row, "Time"));
                if (bool(row, "IsConfirm")) {
                    row.addProperty("ConfirmDate", day + " 18:00:00");
                }
            }
        }
        server.onAuth("/api/Restaurant/GetAddBowl", req -> {
            JsonArray lines = new JsonArray();
            for (JsonObject product : s.table("products")) {
                JsonObject line = new JsonObject();
                line.addProperty("ProductOid", str(product, "OId"));
                line.addProperty("ProductName", str(product, "ProductName"));
                line.addProperty("ProductUnit", str(product, "ProductUnit"));
                line.addProperty("AddQty", "0");
                lines.add(line);
            }
            JsonObject data = new JsonObject();
            data.addProperty("Address", str(s.restaurantOf(req.account()), "Address"));
            data.add("ProductDetail", lines);
            return success(data);
        });
        server.onAuth("/api/Restaurant/GetRestaurantStockQuery", req -> success(mine(s, req, "stock")));
        server.onAuth("/Api/Driver/GetCustomerDailyQuery",
                req -> success(s.findAll("dailyPlans", "CustomerOid", req.param("CustomerOid"))));
        server.onAuth("/api/Restaurant/PutAddBowl", req -> putAddBowl(s, req));
        server.onAuth("/api/Restaurant/GetAddBowlQuery", req -> success(byKind(mine(s, req, "requests"),
                "PlusStatus", req.param("confirmKind"))));
        server.onAuth("/api/Restaurant/GetGoodsReceiptsData", req -> success(receipts(s, req, req.param("sMonth"))));
        server.onAuth("/api/Restaurant/GetGoodsReceipts", req -> success(receipts(s, req, "")));
        server.onAuth("/api/Restaurant/PutGoodsReceipt", req -> putGoodsReceipt(s, req));
        server.onAuth("/api/Restaurant/GetReceiptQuery", req -> receiptQuery(s, req));
        server.onAuth("/Bowl/CollectDetail", req -> collectDetail(s, req));
        server.onAuth("/api/Restaurant/GetReceiptInfro", req -> {
            JsonObject info = receiptInfo(s, req);
            // the app reads data as a string holding the JSON
            return success(info.toString());
        });
        server.onAuth("/api/Restaurant/PutReceiptInfro", req -> {
            JsonObject info = receiptInfo(s, req);
            for (String field : new String[] {"Receiver", "ReceiverPhone", "Address"}) {
                info.addProperty(field, str(req.jsonObject(), field));
            }
            return success(null);
        });
    }

    private static String oidOf(Store s, Request req) {
        return str(s.restaurantOf(req.account()), "OId");
    }

    /** The rows of a table that belong to the caller's restaurant. */
    private static JsonArray mine(Store s, Request req, String table) {
        return s.findAll(table, "RestaurantOid", oidOf(s, req));
    }

    /** The rows whose field has the kind, all of them for kind "-1". */
    private static JsonArray byKind(JsonArray rows, String field, String kind) {
        JsonArray out = new JsonArray();
        for (JsonElement row : rows) {
            if (kind.equals("-1") || str(row.getAsJsonObject(), field).equals(kind)) {
                out.add(row);
            }
        }
        return out;
    }

    /** Stores one request line per product with a quantity, for the chosen delivery date. */
    private static BackendServer.Reply putAddBowl(Store s, Request req) {
        JsonObject body = req.jsonObject();
        String now = LocalDateTime.now().format(TIME);
        for (JsonElement e : body.getAsJsonArray("ProductDetail")) {
            JsonObject line = e.getAsJsonObject();
            if (Integer.parseInt(str(line, "AddQty")) > 0) {
                JsonObject row = new JsonObject();
                row.addProperty("OId", s.newId());
                row.addProperty("RestaurantOid", oidOf(s, req));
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

    /** The caller's receipts, confirmed or not as IsConfirm says, of the month of sMonth (any month for ""). */
    private static JsonArray receipts(Store s, Request req, String month) {
        String prefix = month.length() >= 7 ? month.substring(0, 7) : "";
        JsonArray out = new JsonArray();
        for (JsonElement row : mine(s, req, "goodsReceipts")) {
            JsonObject r = row.getAsJsonObject();
            if (bool(r, "IsConfirm") == Boolean.parseBoolean(req.param("IsConfirm"))
                    && str(r, "DeliveryDate").startsWith(prefix)) {
                out.add(r);
            }
        }
        return out;
    }

    /** Confirms the caller's receipt, keeping the signature; a confirmed one answers BizCode 10030. */
    private static BackendServer.Reply putGoodsReceipt(Store s, Request req) {
        JsonObject body = req.jsonObject();
        JsonObject receipt = s.find("goodsReceipts", "OId", str(body, "OId"));
        if (receipt == null || !str(receipt, "RestaurantOid").equals(oidOf(s, req))
                || !str(receipt, "DeliveryNumber").equals(str(body, "DeliveryNumber"))) {
            return failure("未找到该送货单");
        }
        if (bool(receipt, "IsConfirm")) {
            JsonObject data = new JsonObject();
            data.addProperty("BizCode", "10030");
            data.addProperty("BizMsg", "该送货单已于" + str(receipt, "ConfirmDate") + "验货确认，无需重复确认");
            return success(data);
        }
        String sign = "";
        if (!str(body, "photo64Str").isEmpty()) {
            sign = "/photo/sign-" + str(receipt, "OId") + ".png";
            s.putFile(sign, Base64.getMimeDecoder().decode(str(body, "photo64Str")));
        }
        receipt.addProperty("IsConfirm", true);
        receipt.addProperty("ConfirmType", "1");
        receipt.addProperty("ConfirmDate", LocalDateTime.now().format(TIME));
        receipt.addProperty("Signature", sign);
        return success(null);
    }

    /** One record per delivered line of the caller's receipts; confirmKind "0" unconfirmed, "1" confirmed. */
    private static BackendServer.Reply receiptQuery(Store s, Request req) {
        String kind = req.param("confirmKind");
        JsonArray out = new JsonArray();
        for (JsonElement row : mine(s, req, "goodsReceipts")) {
            JsonObject r = row.getAsJsonObject();
            boolean confirmed = bool(r, "IsConfirm");
            if (kind.equals("-1") || kind.equals(confirmed ? "1" : "0")) {
                for (JsonElement e : r.getAsJsonArray("DeliveyDetail")) {
                    JsonObject line = e.getAsJsonObject();
                    JsonObject rec = new JsonObject();
                    rec.addProperty("OId", str(r, "OId"));
                    rec.addProperty("DeliveryDate", str(r, "DeliveryDate"));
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

    /** The page of one of the caller's receipts: its delivered, recycled, returned and free lines. */
    private static BackendServer.Reply collectDetail(Store s, Request req) {
        JsonObject r = s.find("goodsReceipts", "OId", req.param("Oid"));
        if (r == null || !str(r, "RestaurantOid").equals(oidOf(s, req))) {
            return null;
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(str(r, "DeliveryNumber")).append("</title></head><body><h1>送货单 ")
                .append(str(r, "DeliveryNumber")).append("</h1><p>").append(str(r, "DeliveryDate")).append(' ')
                .append(str(r, "DriverName")).append(bool(r, "IsConfirm") ? " 已确认" : " 待确认").append("</p><ul>");
        for (String[] part : new String[][] {{"DeliveyDetail", "送货", "ProductName", "DeliveryQty"},
                {"RecoveryDetail", "回收", "ProductName", "RecoveryQty"}, {"ReturnDetail", "退货", "ProductName", "Qty"},
                {"FreeList", "赠品", "Name", "Qty"}}) {
            for (JsonElement e : r.getAsJsonArray(part[0])) {
                html.append("<li>").append(part[1]).append(' ').append(str(e.getAsJsonObject(), part[2]))
                        .append(' ').append(str(e.getAsJsonObject(), part[3])).append("</li>");
            }
        }
        html.append("</ul></body></html>");
        return raw("text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The caller's receiving info (receiver, phone, address), made empty on first use. */
    private static JsonObject receiptInfo(Store s, Request req) {
        JsonObject info = s.find("receiptInfo", "RestaurantOid", oidOf(s, req));
        if (info == null) {
            info = new JsonObject();
            info.addProperty("RestaurantOid", oidOf(s, req));
            s.table("receiptInfo").add(info);
        }
        return info;
    }
}
