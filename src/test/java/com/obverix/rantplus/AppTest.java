package com.obverix.rantplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.obverix.rantplus.config.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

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
}
