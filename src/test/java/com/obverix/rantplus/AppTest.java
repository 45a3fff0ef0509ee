package com.obverix.rantplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.obverix.rantplus.activities.FlashActivity;
import com.obverix.rantplus.config.Config;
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
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Base of the app's tests: the stand-in back end on 127.0.0.1, pointed at by the `ip_url` setting. */
@RunWith(RantTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected static BackendServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE");
        server = BackendServer.start(0);
        prefs().edit().putString("ip_url", server.baseUrl()).commit();
        Config.IP_ADDRESS = server.baseUrl();
        Config.followIpAddress();
    }

    /**
     * Robolectric's native graphics fill their JNI class table on first use, and abort the VM when
     * two picture-loading threads race to it; one decode here fills it on the main thread first.
     */
    @Before
    public void decodeOnceOnTheMainThread() throws Exception {
        File file = new File(app().getCacheDir(), "first.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapFactory.decodeFile(file.getPath());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static android.content.SharedPreferences prefs() {
        return app().getSharedPreferences("share_obverix", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds (requests run on background threads). */
    protected static void waitFor(BooleanSupplier condition) {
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one and returns its intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A screen started with the intent its caller (the main grid, profile, mine) builds. */
    protected static <T extends Activity> T open(Class<T> cls) {
        return start(cls, new Intent(app(), cls));
    }

    /** The app's start with the seeded account demo/123456 stored, until it opens the home screen. */
    protected static void login() {
        prefs().edit().putString("profilename", "demo").putString("profilepwd", "123456").commit();
        nextStarted(start(FlashActivity.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())));
    }

    /** The app's notice dialog once it shows msg. */
    protected static ADCustomDialog notice(String msg) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ADCustomDialog && msg.equals(
                ((ADCustomDialog) ShadowDialog.getLatestDialog()).getMsgView().getText().toString()));
        return (ADCustomDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for the alert dialog that shows msg. */
    protected static void alert(String msg) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && msg.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }
}
