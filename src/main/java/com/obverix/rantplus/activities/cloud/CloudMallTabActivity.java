/*
 * Hosts five tab activities (home, cart, orders, recycle and mine) under a row of radio buttons.
 * Checking a button switches the TabHost to the matching index and records it in the static
 * MCHECKTAB. onResume checks the button for MCHECKTAB again, so a value written before this
 * activity resumes picks the tab shown. Between onResume and onStop, a broadcast receiver updates
 * the badge counts on the cart, order and recycle buttons.
 */
package com.obverix.rantplus.activities.cloud;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.obverix.rantplus.activities.MineActivity;
import com.obverix.rantplus.activities.R;
import com.obverix.rantplus.widgets.RadioBadgeButton;

public class CloudMallTabActivity extends TabActivity {



    /**
     * Static so other classes can reach the host through getmTabHost. It is set in onCreate and is
     * null before that.
     */
    public static  TabHost mTabHost;
    /**
     * Index of the tab to show, from 0 to 4 in the order the tabs are added. onResume reads it and
     * the buttons' listener writes it.
     */
    public static int MCHECKTAB = 0;
    public static int CLOUD_INDEX = 1;
    public static int CLOUD_CART = 2;
    public static int CLOUD_ORDER = 3;
    public static int CLOUD_RECYCLE = 4;
    public static int MINE = 5;

    private RadioButton mRBtnIndex;
    private RadioBadgeButton mRBCart;
    private RadioBadgeButton mRBOrder;
    private RadioBadgeButton mRBRecycle;
    private RadioButton mRBMine;


    /**
     * Returns the shared host, which is null until onCreate has run.
     */
    public static TabHost getmTabHost(){
        return mTabHost;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this call comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloudmalltab);
        mTabHost = getTabHost();

        TabWidget tabWidget = mTabHost.getTabWidget();
        tabWidget.setStripEnabled(false);

        // The order of addTab calls fixes the indexes 0 to 4 that setCurrentTab and MCHECKTAB use.
        Intent firstTabIntent = new Intent(this, CloudHomeActivity.class);
        mTabHost.addTab(mTabHost.newTabSpec("cloudhome").setIndicator("0").setContent(firstTabIntent));
        mTabHost.addTab(mTabHost.newTabSpec("cloudcart").setIndicator("1").setContent(new Intent(this, CloudCartActivity.class)));
        mTabHost.addTab(mTabHost.newTabSpec("cloudorder").setIndicator("2").setContent(new Intent(this, CloudOrderActivity.class)));
        mTabHost.addTab(mTabHost.newTabSpec("couldrecycle").setIndicator("3").setContent(new Intent(this, CloudRecycleActivity.class)));
        mTabHost.addTab(mTabHost.newTabSpec("couldmine").setIndicator("4").setContent(new Intent(this,MineActivity.class)));



        mRBtnIndex = (RadioButton)findViewById(R.id.rbtn_cloud_index);
        mRBtnIndex.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mRBCart = (RadioBadgeButton)findViewById(R.id.rbtn_cloud_cart);
        mRBCart.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mRBOrder  = (RadioBadgeButton)findViewById(R.id.rbtn_cloud_order);
        mRBOrder.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mRBRecycle = (RadioBadgeButton)findViewById(R.id.rbtn_cloud_recycle);
        mRBRecycle.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mRBMine = (RadioButton)findViewById(R.id.rbtn_cloud_mine);
        mRBMine.setOnCheckedChangeListener(mOnCheckedChangeListener);

        // Gives each tab indicator the same fixed height and no background; the strip was already
        // disabled above.
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View view = tabWidget.getChildAt(i);
            view.getLayoutParams().height = (int) getResources().getDimension(R.dimen.activity_app_size4x);
            view.setBackgroundDrawable(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checking a button fires mOnCheckedChangeListener, which switches the tab. A value
        // outside 0 to 4 leaves the current tab as it is.
        switch (MCHECKTAB) {
            case 0:
                  mRBtnIndex.setChecked(true);
                break;
            case 1:
                  mRBCart.setChecked(true);
                break;
            case 2:
                mRBOrder.setChecked(true);
                break;
            case 3:
                 mRBRecycle.setChecked(true);
                break;
            case 4:
                mRBMine.setChecked(true);
            default:break;
        }


        // The receiver is registered on each resume and unregistered in onStop.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_update_cart_count");
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each extra is a count sent as text. "-1" leaves that badge unchanged, a number is
            // shown as it is, and text that fails to parse shows 100; for example, cartcount "3"
            // shows 3 and "x" shows 100.
            if (intent.getAction().equals("action_update_cart_count")) {
                String cartcount = intent.getStringExtra("cartcount");
                String ordercount = intent.getStringExtra("ordercount");
                String recyclecount = intent.getStringExtra("recyclecount");
                if (!cartcount.equals("-1"))
                    try {
                        mRBCart.showBadge(Integer.parseInt(cartcount));
                    } catch (Exception e) {
                        e.printStackTrace();
                        mRBCart.showBadge(100);
                    }
                if(!ordercount.equals("-1"))
                    try {
                        mRBOrder.showBadge(Integer.parseInt(ordercount));
                    }catch (Exception e){
                        e.printStackTrace();
                        mRBOrder.showBadge(100);

                    }
                if(!recyclecount.equals("-1"))
                    try {
                        mRBRecycle.showBadge(Integer.parseInt(recyclecount));
                    }catch (Exception e){
                        e.printStackTrace();
                        mRBRecycle.showBadge(100);

                    }

            }
        }
    };


    /**
     * Shared by all five buttons; the button's view id selects the tab index.
     */
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // When the selection moves, the button that is unchecked also reports a change, and
            // only the newly checked one acts.
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.rbtn_cloud_index:
                        mTabHost.setCurrentTab(0);
                        MCHECKTAB = 0;
                        break;
                    case R.id.rbtn_cloud_cart:
                        mTabHost.setCurrentTab(1);
                        MCHECKTAB = 1;
                        break;
                    case R.id.rbtn_cloud_order:
                        mTabHost.setCurrentTab(2);
                        MCHECKTAB = 2;
                        break;
                    case R.id.rbtn_cloud_recycle:
                        mTabHost.setCurrentTab(3);
                        MCHECKTAB = 3;
                        break;
                    case R.id.rbtn_cloud_mine:
                        mTabHost.setCurrentTab(4);
                        MCHECKTAB = 4;
                        break;
                    default:
                        break;
                }
            }
        }
    };

}
