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
import java.util.Calendar;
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
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, -row.remove("DaysAgo").getAsInt());
                row.addProperty("LastDate", new SimpleDateFormat("yyyy-MM-dd 10:00:00", Locale.US).format(day.getTime()));
            }
        }
        server.onAuth("/api/Restaurant/GetExchangeBowl", req -> {
            JsonArray lines = new JsonArray();
            for (JsonObject product : s.table("products")) {
                JsonObject line = new JsonObject();
                line.addProperty("ProductOid", str(product, "OId"));
                line.addProperty("ProductName", str(product, "ProductName"));
                line.addProperty("ExchangeQty", "0");
                lines.add(line);
            }
            JsonObject data = new JsonObject();
            data.add("ProductDetail", lines);
            data.addProperty("Reason", "");
            return success(data);
        });
        server.onAuth("/api/Restaurant/PutExchangeBowl", req -> putExchange(s, req));
        server.onAuth("/api/Restaurant/GetExchangeBowlQuery", req -> {
            String kind = req.param("confirmKind");
            JsonArray rows = new JsonArray();
            for (JsonElement row : s.findAll("exchanges", "RestaurantOid", restaurantOid(s, req))) {
                if (kind.equals("-1") || str(row.getAsJsonObject(), "ExchangeStatus").equals(kind)) {
                    rows.add(row);
                }
            }
            return success(rows);
        });
        server.onAuth("/api/Restaurant/GetComplaint", req -> {
            JsonArray reasons = new JsonArray();
            for (JsonObject reason : s.table("complaintReasons")) {
                JsonObject detail = reason.deepCopy();
                detail.addProperty("IsChecked", "false");
                reasons.add(detail);
            }
            JsonObject data = new JsonObject();
            data.addProperty("OtherReason", "");
            data.add("ReasonDetail", reasons);
            return success(data);
        });
        server.onAuth("/api/Restaurant/PutComplaint", req -> putComplaint(s, req));
        server.onAuth("/api/Restaurant/GetCheckStock", req -> success(checks(s, req, "")));
        server.onAuth("/api/Restaurant/GetCheckStockByDate",
                req -> success(checks(s, req, req.param("date").split("-")[0])));
        server.onAuth("/api/Restaurant/PutCheckStock", req -> {
            JsonObject check = s.find("stockChecks", "OId", req.param("CheckOid"));
            if (check == null || !str(check, "RestaurantOid").equals(restaurantOid(s, req))) {
                return failure("盘点单不存在");
            }
            if (bool(check, "IsConfirm")) {
                return failure("该盘点单已确认");
            }
            check.addProperty("IsConfirm", true);
            check.addProperty("ConfirmDate", now());
            return success(null);
        });
    }

    private static String restaurantOid(Store s, Request req) {
        return str(s.restaurantOf(req.account()), "OId");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Keeps one exchange record per product line with a quantity; a request without one is refused. */
    private static BackendServer.Reply putExchange(Store s, Request req) {
        JsonObject body = req.jsonObject();
        // ExchangeDate is a java.util.Date in the app, sent in Gson's default form.
        Date date = new Gson().fromJson(body.get("ExchangeDate"), Date.class);
        JsonArray records = new JsonArray();
        for (JsonElement e : body.has("ProductDetail") ? body.getAsJsonArray("ProductDetail") : new JsonArray()) {
            JsonObject line = e.getAsJsonObject();
            if (str(line, "ExchangeQty").isEmpty() || Integer.parseInt(str(line, "ExchangeQty")) <= 0) {
                continue;
            }
            JsonObject product = s.find("products", "OId", str(line, "ProductOid"));
            JsonObject record = new JsonObject();
            record.addProperty("OId", s.newId());
            record.addProperty("RestaurantOid", restaurantOid(s, req));
            record.addProperty("CommitDate", now());
            record.addProperty("ExchangeDate", date == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
            record.addProperty("ProductOid", str(line, "ProductOid"));
            record.addProperty("ProductName", str(line, "ProductName"));
            record.addProperty("ProductUnit", str(product, "ProductUnit"));
            record.addProperty("ApplicateQty", str(line, "ExchangeQty"));
            record.addProperty("ApproveQty", "0");
            record.addProperty("ExchangeStatus", "0");
            record.addProperty("Reason", str(body, "Reason"));
            records.add(record);
        }
        if (records.size() == 0) {
            return failure("请填写换货数量");
        }
        for (JsonElement record : records) {
            s.table("exchanges").add(record.getAsJsonObject());
        }
        return success(null);
    }

    /** Keeps the complaint with its ticked reasons; one with neither text nor a reason is refused. */
    private static BackendServer.Reply putComplaint(Store s, Request req) {
        JsonObject body = req.jsonObject();
        JsonArray ticked = new JsonArray();
        for (JsonElement e : body.has("ReasonDetail") ? body.getAsJsonArray("ReasonDetail") : new JsonArray()) {
            if (str(e.getAsJsonObject(), "IsChecked").equals("true")) {
                ticked.add(e);
            }
        }
        if (ticked.size() == 0 && str(body, "OtherReason").trim().isEmpty()) {
            return failure("请填写投诉原因");
        }
        JsonObject complaint = new JsonObject();
        complaint.addProperty("OId", s.newId());
        complaint.addProperty("RestaurantOid", restaurantOid(s, req));
        complaint.addProperty("CommitDate", now());
        complaint.addProperty("OtherReason", str(body, "OtherReason"));
        complaint.add("ReasonDetail", ticked);
        s.table("complaints").add(complaint);
        return success(null);
    }

    /** The restaurant's stock counts with the asked IsConfirm, of the year given ("" for every year). */
    private static JsonArray checks(Store s, Request req, String year) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : s.findAll("stockChecks", "RestaurantOid", restaurantOid(s, req))) {
            JsonObject row = e.getAsJsonObject();
            if (bool(row, "IsConfirm") == Boolean.parseBoolean(req.param("IsConfirm"))
                    && str(row, "LastDate").startsWith(year)) {
                rows.add(row);
            }
        }
        return rows;
    }
}
