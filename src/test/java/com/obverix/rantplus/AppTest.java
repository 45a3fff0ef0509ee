/*
 * Gives every test a fresh BackendServer and points both the saved ip_url setting and the live
 * Config addresses at it. Before each test it also resets the app's static fields to a logged-out
 * state and primes native picture decoding. JUnit runs @Before methods in no fixed order, so each
 * of these stands on its own. Tests drive screens through the helpers, which run the main looper
 * themselves: click idles it once for local work, while waitFor keeps idling and sleeping until
 * background requests have answered. After each test, pending requests finish before the server
 * stops.
 */
package com.obverix.rantplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.obverix.rantplus.activities.FlashActivity;
import com.obverix.rantplus.activities.MainActivity;
import com.obverix.rantplus.activities.MainTabActivity;
import com.obverix.rantplus.activities.cloud.CloudMallIndexActivity;
import com.obverix.rantplus.activities.cloud.CloudMallTabActivity;
import com.obverix.rantplus.activities.cloud.CloudOrderActivity;
import com.obverix.rantplus.activities.cloud.CloudRecycleActivity;
import com.obverix.rantplus.activities.wxapi.WXPayEntryActivity;
import com.obverix.rantplus.config.Config;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zaltavo.utils.ADImageLoader;
import com.zaltavo.widgets.ADCustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Base of the app's tests: the stand-in back end on 127.0.0.1, pointed at by the `ip_url` setting. */
@RunWith(RantTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * Static so that the static helpers can reach it, and replaced by a new server before every
     * test.
     */
    protected static BackendServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE");
        server = BackendServer.start(0);
        // commit writes synchronously, so the setting is saved before any screen reads it.
        prefs().edit().putString("ip_url", server.baseUrl()).commit();
        Config.IP_ADDRESS = server.baseUrl();
        Config.followIpAddress();
    }

    /**
     * The statics a fresh process starts with: the sandbox keeps app and stand-in statics from test to
     * test (and test classes run in any order), so each test starts logged out with no stand-in answer set.
     */
    @Before
    public void resetStatics() {
        // An empty token is the logged-out state. The push test clears it the same way before each
        // delivery.
        Config.USER_TOKEN = "";
        Config.RESTAURANT = null;
        Config.ShopName = null;
        Config.isJustHaveLook = Config.IsPlanEnabled = Config.IsRouteEnabled = false;
        Config.IsOpenEnterprise = Config.IsOpenPlatformMall = Config.isIsForceUpdate = false;
        Config.LATESTAPPVERSION = 0;
        MainActivity.ISLOGIN = false;
        MainTabActivity.MCHECKTAB = CloudMallTabActivity.MCHECKTAB = 0;
        CloudMallIndexActivity.mNoticeParams = "";
        CloudOrderActivity.PAGEURL = CloudRecycleActivity.PAGEURL = null;
        WXPayEntryActivity.TYPE = WXPayEntryActivity.SETTLEMENT;
        WXPayEntryActivity.SHOULD_FINISH_PAGE = false;
        WXAPIFactory.setWXAppInstalled(false);
        WXAPIFactory.sentRequests().clear();
        WXAPIFactory.registeredApps().clear();
        PayTask.setAnswer(null);
        LocationClient.setLocation(null);
    }

    /**
     * Robolectric's native graphics fill their JNI class table on first use, and abort the VM when
     * two picture-loading threads race to it; one decode here fills it on the main thread first.
     */
    @Before
    public void decodeOnceOnTheMainThread() throws Exception {
        // Writes a 1 by 1 PNG to the cache directory and reads it back. The decoded bitmap itself
        // is not kept.
        File file = new File(app().getCacheDir(), "first.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapFactory.decodeFile(file.getPath());
    }

    /** Requests still running end in their own test, not in the next one's main looper. */
    @After
    public void stopServer() {
        // Waiting first lets requests still in flight reach the server and have their answers
        // handled before it stops.
        requestsDone();
        server.stop();
    }

    /** Waits until no request or picture download runs or waits, and their answers are handled. */
    protected static void requestsDone() {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Idle means no pool task is running or queued and no thread anywhere has an ADImageLoader
        // frame on its stack. The prefix also catches nested classes, whose names start with the
        // outer name followed by a $.
        waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty()
                && Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                        .noneMatch(frame -> frame.getClassName().startsWith(ADImageLoader.class.getName())));
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static android.content.SharedPreferences prefs() {
        return app().getSharedPreferences("share_obverix", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (requests run on background threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // There is a 10-second limit. Between checks the main looper is idled and the thread
        // sleeps 20 ms, giving background threads time to post their answers.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs whatever the satisfying event posted, even when the condition already
        // held on the first check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one and returns its intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call yields a
        // new intent, and an earlier start not yet taken would come back first. The one-element
        // array carries the intent out of the lambda.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A screen started with the intent its caller (the main grid, profile, mine) builds. */
    protected static <T extends Activity> T open(Class<T> cls) {
        return start(cls, new Intent(app(), cls));
    }

    /** The app's start with the account stored, until it opens the next screen; returns its intent. */
    protected static Intent login(String name, String pwd) {
        prefs().edit().putString("profilename", name).putString("profilepwd", pwd).commit();
        // Starts FlashActivity with the launcher intent, as a tap on the app icon does, and
        // returns whatever it opens next.
        return nextStarted(start(FlashActivity.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())));
    }

    /** The start with the seeded account demo/123456, which opens the home screen. */
    protected static Intent login() {
        return login("demo", "123456");
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Only work posted to the main looper runs here; an answer from a background request needs
        // waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The stand-in back end's first row of the table whose field has the value. */
    protected static JsonObject row(String table, String field, String value) {
        return server.store().find(table, field, value);
    }

    /** The message of the latest notice dialog (ADCustomDialog), or null. */
    protected static String noticeMsg() {
        // Also null when no dialog has been shown or the latest one is of another kind, such as an
        // alert.
        return ShadowDialog.getLatestDialog() instanceof ADCustomDialog
                ? ((ADCustomDialog) ShadowDialog.getLatestDialog()).getMsgView().getText().toString() : null;
    }

    /** The app's notice dialog once it shows msg. */
    protected static ADCustomDialog notice(String msg) {
        waitFor(() -> msg.equals(noticeMsg()));
        return (ADCustomDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses the latest notice dialog's OK. */
    protected static void confirm() {
        ((ADCustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // Needs the latest dialog to be an ADCustomDialog. The idle runs what its button posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String alertMsg() {
        // Needs an alert to have been shown; alert checks for one before reading its message.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Waits for the alert dialog that shows msg. */
    protected static void alert(String msg) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && msg.equals(alertMsg()));
    }
}
