// Part of the stand-in for the app's back end server, which can't be had here (see BackendServer).
package server;

import static server.BackendServer.biz;
import static server.BackendServer.failure;
import static server.BackendServer.raw;
import static server.BackendServer.success;
import static server.Store.bool;
import static server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The account and home paths of the stand-in back end (part of the stand-in for the app's
 * server): log in, guest log in, passwords, photo, app version, SMS codes, enrolment, the own
 * restaurant, its supplier, tableware awaiting collection, banners; and the files they point at
 * (/download/, /pic/, /photo/).
 */
final class AccountApi {

    static void register(BackendServer server) {
        Store s = server.store();
        server.on("/api/User/Login", req -> login(s, req));
        server.on("/api/User/AppDemoLogin", req -> success(loginData(s, req, s.find("accounts", "Demo", "true"))));
        server.on("/api/User/ResetLogin", req -> resetLogin(s, req.jsonObject()));
        server.on("/api/User/ChangePWD", req -> changePwd(s, req.jsonObject()));
        server.onAuth("/api/User/PutPhoto", req -> putPhoto(s, req));
        server.onAuth("/api/User/GetLatestAppVersion_Rest", req -> {
            JsonObject data = new JsonObject();
            data.add("LatestAppVersionCode_Android", s.settings().get("LatestAppVersion"));
            return success(data);
        });
        server.on("/api/Restaurant/PostMessage", req -> postMessage(s, req.param("Phone")));
        server.on("/api/CXSupport/PutVerificationCode", req -> {
            String code = s.smsCode(req.param("Phone"));
            return code != null && code.equals(req.param("Code")) ? success(null) : failure("验证码错误，请重新输入");
        });
        server.on("/api/Restaurant/Restaurant_enroll", req -> enroll(s, req.jsonObject()));
        server.onAuth("/api/Restaurant/GetMyDetail", req -> {
            JsonObject data = new JsonObject();
            data.add("Restaurant", s.restaurantOf(req.account()));
            data.add("DishCategories", s.findAll("dishCategories", null, null));
            return success(data);
        });
        server.onAuth("/api/Restaurant/Put", req -> put(s, req));
        server.onAuth("/api/Restaurant/GetMyCXCompany", req -> {
            JsonObject company = s.find("companies", "CxCompanyName",
                    str(s.restaurantOf(req.account()), "CXCompanyName"));
            return company == null ? failure("您还没有签约的供应商") : success(withBase(req, company, "PhotoUrl"));
        });
        server.onAuth("/api/Restaurant/GetCXCompany_YL",
                req -> success(withBase(req, s.find("companies", "IsPlatform", "true"), "PhotoUrl")));
        server.onAuth("/api/Restaurant/GetWillReceiptQuery", req -> {
            JsonArray rows = new JsonArray();
            for (JsonElement row : s.mine("deliveries", req)) {
                if (!bool(row.getAsJsonObject(), "Collected")) {
                    rows.add(row);
                }
            }
            return success(rows);
        });
        server.onAuth("/api/CtMall/getAD", req -> {
            JsonArray rows = new JsonArray();
            for (JsonElement row : s.findAll("ads", "Type", req.param("type"))) {
                rows.add(withBase(req, row.getAsJsonObject(), "ImgUrl"));
            }
            return success(rows);
        });
        server.on("/download/*", req -> raw("application/vnd.android.package-archive", apk(req.path())));
        server.on("/pic/*", req -> raw("image/png", png(req.path())));
        server.on("/photo/*", req -> {
            byte[] photo = s.file(req.path());
            return photo == null ? null : raw("image/jpeg", photo);
        });
    }

    /** Checks the name and password; an account marked to reset its password gets BizCode 10007. */
    private static BackendServer.Reply login(Store s, Request req) {
        JsonObject body = req.jsonObject();
        JsonObject account = s.account(str(body, "Identifier"));
        if (account == null || !str(account, "PassWord").equals(str(body, "PWD"))) {
            return failure("用户名或密码错误");
        }
        if (bool(account, "MustResetPWD")) {
            return biz("10007", "为了您的账户安全，请重置密码");
        }
        return success(loginData(s, req, account));
    }

    /** What a log in hands the app: a fresh token, the account's flags, the app version and the restaurant. */
    private static JsonObject loginData(Store s, Request req, JsonObject account) {
        JsonObject set = s.settings();
        JsonObject data = new JsonObject();
        data.addProperty("UserToken", s.newToken(account));
        data.addProperty("IsPlanEnabled", bool(account, "IsPlanEnabled"));
        data.addProperty("IsRouteEnabled", bool(account, "IsRouteEnabled"));
        data.add("LatestAppVersion", set.get("LatestAppVersion"));
        data.addProperty("IsForceUpdate", bool(set, "IsForceUpdate"));
        data.addProperty("ApkUrl_Rest", req.baseUrl() + str(set, "ApkUrl_Rest"));
        data.addProperty("ApkUrl_Driver", req.baseUrl() + str(set, "ApkUrl_Driver"));
        data.addProperty("IsOpenEnterprise", bool(account, "IsOpenEnterprise"));
        data.addProperty("ShopName", str(account, "ShopName"));
        data.addProperty("IsOpenPlatformMall", bool(account, "IsOpenPlatformMall"));
        data.add("Restaurant", s.restaurantOf(account));
        return data;
    }

    /** Sets the new password of an account marked to reset it (the old one is not sent). */
    private static BackendServer.Reply resetLogin(Store s, JsonObject body) {
        JsonObject account = s.account(str(body, "Identifier"));
        if (account == null || !bool(account, "MustResetPWD")) {
            return failure("该账户无需重置密码");
        }
        account.addProperty("PassWord", str(body, "PWD"));
        account.addProperty("MustResetPWD", false);
        return success(null);
    }

    /** Changes the password when the old one matches; answers a fresh token. */
    private static BackendServer.Reply changePwd(Store s, JsonObject body) {
        JsonObject account = s.account(str(body, "Identifier"));
        if (account == null || !str(account, "PassWord").equals(str(body, "OldPWD"))) {
            return failure("原密码错误，请重新输入");
        }
        account.addProperty("PassWord", str(body, "PWD"));
        JsonObject data = new JsonObject();
        data.addProperty("UserToken", s.newToken(account));
        return success(data);
    }

    /** Keeps the base64 photo as /photo/<OId>.jpg and makes it the restaurant's PhotoUrl. */
    private static BackendServer.Reply putPhoto(Store s, Request req) {
        String photo = str(req.jsonObject(), "photo64Str");
        if (photo.isEmpty()) {
            return failure("请选择图片");
        }
        JsonObject restaurant = s.restaurantOf(req.account());
        String path = "/photo/" + str(restaurant, "OId") + ".jpg";
        s.putFile(path, photo);
        restaurant.addProperty("PhotoUrl", req.baseUrl() + path);
        return success(req.baseUrl() + path);
    }

    /** Makes a 6-digit code for the phone; the "SMS" goes to the server's output and the code is answered. */
    private static BackendServer.Reply postMessage(Store s, String phone) {
        if (phone.isEmpty()) {
            return failure("手机号码不能为空");
        }
        String code = s.newSmsCode(phone);
        System.out.println("SMS to " + phone + ": 验证码 " + code);
        // the older register screen checks the typed code against the one answered here
        return success(code);
    }

    /** Stores a new restaurant and its account; a taken user or restaurant name is refused. */
    private static BackendServer.Reply enroll(Store s, JsonObject body) {
        if (s.account(str(body, "UserName")) != null) {
            return failure("用户名已被他人占用");
        }
        if (s.find("restaurants", "CompanyName", str(body, "CompanyName")) != null) {
            return failure("餐厅名称已被他人占用");
        }
        JsonObject restaurant = body.deepCopy();
        restaurant.remove("PassWord");
        restaurant.addProperty("OId", s.newId());
        s.table("restaurants").add(restaurant);
        JsonObject account = new JsonObject();
        account.addProperty("UserName", str(body, "UserName"));
        account.addProperty("PassWord", str(body, "PassWord"));
        account.addProperty("RestaurantOid", str(restaurant, "OId"));
        s.table("accounts").add(account);
        return success(restaurant);
    }

    /** Stores the whole Restaurant sent for the caller's own restaurant (query "oid"). */
    private static BackendServer.Reply put(Store s, Request req) {
        JsonObject restaurant = s.restaurantOf(req.account());
        if (!str(restaurant, "OId").equals(req.param("oid"))) {
            return failure("无权修改该餐厅资料");
        }
        for (Map.Entry<String, JsonElement> e : req.jsonObject().entrySet()) {
            if (!e.getKey().equals("OId") && !e.getKey().equals("PassWord")) {
                restaurant.add(e.getKey(), e.getValue());
            }
        }
        return success(restaurant);
    }

    /** A copy of the row whose server-relative address field points at this server. */
    private static JsonObject withBase(Request req, JsonObject row, String field) {
        JsonObject copy = row.deepCopy();
        if (str(copy, field).startsWith("/")) {
            copy.addProperty(field, req.baseUrl() + str(copy, field));
        }
        return copy;
    }

    /** A small banner picture, coloured after its name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, name.hashCode() & 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A small zip standing in for an app package. */
    private static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("stand-in package " + name).getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
