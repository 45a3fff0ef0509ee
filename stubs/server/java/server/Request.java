// Part of the stand-in for the app's back end server, which can't be had here (see BackendServer).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * One call to the stand-in back end (part of the stand-in for the app's server): path,
 * query and form parameters (names in any case), the raw body and its JSON, the UserToken and
 * the account it belongs to.
 */
public class Request {

    private final String mPath;
    private final String mBody;
    private final String mBaseUrl;
    private final Map<String, String> mQuery;
    private final Map<String, String> mForm;
    private JsonElement mJson;
    JsonObject mAccount;

    Request(HttpExchange ex, String baseUrl) throws IOException {
        mPath = ex.getRequestURI().getPath();
        mBaseUrl = baseUrl;
        mBody = read(ex.getRequestBody());
        mQuery = parse(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        mForm = parse(type != null && type.contains("x-www-form-urlencoded") ? mBody : null);
        try {
            mJson = mBody.trim().isEmpty() ? null : JsonParser.parseString(mBody);
        } catch (RuntimeException e) {
            mJson = null; // not JSON: a form or plain text
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String text) throws IOException {
        Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (text == null) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    public String path() {
        return mPath;
    }

    /** The query string's parameters, names in any case. */
    public Map<String, String> query() {
        return mQuery;
    }

    public String body() {
        return mBody;
    }

    /** The body as a JSON object, or an empty object when it is none. */
    public JsonObject jsonObject() {
        return mJson != null && mJson.isJsonObject() ? mJson.getAsJsonObject() : new JsonObject();
    }

    /** A parameter from the query, else the form, else the JSON body's top level (any case); "" when absent. */
    public String param(String name) {
        if (mQuery.containsKey(name)) {
            return mQuery.get(name);
        }
        if (mForm.containsKey(name)) {
            return mForm.get(name);
        }
        for (Map.Entry<String, JsonElement> e : jsonObject().entrySet()) {
            if (e.getKey().equalsIgnoreCase(name) && e.getValue().isJsonPrimitive()) {
                return e.getValue().getAsString();
            }
        }
        return "";
    }

    public String token() {
        return param("UserToken");
    }

    /** The account of the call's token, or null when the token is missing or unknown. */
    public JsonObject account() {
        return mAccount;
    }

    /** "http://127.0.0.1:<port>", for addresses this server hands out. */
    public String baseUrl() {
        return mBaseUrl;
    }
}
