package com.obverix.rantplus;

import android.content.Intent;
import com.obverix.rantplus.activities.*;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ScratchTest extends AppTest {
    @Test
    public void tab() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Class<?> ff = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
        ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS",
            java.lang.reflect.Proxy.newProxyInstance(ff.getClassLoader(), new Class<?>[] {ff}, (p, m, a) -> false));
        prefs().edit().putString("profilename", "demo").putString("profilepwd", "123456").commit();
        nextStarted(start(FlashActivity.class, new Intent(app(), FlashActivity.class)));
        MainTabActivity tabs = start(MainTabActivity.class, new Intent(app(), MainTabActivity.class));
        System.out.println("SCRATCH cur=" + tabs.getCurrentActivity() + " m=" + tabs.getLocalActivityManager().getActivity("mall") + " r=" + tabs.getLocalActivityManager().getActivity("myrestaurant") + " tag=" + tabs.getTabHost().getCurrentTabTag());
        try { System.out.println("SCRATCH z=" + tabs.getLocalActivityManager().startActivity("z", new Intent(app(), MainActivity.class))); } catch (Throwable t) { t.printStackTrace(System.out); }
        tabs.getTabHost().setCurrentTab(0);
        System.out.println("SCRATCH m2=" + tabs.getLocalActivityManager().getActivity("mall"));
        try { System.out.println("SCRATCH w=" + tabs.getLocalActivityManager().startActivity("y", new Intent(app(), AboutActivity.class))
           + " " + tabs.getLocalActivityManager().getActivity("y")); } catch (Throwable t) { t.printStackTrace(System.out); }
        Object at = ReflectionHelpers.getField(tabs.getLocalActivityManager(), "mActivityThread");
        Intent i = new Intent(app(), AboutActivity.class);
        android.content.pm.ActivityInfo ai = i.resolveActivityInfo(app().getPackageManager(), 0);
        try {
            Object a = ReflectionHelpers.callInstanceMethod(at, "startActivityNow",
                ReflectionHelpers.ClassParameter.from(android.app.Activity.class, tabs),
                ReflectionHelpers.ClassParameter.from(String.class, "x"),
                ReflectionHelpers.ClassParameter.from(Intent.class, i),
                ReflectionHelpers.ClassParameter.from(android.content.pm.ActivityInfo.class, ai),
                ReflectionHelpers.ClassParameter.from(android.os.IBinder.class, new android.os.Binder()),
                ReflectionHelpers.ClassParameter.from(android.os.Bundle.class, null),
                ReflectionHelpers.ClassParameter.from(Class.forName("android.app.Activity$NonConfigurationInstances"), null),
                ReflectionHelpers.ClassParameter.from(android.os.IBinder.class, new android.os.Binder()),
                ReflectionHelpers.ClassParameter.from(android.os.IBinder.class, new android.os.Binder()));
            System.out.println("SCRATCH a=" + a);
        } catch (Throwable t) { t.printStackTrace(System.out); }
        waitFor(() -> true);
        Thread.sleep(1500);
        waitFor(() -> true);
        ScratchShot.write(tabs, "maintab");
    }
}
