/*
 * Shows one receiving-tracking record. onCreate looks up seven text views, fills a
 * tmpReceivedDetail with fixed sample values and copies each field into its view, so nothing is
 * loaded from a server.
 */
package com.obverix.rantplus.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obverix.rantplus.R;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.models.tmpReceivedDetail;

public class ReceivedDetailActivity extends BaseActivity {
    private ListView listView;
    private tmpReceivedDetail data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBtnLeft.setVisibility(View.VISIBLE);
        mTxtTitleContent.setText("收货跟踪");

        TextView name = (TextView) findViewById(R.id.txt_receiveddetail_name);
        TextView senddate = (TextView) findViewById(R.id.txt_receiveddetail_senddate);
        TextView type = (TextView) findViewById(R.id.txt_receiveddetail_type);
        TextView tosend = (TextView) findViewById(R.id.txt_receiveddetail_tosend);
        TextView loading = (TextView) findViewById(R.id.txt_receiveddetail_loading);
        TextView sending = (TextView) findViewById(R.id.txt_receiveddetail_sending);
        TextView state = (TextView) findViewById(R.id.txt_receiveddetail_state);

        // Every value here, including the quantities, is a constant string set in code; the screen
        // shows the same record each time it opens.
        data = new tmpReceivedDetail();
        data.setName("加高小箱");
        data.setSendDate("2015-03-05");
        data.setType("换货补货");
        data.setTosend("20");
        data.setLoading("20");
        data.setSending("20");
        data.setState("已送货");

        name.setText(data.getName());
        senddate.setText(data.getSendDate());
        type.setText(data.getType());
        tosend.setText(data.getTosend());
        loading.setText(data.getLoading());
        sending.setText(data.getSending());
        state.setText(data.getState());
    }

    /**
     * Adds nothing beyond the base class's data preparation.
     */
    @Override
    protected void onPrepareData() {
        super.onPrepareData();
    }
}
