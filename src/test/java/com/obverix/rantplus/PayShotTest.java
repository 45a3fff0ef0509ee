package com.obverix.rantplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obverix.rantplus.activities.*;
import com.obverix.rantplus.activities.mall.EnterprisePaymentListActivity;
import com.obverix.rantplus.activities.wxapi.WXPayEntryActivity;

import org.junit.Test;

import java.io.FileOutputStream;
import java.time.Duration;

public class PayShotTest extends AppTest {
    static void shot(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/h8shots/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    @Test
    public void shots() throws Exception {
        prefs().edit().putString("profilename", "demo").putString("profilepwd", "123456").commit();
        nextStarted(start(FlashActivity.class, app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())));
        SettlementActivity sa = start(SettlementActivity.class, new Intent(app(), SettlementActivity.class));
        waitFor(() -> ((ListView) sa.findViewById(R.id.list_payment)).getAdapter().getCount() > 0);
        sa.findViewById(R.id.panel_icon).performClick();
        shot(sa, "settlement");
        sa.findViewById(R.id.btn_title_right).performClick();
        SettlementListActivity sl = start(SettlementListActivity.class, nextStarted(sa));
        sl.findViewById(R.id.rb_pay_offline).performClick();
        waitFor(() -> "1".equals(text(sl, R.id.txt_count)));
        shot(sl, "settlementlist");
        sa.findViewById(R.id.btn_pay).performClick();
        SettlementWayActivity sw = start(SettlementWayActivity.class, nextStarted(sa));
        waitFor(() -> !text(sw, R.id.txt_should_pay).isEmpty());
        shot(sw, "settlementway");
        SettlementWayActivity so = start(SettlementWayActivity.class, new Intent(app(), SettlementWayActivity.class).putExtra("data", "SC0001"));
        waitFor(() -> !text(so, R.id.txt_order_sum).equals("0.00"));
        shot(so, "settlementway_order");
        SettlementWayActivity sm = start(SettlementWayActivity.class, new Intent(app(), SettlementWayActivity.class).putExtra("data", "[\"MO01\",\"MO03\"]"));
        waitFor(() -> !text(sm, R.id.txt_order_sum).equals("0.00"));
        shot(sm, "settlementway_merged");
        PaymentListActivity pl = start(PaymentListActivity.class, new Intent(app(), PaymentListActivity.class));
        waitFor(() -> "155".equals(text(pl, R.id.txt_total_qty)));
        shot(pl, "paymentlist");
        EnterprisePaymentListActivity ep = start(EnterprisePaymentListActivity.class, new Intent(app(), EnterprisePaymentListActivity.class)
                .putExtra("data", "[{\"Oid\":\"C01\",\"SCComeFrom\":\"0\"},{\"Oid\":\"C02\",\"SCComeFrom\":\"0\"}]"));
        waitFor(() -> !text(ep, R.id.txt_sum).equals("0.00"));
        shot(ep, "enterprisepaymentlist");
        shot(start(PaymentActivity.class, new Intent(app(), PaymentActivity.class)), "payment");
        shot(start(WXPayEntryActivity.class, new Intent(app(), WXPayEntryActivity.class).putExtra("resultCode", -2)), "wxpayentry");
        shot(start(SettlementDetailActivity.class, new Intent(app(), SettlementDetailActivity.class)), "settlementdetail");
    }
}
