/*
 * Shows a mall web page for one car picked from a horizontal row of radio buttons. onCreate starts
 * an async request for the car list and then builds the web view. On success, setupCarSelectors
 * turns each CarModel into a radio button whose id is its list index. Checking a button fires
 * mCheckListener, which calls loadPage to scroll the row and load that car's URL. The static
 * mNoticeParams, a JSON string set from outside, picks which car is checked and supplies the query
 * fields for one load, after which loadPage clears it. If the request fails, the mall page loads
 * without any car fields.
 */
package com.obverix.rantplus.activities.cloud;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zaltavo.base.ADBaseActivity;
import com.zaltavo.hyb_core.ADWebView;
import com.zaltavo.utils.ADDebugger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obverix.rantplus.activities.R;
import com.obverix.rantplus.base.BaseWebActivity;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.CarModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudMallIndexActivity extends BaseWebActivity {
    /**
     * Filled only by the cars request. A radio button's id is its index in this list, so this list
     * and the group's children must stay in the same order.
     */
    private ArrayList<CarModel> mCarsSource = new ArrayList<>();
    private HorizontalScrollView mScrollView;
    private RadioGroup mCarsGroup;
    private RadioGroup.LayoutParams mRadioParams;
    private ADWebView webview;
    private ADBaseActivity.MyAsyncTask mGetCarsTask;
    /**
     * Built on the thread running onCreate, so the scroll runnable posted to it runs on that
     * thread's looper.
     */
    private final Handler mHandler = new Handler();
    /**
     * JSON object held as text, where empty means no notice. setupCarSelectors and onResume read
     * its OId to choose a car, and loadPage resets it to empty after one use.
     */
    public static String mNoticeParams = "";
    /**
     * The car whose page loadPage loaded last.
     */
    private CarModel mCrtCar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScrollView = (HorizontalScrollView) findViewById(R.id.scroller_menu);
        mCarsGroup = (RadioGroup) findViewById(R.id.rb_cars);
        mCarsGroup.setOnCheckedChangeListener(mCheckListener);
        mRadioParams = new RadioGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.ad_widget_size96),
                getResources().getDimensionPixelSize(R.dimen.activity_app_size42));
        // The request starts before webview is built further down, and both of its callbacks load
        // pages into webview.
        getCarsData();

        mBtnLeft = (Button) findViewById(R.id.btn_title_left);
        mBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnRight = (Button) findViewById(R.id.btn_refresh);
        mBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cache is cleared even when nothing has loaded yet, but the reload only runs
                // once getUrl is non-null.
                webview.clearCache(true);
                if (webview.getUrl() != null) {
                    // Refresh now.
                    webview.reload();
                }
            }
        });
        webview = new ADWebView(this);
        webview.enableWVCache(16);
        webview.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The web view is registered with the base class's view manager, and the manager's current
        // view is what gets attached to the root layout.
        mADViewManager.add(webview);

        mADViewManager.getElementsString();
        mRootView.addView(mADViewManager.getCurrent());
    }

    public void getCarsData() {
        // Any earlier request is cancelled before a new one starts. clearCheck reports -1 to
        // mCheckListener, which ignores it.
        cancelTask(mGetCarsTask);
        mCarsGroup.clearCheck();

        String strURL = Config.IP_ADDRESS_CLOUD + "/api/Restaurant/GetOntimeTrips";
        String params = "UserToken=" + Config.USER_TOKEN;

        mGetCarsTask = new MyAsyncTask(1, params, 1) {
            @Override
            protected void onTimeoutError() {
            }

            @Override
            protected void onSuccess(Map<?, ?> resultMap) {

                mCarsSource.clear();
                // The data entry is read as a JSON array of CarModel. Because the old list is
                // cleared first, repeated requests do not duplicate cars.
                ArrayList<CarModel> carsList = new Gson().fromJson(resultMap.get("data").toString(),
                        new TypeToken<ArrayList<CarModel>>(){}.getType());

                mCarsSource.addAll(carsList);
                setupCarSelectors();
            }

            @Override
            protected void onFailure(Map<?, ?> resultMap) {
                super.onFailure(resultMap);
                // Fallback page: the mall URL with only the token and base address, and no
                // StoreOid, CarType or OId.
                String url = Config.PAGE_ADDRESS + "/vmall/mall.html?UserToken=" + Config.USER_TOKEN +
                        "&baseUrl=" + Config.IP_ADDRESS_CLOUD;
                webview.loadUrl(url);

            }
        };
        mGetCarsTask.execute(strURL);
    }

    private void setupCarSelectors() {
        // The row is rebuilt from scratch on each call, so ids run from 0 to size-1; three cars,
        // for example, give buttons with ids 0, 1 and 2.
        mCarsGroup.removeAllViews();
        mCarsGroup.clearCheck();

        for (int i = 0; i < mCarsSource.size(); i++) {
            final CarModel car = mCarsSource.get(i);
            final RadioButton radioButton = (RadioButton) mLayoutInflater.inflate(R.layout.rbtn_car, null);
            // Using the index as the view id lets mCheckListener map checkedId straight back to
            // mCarsSource.get(checkedId).
            radioButton.setId(i);
            // The tag lets loadPage find this button again with findViewWithTag(car).
            radioButton.setTag(car);
            radioButton.setLayoutParams(mRadioParams);
            radioButton.setText(car.getName());
            mCarsGroup.addView(radioButton);
        }
        // With a notice, the car whose OId matches the notice's OId is selected. If none matches,
        // or the JSON has no OId, nothing is checked and no page loads here.
        if(mNoticeParams != null&&!mNoticeParams.equals("")){
            try {
                JSONObject notice = new JSONObject(mNoticeParams);
                String  carOid = notice.get("OId").toString();
                for (int i = 0; i < mCarsSource.size(); i++) {
                    final CarModel car = mCarsSource.get(i);
                    if(car.getOId().equals(carOid)){
                        // check() reports the change twice and the second load drops the notice params
                        ((RadioButton) mCarsGroup.getChildAt(i)).setChecked(true);
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{
            // Without a notice, id 0 (the first car) is checked, which loads its page through
            // mCheckListener. With an empty list, the listener's isEmpty check stops any load.
            mCarsGroup.check(0);
            ADDebugger.LogDeb("fffk");
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // With no notice, the current page is reloaded. This is skipped while getUrl is still
        // null, as on the first resume before anything has loaded.
        if(mNoticeParams.equals("")){
            if (webview.getUrl() != null) {
                // Refresh now.
                webview.reload();
            }
        }else{
            // With a notice, the matching car's button is checked and mCheckListener loads it with
            // the notice fields. If the car list has not arrived yet, the loop finds nothing and
            // setupCarSelectors makes the same selection later.
            try {
                JSONObject notice = new JSONObject(mNoticeParams);
                String  carOid = notice.get("OId").toString();
                for (int i = 0; i < mCarsSource.size(); i++) {
                    final CarModel car = mCarsSource.get(i);
                    if(car.getOId().equals(carOid)){
                        ((RadioButton) mCarsGroup.getChildAt(i)).setChecked(true);
                       break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Holds a scroll step and a target distance. Its own run does nothing; AutoScrollRunnableX
     * supplies the stepping.
     */
    public class ScrollRunnable implements Runnable {
        public int mUnitScrollDis;
        public int mScrollDistance;

        public ScrollRunnable(int unitScrollDis) {
            this.mUnitScrollDis = unitScrollDis;
        }

        public void setScrollDis(int scrollDistance) {
            this.mScrollDistance = scrollDistance;
        }

        @Override
        public void run() {
        }
    }

    /**
     * Scrolls the row 30 px every 5 ms while the running total stays within the target, then
     * resets. For a target of 100, the total goes 30, 60, 90; the next step would reach 120, so it
     * stops after 90 px. A negative target moves left the same way.
     */
    private ScrollRunnable AutoScrollRunnableX = new ScrollRunnable(30) {
        // Running total kept across reposts of this same runnable, and reset to 0 when a scroll
        // ends.
        int distancex = 0;

        @Override
        public void run() {
            if (mScrollDistance > 0) {
                if (distancex + mUnitScrollDis <= mScrollDistance) {
                    mScrollView.scrollBy(mUnitScrollDis, 0);
                    distancex += mUnitScrollDis;
                    mHandler.postDelayed(this, 5);
                } else {
                    distancex = 0;
                    // Removing callbacks also drops any post of this runnable that is still
                    // queued.
                    mHandler.removeCallbacks(AutoScrollRunnableX);
                }
            } else if (mScrollDistance < 0) {
                if (distancex - mUnitScrollDis >= mScrollDistance) {
                    mScrollView.scrollBy(-mUnitScrollDis, 0);
                    distancex -= mUnitScrollDis;
                    mHandler.postDelayed(this, 5);
                } else {
                    distancex = 0;
                    mHandler.removeCallbacks(AutoScrollRunnableX);
                }
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener mCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Skips checkedId -1 (sent after clearCheck) and the empty list before the first
            // reply.
            if (!mCarsSource.isEmpty()&&checkedId >= 0) {
                final CarModel car = mCarsSource.get(checkedId);
                if (loadPage(group, car, checkedId))
                    return;
            }
        }
    };

    private boolean loadPage(RadioGroup group, CarModel car, int checkedId) {
        // Returns false and loads nothing when no child carries this car as its tag.
        RadioButton radioButton = (RadioButton) group.findViewWithTag(car);
        if (radioButton != null) {
            int[] location = new int[2];
            radioButton.getLocationOnScreen(location);
            // If the button's right edge passes the screen width, the row scrolls right by one
            // button width; if its left edge is off-screen to the left, it scrolls left by one
            // width.
            if (location[0] + radioButton.getMeasuredWidth() > mScreenWidth) {
                AutoScrollRunnableX.setScrollDis(radioButton.getMeasuredWidth());
                mHandler.post(AutoScrollRunnableX);
            }

            if (location[0] < 0) {
                AutoScrollRunnableX.setScrollDis(-radioButton.getMeasuredWidth());
                mHandler.post(AutoScrollRunnableX);
            }
            mCrtCar = mCarsSource.get(checkedId);
            String url ;
            // Without a notice, the car's StoreOid, CarType and OId go into the query.
            if(mNoticeParams.equals("")){
                url = Config.PAGE_ADDRESS + "/vmall/mall.html?UserToken=" + Config.USER_TOKEN +
                        "&baseUrl=" + Config.IP_ADDRESS_CLOUD + "&StoreOid=" + mCrtCar.getStoreOid() +
                        "&CarType=" + mCrtCar.getCarType() + "&OId="+mCrtCar.getOId();
            }else{
                String noticeQuery ="";
                try {
                    JSONObject notice = new JSONObject(mNoticeParams);
                    // Each notice key is appended as &key=value, as is, in iteration order; a
                    // notice with OId 7, for example, adds &OId=7. The car's own fields are not
                    // added in this branch.
                    Iterator<?> it = notice.keys();
                    while(it.hasNext()) {
                        String key = (String) it.next();
                        String value = notice.get(key).toString();
                        noticeQuery = noticeQuery+ "&"+key+"="+value;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                url = Config.PAGE_ADDRESS + "/vmall/mall.html?UserToken=" + Config.USER_TOKEN +
                        "&baseUrl=" + Config.IP_ADDRESS_CLOUD + noticeQuery;
                // Cleared after one use, so later selections and onResume go back to the car-based
                // URL.
                mNoticeParams = "";
            }

            webview.loadUrl(url);
            return true;
        }
        return false;
    }

    @Override
    public void onPageLoaded(String url) {
        super.onPageLoaded(url);
    }

    @Override
    public void doExit() {

    }
}
