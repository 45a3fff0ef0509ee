/*
 * Drives the app from its launcher intent through Robolectric and follows the chain of screens it
 * starts, up to four. Before the first activity runs, the stored account is written to preferences
 * from system properties, defaulting to demo and 123456. Each activity is set up with the intent
 * that started it, and the runner waits for it to start another. It then writes the activity's
 * drawn window to a PNG and continues with that next intent. The chain ends after four steps, when
 * a screen starts nothing, or when an activity throws while being set up.
 */
package com.obverix.rantplus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start, as README says: the stand-in back end, the stored account, the launcher intent; then it
 * follows each activity started and writes a PNG of every screen to target/screens/.
 * Run: mvn -B test -Dtest=StartRunner [-Dstart.name=demo -Dstart.pwd=123456]
 */
public class StartRunner extends AppTest {

    @Test
    public void start() throws Exception {
        // commit writes synchronously, so both values are in place before the launcher activity
        // reads them.
        prefs().edit().putString("profilename", System.getProperty("start.name", "demo"))
                .putString("profilepwd", System.getProperty("start.pwd", "123456")).commit();
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The bound of four keeps a screen that keeps starting others from looping forever; a null
        // intent ends the chain early.
        for (int i = 1; intent != null && i <= 4; i++) {
            System.out.println("start: " + intent);
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity;
            try {
                // setup runs create, start, post-create, resume and visible; a failure anywhere in
                // those ends the whole run without a screenshot.
                activity = Robolectric.buildActivity(cls, intent).setup().get();
            } catch (RuntimeException e) {
                System.out.println("not shown: " + e);
                return;
            }
            // A one-element array lets the lambda hand back the intent, since a captured local
            // must be effectively final.
            Intent[] next = new Intent[1];
            try {
                // waitFor signals a timeout with AssertionError; here that only means this screen
                // started nothing, so it is still written and the loop ends.
                waitFor(() -> (next[0] = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity()) != null);
            } catch (AssertionError e) {
                next[0] = null; // the screen stays
            }
            // The step number prefixes the file name, giving for example 1-FlashActivity.png, then
            // 2-… for the screen it started.
            System.out.println("screen: " + write(activity, i + "-" + cls.getSimpleName()));
            intent = next[0];
        }
    }

    private static File write(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the view must already have been
        // measured; createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored because an existing directory is fine.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
