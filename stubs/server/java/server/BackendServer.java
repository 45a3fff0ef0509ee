// Part of the stand-in for the app's back end server, which can't be had here (see BackendServer).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app's back end server, which cannot be had here: an HTTP server on 127.0.0.1
 * (JDK httpserver + gson) doing the real work on an in-memory {@link Store} seeded from the
 * class path resource "/seed.json". Paths are matched in any case; each area class registers its
 * own in {@link #registerAreas()}. Envelope replies are {"success":..,"msg":..,"data":..}; a path
 * ending in ".html" answers a small page naming it; an unknown path answers HTTP 404.
 */
public class BackendServer {

    /** The work of one path. A null reply answers HTTP 404. */
    public interface Handler {
        Reply handle(Request req) throws Exception;
    }

    /** A handler's answer: an envelope, or raw bytes of a content type. */
    public static class Reply {
        final boolean mSuccess;
        final String mMsg;
        final Object mData;
        final String mType;
        final byte[] mBytes;

        Reply(boolean success, String msg, Object data, String type, byte[] bytes) {
            mSuccess = success;
            mMsg = msg;
            mData = data;
            mType = type;
            mBytes = bytes;
        }
    }

    public static Reply success(Object data) {
        return new Reply(true, "", data, null, null);
    }

    public static Reply failure(String msg) {
        return new Reply(false, msg, null, null, null);
    }

    /** A business refusal the app reads from data: success with {"BizCode": code, "BizMsg": msg}. */
    public static Reply biz(String code, String msg) {
        JsonObject data = new JsonObject();
        data.addProperty("BizCode", code);
        data.addProperty("BizMsg", msg);
        return success(data);
    }

    public static Reply raw(String type, byte[] bytes) {
        return new Reply(true, "", null, type, bytes);
    }

    /** The message a call without a valid token gets. */
    public static final String MSG_EXPIRED = "登录已过期，请重新登录";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer mHttp;
    private final Store mStore;
    private final Map<String, Handler> mRoutes = new HashMap<>();
    private final Map<String, Handler> mPrefixes = new LinkedHashMap<>();

    private BackendServer(HttpServer http, Store store) {
        mHttp = http;
        mStore = store;
    }

    /** Starts a server on the port (0 = a free one) of 127.0.0.1 with a store fresh from seed.json. */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendServer server = new BackendServer(http, Store.fromSeed());
        server.registerAreas();
        http.createContext("/", server::serve);
        http.start();
        return server;
    }

    /** Every area's paths are registered here. */
    private void registerAreas() {
        AccountApi.register(this);
        OrdersApi.register(this);
        StockApi.register(this);
        PayApi.register(this);
        CloudApi.register(this);
    }

    /** Registers a path (any case); a path ending in "*" covers every path that starts with it. */
    public void on(String path, Handler handler) {
        String key = path.toLowerCase(Locale.ROOT);
        if (key.endsWith("*")) {
            mPrefixes.put(key.substring(0, key.length() - 1), handler);
        } else {
            mRoutes.put(key, handler);
        }
    }

    /** Registers a path that needs a valid UserToken; without one it answers failure(MSG_EXPIRED). */
    public void onAuth(String path, Handler handler) {
        on(path, req -> req.account() == null ? failure(MSG_EXPIRED) : handler.handle(req));
    }

    public int port() {
        return mHttp.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return mStore;
    }

    public void stop() {
        mHttp.stop(0);
    }

    private Handler find(String path) {
        String key = path.toLowerCase(Locale.ROOT);
        Handler handler = mRoutes.get(key);
        for (Map.Entry<String, Handler> e : mPrefixes.entrySet()) {
            if (handler == null && key.startsWith(e.getKey())) {
                handler = e.getValue();
            }
        }
        if (handler == null && key.endsWith(".html")) {
            handler = BackendServer::page;
        }
        return handler;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Handler handler = find(ex.getRequestURI().getPath());
            Reply reply = null;
            if (handler != null) {
                Request req = new Request(ex, baseUrl());
                synchronized (mStore) {
                    req.mAccount = mStore.accountByToken(req.token());
                    reply = handler.handle(req);
                }
            }
            if (reply == null) {
                send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            } else if (reply.mBytes != null) {
                send(ex, 200, reply.mType, reply.mBytes);
            } else {
                JsonObject envelope = new JsonObject();
                envelope.addProperty("success", reply.mSuccess);
                envelope.addProperty("msg", reply.mMsg);
                envelope.add("data", GSON.toJsonTree(reply.mData));
                send(ex, 200, "application/json; charset=utf-8",
                        GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A web screen's page: names its path and echoes its query (Robolectric runs no JS, so no more is needed). */
    static Reply page(Request req) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(req.path())
                + "</title></head><body><h1>" + escape(req.path()) + "</h1><p id=\"query\">"
                + escape(req.query().toString()) + "</p></body></html>";
        return raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Runs the server alone on the port of the first argument (default 8080) until killed. */
    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("BackendServer on " + server.baseUrl());
    }
}
