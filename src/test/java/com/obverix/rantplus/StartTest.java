package com.obverix.rantplus;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.obverix.rantplus.activities.FlashActivity;
import com.obverix.rantplus.activities.LoginActivity;
import com.obverix.rantplus.activities.MainActivity;
import com.obverix.rantplus.config.Config;

import org.junit.Test;

/** The app's start: FlashActivity logs in with the stored account and goes on as the reply's flags say. */
public class StartTest extends AppTest {

    private Intent startWith(String name, String pwd) {
        prefs().edit().putString("profilename", name).putString("profilepwd", pwd).commit();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(FlashActivity.class.getName(), launch.getComponent().getClassName());
        return nextStarted(start(FlashActivity.class, launch));
    }

    @Test
    public void storedAccountLogsInAndOpensTheScreenItsFlagsName() {
        Config.USER_TOKEN = "";
        Intent next = startWith("demo", "123456");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("demo", server.store().accountByToken(Config.USER_TOKEN).get("UserName").getAsString());
    }

    @Test
    public void wrongPasswordLandsOnLogin() {
        Intent next = startWith("demo", "wrong");
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
