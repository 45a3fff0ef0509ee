// Part of the stand-in for the app's back end server, which can't be had here (see BackendServer).
package server;

import static server.BackendServer.failure;
import static server.BackendServer.success;
import static server.Store.bool;
import static server.Store.str;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The exchanges, complaints and stock counts paths of the stand-in back end (part of the stand-in
 * for the app's server). Tables (seed-stock.json): "exchanges" (one row per product line of an
 * exchange request, the app's ReturnsRecord plus RestaurantOid, ProductOid, Reason),
 * "complaintReasons" ({ReasonOid, Reason}), "complaints" (the app's Complain plus RestaurantOid,
 * CommitDate; ReasonDetail holds the ticked reasons only) and "stockChecks" (the app's Inventory
 * plus RestaurantOid). Products come from the orders area's "products" table.
 */
final class StockApi {

    static void register(BackendServer server) {
        Store s = server.store();
        // Seeded counts carry "DaysAgo" instead of LastDate, so that they fall in the current year.
        for (JsonObject row : s.table("stockChecks")) {
            if (row.has("DaysAgo")) {
                row.addProperty("LastDate", Store.daysAgo(row) + " 10:00:00");
            }
        }
        server.onAuth("/api/Restaurant/GetExchangeBowl", req -> success(s.productLines("ExchangeQty")));
        server.onAuth("/api/Restaurant/PutExchangeBowl", req -> putExchange(s, req));
        server.onAuth("/api/Restaurant/GetExchangeBowlQuery", req -> success(Store.byKind(s.mine("exchanges", req),
                "ExchangeStatus", req.param("confirmKind"))));
        server.onAuth("/api/Restaurant/GetComplaint", req -> {
            JsonArray reasons = new JsonArray();
            for (JsonObject reason : s.table("complaintReasons")) {
                JsonObject detail = reason.deepCopy();
                detail.addProperty("IsChecked", "false");
                reasons.add(detail);
            }
            JsonObject data = new JsonObject();
            data.add("ReasonDetail", reasons);
            return success(data);
        });
        server.onAuth("/api/Restaurant/PutComplaint", req -> putComplaint(s, req));
        server.onAuth("/api/Restaurant/GetCheckStock",
                req -> success(Store.byConfirm(s.mine("stockChecks", req), req, "LastDate", "")));
        // the year of the date given
        server.onAuth("/api/Restaurant/GetCheckStockByDate", req -> success(Store.byConfirm(s.mine("stockChecks", req),
                req, "LastDate", req.param("date").split("-")[0])));
        server.onAuth("/api/Restaurant/PutCheckStock", req -> {
            JsonObject check = s.own("stockChecks", "OId", req.param("CheckOid"), req);
            if (check == null) {
                return failure("盘点单不存在");
            }
            if (bool(check, "IsConfirm")) {
                return failure("该盘点单已确认");
            }
            check.addProperty("IsConfirm", true);
            check.addProperty("ConfirmDate", Store.now());
            return success(null);
        });
    }

    /** Keeps one exchange record per product line with a quantity; a request without one is refused. */
    private static BackendServer.Reply putExchange(Store s, Request req) {
        JsonObject body = req.jsonObject();
        // ExchangeDate is a java.util.Date in the app, sent in Gson's default form.
        Date date = new Gson().fromJson(body.get("ExchangeDate"), Date.class);
        int kept = 0;
        for (JsonElement e : body.getAsJsonArray("ProductDetail")) {
            JsonObject line = e.getAsJsonObject();
            if (str(line, "ExchangeQty").isEmpty() || Integer.parseInt(str(line, "ExchangeQty")) <= 0) {
                continue;
            }
            JsonObject product = s.find("products", "OId", str(line, "ProductOid"));
            JsonObject record = new JsonObject();
            record.addProperty("OId", s.newId());
            record.addProperty("RestaurantOid", s.restOid(req));
            record.addProperty("CommitDate", Store.now());
            record.addProperty("ExchangeDate", date == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
            record.addProperty("ProductOid", str(line, "ProductOid"));
            record.addProperty("ProductName", str(line, "ProductName"));
            record.addProperty("ProductUnit", str(product, "ProductUnit"));
            record.addProperty("ApplicateQty", str(line, "ExchangeQty"));
            record.addProperty("ApproveQty", "0");
            record.addProperty("ExchangeStatus", "0");
            record.addProperty("Reason", str(body, "Reason"));
            s.table("exchanges").add(record);
            kept++;
        }
        return kept == 0 ? failure("请填写换货数量") : success(null);
    }

    /** Keeps the complaint with its ticked reasons; one with neither text nor a reason is refused. */
    private static BackendServer.Reply putComplaint(Store s, Request req) {
        JsonObject body = req.jsonObject();
        JsonArray ticked = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("ReasonDetail")) {
            if (str(e.getAsJsonObject(), "IsChecked").equals("true")) {
                ticked.add(e);
            }
        }
        if (ticked.size() == 0 && str(body, "OtherReason").trim().isEmpty()) {
            return failure("请填写投诉原因");
        }
        JsonObject complaint = new JsonObject();
        complaint.addProperty("OId", s.newId());
        complaint.addProperty("RestaurantOid", s.restOid(req));
        complaint.addProperty("CommitDate", Store.now());
        complaint.addProperty("OtherReason", str(body, "OtherReason"));
        complaint.add("ReasonDetail", ticked);
        s.table("complaints").add(complaint);
        return success(null);
    }
}
