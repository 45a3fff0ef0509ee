package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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

    /** Keeps an uploaded file under a server path. */
    public synchronized void putFile(String path, byte[] bytes) {
        mFiles.put(path.toLowerCase(), bytes);
    }

    /** An uploaded file by its server path (any case), or null. */
    public synchronized byte[] file(String path) {
        return mFiles.get(path.toLowerCase());
    }
}
