/*
 * Checks what the launcher screen does with the stored account, by reading which activity it
 * starts next. The right password leads to MainActivity, and the token the app keeps must belong
 * to that account on the server. A wrong password, a business refusal or an unreachable address
 * all lead to LoginActivity. The last test holds the login reply back while the screen is paused
 * and stopped. It then checks that the start carries on once the screen comes back.
 */
package com.obverix.rantplus;

import static org.junit.Assert.assertEquals;

import com.obverix.rantplus.activities.FlashActivity;
import com.obverix.rantplus.activities.LoginActivity;
import com.obverix.rantplus.activities.MainActivity;
import com.obverix.rantplus.config.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import server.BackendServer;

/** The app's start: FlashActivity logs in with the stored account and goes on as the reply's flags say. */
public class StartTest extends AppTest {

    @Test
    public void storedAccountLogsInAndOpensTheScreenItsFlagsName() {
        String launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())
                .getComponent().getClassName();
        // The launcher must be FlashActivity, since the other tests build that class directly with
        // the launcher intent.
        assertEquals(FlashActivity.class.getName(), launcher);
        assertEquals(MainActivity.class.getName(), login("demo", "123456").getComponent().getClassName());
        // Config.USER_TOKEN is the token the app holds after the login; the server must map it
        // back to the same user name.
        assertEquals("demo", server.store().accountByToken(Config.USER_TOKEN).get("UserName").getAsString());
    }

    @Test
    public void wrongPasswordLandsOnLogin() {
        assertEquals(LoginActivity.class.getName(), login("demo", "wrong").getComponent().getClassName());
    }

    @Test
    public void anotherRefusalOrNoServerLandsOnLoginToo() {
        // Overriding the login route with a business code makes the server refuse a correct
        // password; the toast must repeat the server's message text.
        server.on("/api/User/Login", req -> BackendServer.biz("10008", "账户已停用"));
        assertEquals(LoginActivity.class.getName(), login("demo", "123456").getComponent().getClassName());
        assertEquals("账户已停用", ShadowToast.getTextOfLatestToast());
        // Port 1 on localhost has no listener, so the request fails at connection time instead of
        // being answered by the back end.
        prefs().edit().putString("ip_url", "http://127.0.0.1:1").commit(); // nothing listens there
        assertEquals(LoginActivity.class.getName(), login("demo", "123456").getComponent().getClassName());
    }

    @Test
    public void leftWhileItLogsInTheStartGoesOnOnComingBack() {
        // The latch keeps the stub's reply blocked until the screen has been stopped.
        CountDownLatch answer = new CountDownLatch(1);
        server.on("/api/User/Login", req -> {
            answer.await();
            return BackendServer.failure("用户名或密码错误");
        });
        prefs().edit().putString("profilename", "demo").putString("profilepwd", "wrong").commit();
        ActivityController<FlashActivity> c = Robolectric.buildActivity(FlashActivity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
        // The screen leaves the foreground before any reply exists; countDown then lets the stub
        // answer while the activity is stopped.
        c.pause().stop();
        answer.countDown();
        // Only after restart, start and resume is the next start looked for; the reply is a
        // failure, so it must be LoginActivity.
        c.restart().start().resume();
        assertEquals(LoginActivity.class.getName(), nextStarted(c.get()).getComponent().getClassName());
    }
}
