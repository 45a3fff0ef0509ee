// Part of the stand-in for the app's back end server, which can't be had here (see BackendServer).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The stand-in back end's in-memory data (part of the stand-in for the app's server). Every
 * top-level array of seed.json is a table of JSON objects ("accounts", "restaurants",
 * "companies", ...; areas add their own), its "settings" object holds server-wide values; tokens,
 * SMS codes and uploaded files live beside them. Records keep the app's field names.
 */
public class Store {

    private final Map<String, List<JsonObject>> mTables = new HashMap<>();
    private final JsonObject mSettings;
    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<String, String> mSmsCodes = new HashMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final Random mRandom = new Random();

    public Store(Reader seed) {
        JsonObject root = JsonParser.parseReader(seed).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = table(e.getKey());
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
            }
        }
        mSettings = root.has("settings") ? root.getAsJsonObject("settings") : new JsonObject();
    }

    /** A store fresh from the class path resource "/seed.json". */
    public static Store fromSeed() {
        Store store = new Store(new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8));
        for (String area : new String[] {"orders", "stock", "pay", "cloud"}) {
            InputStream in = Store.class.getResourceAsStream("/seed-" + area + ".json");
            if (in != null) {
                store.add(new Store(new InputStreamReader(in, StandardCharsets.UTF_8)));
            }
        }
        return store;
    }

    /** Adds another seed's tables and settings to this one. */
    private void add(Store other) {
        for (Map.Entry<String, List<JsonObject>> e : other.mTables.entrySet()) {
            table(e.getKey()).addAll(e.getValue());
        }
        for (Map.Entry<String, JsonElement> e : other.mSettings.entrySet()) {
            mSettings.add(e.getKey(), e.getValue());
        }
    }

    /** A field as text, "" when absent or null. */
    public static String str(JsonObject o, String field) {
        JsonElement v = o == null ? null : o.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /** Now as the back end writes times: "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** The day (yyyy-MM-dd) a seeded row's "DaysAgo" names (negative: ahead), which it loses. */
    public static String daysAgo(JsonObject row) {
        return LocalDate.now().minusDays(row.remove("DaysAgo").getAsLong()).toString();
    }

    /** The rows whose field has the kind, all of them for kind "-1". */
    public static JsonArray byKind(JsonArray rows, String field, String kind) {
        JsonArray out = new JsonArray();
        for (JsonElement row : rows) {
            if (kind.equals("-1") || str(row.getAsJsonObject(), field).equals(kind)) {
                out.add(row);
            }
        }
        return out;
    }

    /** The rows whose IsConfirm is the request's and whose date field starts with the prefix. */
    public static JsonArray byConfirm(JsonArray rows, Request req, String dateField, String prefix) {
        JsonArray out = new JsonArray();
        for (JsonElement row : rows) {
            if (bool(row.getAsJsonObject(), "IsConfirm") == Boolean.parseBoolean(req.param("IsConfirm"))
                    && str(row.getAsJsonObject(), dateField).startsWith(prefix)) {
                out.add(row);
            }
        }
        return out;
    }

    /** A field as a boolean, false when absent or null. */
    public static boolean bool(JsonObject o, String field) {
        JsonElement v = o == null ? null : o.get(field);
        return v != null && !v.isJsonNull() && v.getAsBoolean();
    }

    /** The rows of a table (created empty when new); changes go straight to the store. */
    public synchronized List<JsonObject> table(String name) {
        return mTables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first row of a table whose field has the value as text, or null. */
    public synchronized JsonObject find(String table, String field, String value) {
        for (JsonObject row : table(table)) {
            if (row.has(field) && str(row, field).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** The rows of a table whose field has the value as text (all rows for a null field). */
    public synchronized JsonArray findAll(String table, String field, String value) {
        JsonArray rows = new JsonArray();
        for (JsonObject row : table(table)) {
            if (field == null || str(row, field).equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The OId of the caller's restaurant. */
    public synchronized String restOid(Request req) {
        return str(restaurantOf(req.account()), "OId");
    }

    /** The rows of a table that belong to the caller's restaurant. */
    public synchronized JsonArray mine(String table, Request req) {
        return findAll(table, "RestaurantOid", restOid(req));
    }

    /** The first row of a table whose field has the value, when it is the caller's restaurant's; else null. */
    public synchronized JsonObject own(String table, String field, String value, Request req) {
        JsonObject row = find(table, field, value);
        return row != null && str(row, "RestaurantOid").equals(restOid(req)) ? row : null;
    }

    /** A blank form of every product, {"ProductDetail": [lines]}, each line's quantity field "0". */
    public synchronized JsonObject productLines(String qtyField) {
        JsonArray lines = new JsonArray();
        for (JsonObject product : table("products")) {
            JsonObject line = new JsonObject();
            line.addProperty("ProductOid", str(product, "OId"));
            line.addProperty("ProductName", str(product, "ProductName"));
            line.addProperty("ProductUnit", str(product, "ProductUnit"));
            line.addProperty(qtyField, "0");
            lines.add(line);
        }
        JsonObject form = new JsonObject();
        form.add("ProductDetail", lines);
        return form;
    }

    public synchronized JsonObject settings() {
        return mSettings;
    }

    /** A fresh record id. */
    public synchronized String newId() {
        return UUID.randomUUID().toString();
    }

    /** The account with the user name (any case), or null. */
    public synchronized JsonObject account(String userName) {
        for (JsonObject row : table("accounts")) {
            if (str(row, "UserName").equalsIgnoreCase(userName)) {
                return row;
            }
        }
        return null;
    }

    /** The account's password, or null when there is no such account. */
    public synchronized String password(String userName) {
        JsonObject account = account(userName);
        return account == null ? null : str(account, "PassWord");
    }

    public synchronized JsonObject restaurant(String oid) {
        return find("restaurants", "OId", oid);
    }

    /** The restaurant an account belongs to. */
    public synchronized JsonObject restaurantOf(JsonObject account) {
        return restaurant(str(account, "RestaurantOid"));
    }

    /** Gives the account a new token and returns it; earlier tokens stay valid. */
    public synchronized String newToken(JsonObject account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, str(account, "UserName"));
        return token;
    }

    /** The account a token was given to, or null. */
    public synchronized JsonObject accountByToken(String token) {
        String name = mTokens.get(token);
        return name == null ? null : account(name);
    }

    /** Makes and keeps a new 6-digit SMS code for the phone. */
    public synchronized String newSmsCode(String phone) {
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mSmsCodes.put(phone, code);
        return code;
    }

    /** The SMS code last sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        return mSmsCodes.get(phone);
    }

    /** Keeps an uploaded file, sent in base64, under a server path. */
    public synchronized void putFile(String path, String base64) {
        mFiles.put(path.toLowerCase(), Base64.getMimeDecoder().decode(base64));
    }

    /** An uploaded file by its server path (any case), or null. */
    public synchronized byte[] file(String path) {
        return mFiles.get(path.toLowerCase());
    }
}
