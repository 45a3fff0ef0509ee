/*
 * Shows a list of exchange records fetched from the server, filtered by confirmation status
 * through four radio buttons. Checking a button calls getRecordsData with a confirmKind code and
 * moves the AniIndicator to the matching slot. The request runs in an async task; its success
 * callback parses the "data" JSON into records, refills the list behind the adapter, sorts it and
 * refreshes the view. Only the latest request is kept: each new query cancels the previous one,
 * and onStop cancels the current one.
 */
package com.obverix.rantplus.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obverix.rantplus.R;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.base.BaseCommonAdapter;
import com.obverix.rantplus.commonutils.AlertUtil;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.ReturnsRecord;
import com.obverix.rantplus.utils.CommonUtil;
import com.obverix.rantplus.widgets.AniIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class ExchangeTrackingActivity extends BaseActivity {

    private ListView mListView;

    /**
     * Handed to the adapter once in onCreate and never reassigned; the success callback clears and
     * refills this same list.
     */
    private ArrayList<ReturnsRecord> mReturnsSource = new ArrayList<ReturnsRecord>();

    private AniIndicator mIndicator;
    /**
     * Holds the in-flight request so cancelTask can stop it before a new query starts or when the
     * screen stops.
     */
    private MyAsyncTask mGetDataTask;

    private ExchangeTrackingAdapter mAdapter;

    private RadioButton mRbtnAll;
    private RadioButton mRbtnUnConfirm;
    private RadioButton mRbtnAgree;
    private RadioButton mRbtnDisagree;

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Uncheck events are ignored, so only a newly checked button sends a request.
            if (isChecked) {
                // Status codes sent are -1 all, 0 unconfirmed, 1 agreed and 2 disagreed, while
                // indicator slots follow button order: for example, unconfirmed sends "0" but
                // moves the indicator to slot 1.
                switch (buttonView.getId()) {
                    case R.id.rbtn_unconfirmed:
                        getRecordsData("0");//获取未确认列表
                        mIndicator.setStateChange(1);
                        break;
                    case R.id.rbtn_all:
                        getRecordsData("-1");//获取全部列表
                        mIndicator.setStateChange(0);
                        break;
                    case R.id.rbtn_agree:
                        getRecordsData("1");//获取已同意列表
                        mIndicator.setStateChange(2);
                        break;
                    case R.id.rbtn_disagree:
                        getRecordsData("2");//获取已拒绝列表
                        mIndicator.setStateChange(3);
                        break;
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBtnLeft.setVisibility(View.VISIBLE);
        mTxtTitleContent.setText("换货跟踪");
        mListView = (ListView) findViewById(R.id.list_main);

        mAdapter = new ExchangeTrackingAdapter();
        mAdapter.setDataSource(mReturnsSource);
        mListView.setAdapter(mAdapter);

        mRbtnAll = (RadioButton) findViewById(R.id.rbtn_all);
        mRbtnAll.setOnCheckedChangeListener(onCheckedChangeListener);

        mRbtnUnConfirm = (RadioButton) findViewById(R.id.rbtn_unconfirmed);
        mRbtnUnConfirm.setOnCheckedChangeListener(onCheckedChangeListener);

        mRbtnAgree = (RadioButton) findViewById(R.id.rbtn_agree);
        mRbtnAgree.setOnCheckedChangeListener(onCheckedChangeListener);

        mRbtnDisagree = (RadioButton) findViewById(R.id.rbtn_disagree);
        mRbtnDisagree.setOnCheckedChangeListener(onCheckedChangeListener);

        mIndicator = (AniIndicator) findViewById(R.id.indicator);
        mIndicator.setSpaceCount(4);
        mIndicator.setIndicatorColor(getResources().getColor(R.color.app_color_orange));
        mIndicator.setIndicatorBackgroundColor(getResources().getColor(R.color.app_color_gray));
        // If this changes the button's state, it fires the listener above, which starts a request
        // for "-1" while onCreate is still running.
        mRbtnAll.setChecked(true);

        checkFreeModePanel();
    }

    public void getRecordsData(String confirmkind) {
        // Only one query stays active, so switching filters quickly leaves the list filled only by
        // the latest selection.
        cancelTask(mGetDataTask);
        // Records are parsed into this list first, so mReturnsSource is only changed after the
        // JSON has converted without throwing.
        final ArrayList<ReturnsRecord> tempSource = new ArrayList<ReturnsRecord>();
        String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/Restaurant/GetExchangeBowlQuery");
        // For example, confirmkind "1" gives "UserToken=<token>&confirmKind=1".
        final String queryString = "UserToken=" + Config.USER_TOKEN + "&confirmKind=" + confirmkind;
        mGetDataTask = new MyAsyncTask(1, queryString, 1) {

            @Override
            protected void onSuccess(Map<?, ?> map) {
                tempSource.clear();
                // The "data" entry is turned back into text with toString and parsed again as a
                // list of ReturnsRecord.
                tempSource.addAll(new Gson().fromJson(map.get("data").toString(),
                        new TypeToken<ArrayList<ReturnsRecord>>() {
                        }.getType()));

                mReturnsSource.clear();
                mReturnsSource.addAll(tempSource);
                if (mReturnsSource.isEmpty()) {
                    ADToastS(getString(R.string.no_msg));
                } else {
                    // A ReturnsRecord instance is used as the comparator, so ReturnsRecord defines
                    // the display order.
                    Collections.sort(mReturnsSource, new ReturnsRecord());
                }
                mAdapter.refresh();
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                super.onFailure(map);
            }

            @Override
            protected void onTimeoutError() {
                AlertUtil.TostTimeOut(ExchangeTrackingActivity.this);
            }
        };
        mGetDataTask.execute(url);
        // This redraws the list with its current contents as soon as the request starts, before
        // any response arrives.
        mAdapter.refresh();
    }

    @Override
    protected void onPrepareData() {
        super.onPrepareData();
        // Asks for the full list, the same query the "all" button sends.
        getRecordsData("-1");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the pending request so its callbacks do not update the list after the screen has
        // stopped.
        cancelTask(mGetDataTask);
    }

    /**
     * Caches a row's views in its tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        TextView date;
        TextView status;
        LinearLayout item;
    }

    private class ExchangeTrackingAdapter extends BaseCommonAdapter {

        @Override
        protected void refresh() {
            super.refresh();
        }

        @Override
        protected View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // A new row is inflated and tagged with its holder; a recycled row gets its holder
            // back from the tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_exchangetracking_child, null);
                mViewHolder = new ViewHolder();
                mViewHolder.date = (TextView) convertView.findViewById(R.id.txt_exchangetracking_exchangedate);
                mViewHolder.status = (TextView) convertView.findViewById(R.id.txt_exchangetracking_status);
                mViewHolder.item = (LinearLayout) convertView.findViewById(R.id.item_exchangetracking);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            ReturnsRecord source = (ReturnsRecord) getItem(position);

            // The status string is parsed as an integer, so a non-numeric value throws here.
            // Values outside 0 to 2, including "-1" handled below, show the fixed error text.
            switch (Integer.valueOf(source.getExchangeStatus())) {
                case 0:
                    mViewHolder.status.setText(CommonUtil.ConfirmStatus.UnConfirm.getText());
                    mViewHolder.status.setTextColor(getResources().getColor(R.color.ad_color_red));
                    break;
                case 1:
                    mViewHolder.status.setText(CommonUtil.ConfirmStatus.Agree.getText());
                    mViewHolder.status.setTextColor(getResources().getColor(R.color.app_color_green));
                    break;
                case 2:
                    mViewHolder.status.setText(CommonUtil.ConfirmStatus.UnAgree.getText());
                    mViewHolder.status.setTextColor(getResources().getColor(R.color.app_color_light_blue));
                    break;

                default:
                    mViewHolder.status.setText("错误信息");
                    break;
            }
            mViewHolder.date.setText(source.getCommitDate());

            // These margins are in pixels and apply to the detail row added to the item container.
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mLayoutParams.leftMargin = 10;
            mLayoutParams.rightMargin = 10;
            mLayoutParams.topMargin = 5;
            mLayoutParams.bottomMargin = 5;
            // A recycled row still holds the detail view it was last given; clearing it first
            // keeps one detail row per item instead of adding another on each reuse.
            mViewHolder.item.removeAllViews();
            // The detail layout is inflated fresh for every bind, so visibility changes made below
            // never carry over to another record.
            LinearLayout ll = (LinearLayout) mLayoutInflater.inflate(R.layout.list_exchangetracking_child_item, null);
            TextView name = (TextView) ll.findViewById(R.id.txt_exchangetracking_name);
            TextView exchangeNum = (TextView) ll.findViewById(R.id.txt_exchangetracking_num);
            name.setText(source.getProductName());
            name.append(getUnitName(source.getProductUnit()));
            exchangeNum.setText(source.getApplicateQty());

            // Status "-1" hides the confirmed-quantity section; any other status shows the
            // approved quantity in it.
            if (source.getExchangeStatus().equals("-1")) {
                LinearLayout confirm = (LinearLayout) ll.findViewById(R.id.item_confirm);
                confirm.setVisibility(View.GONE);
            } else {
                TextView confirmNum = (TextView) ll.findViewById(R.id.txt_exchangetracking_confirm);
                confirmNum.setText(source.getApproveQty());
            }

            // Adds the new detail row with the margins set above.
            mViewHolder.item.addView(ll, mLayoutParams);

            return convertView;
        }

    }
}
