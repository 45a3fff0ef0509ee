/*
 * Lists the confirmed goods receipts for one month. getData cancels any running request, then asks
 * the back end for the receipts with IsConfirm=true. On success it refills mDataSource, which the
 * adapter reads directly, shows the empty-state panel when nothing came back, and calls
 * onFragmentRefresh to redraw the list and send the count to the host. Each row builds one line
 * per delivered item inside the reused row view, and a tap passes that receipt to the detail
 * screen.
 */
package com.obverix.rantplus.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obverix.rantplus.activities.DeliveryConfirmActivity;
import com.obverix.rantplus.activities.DeliveryConfirmDetailActivity;
import com.obverix.rantplus.activities.R;
import com.obverix.rantplus.base.BaseCommonAdapter;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.CfmDelivery;
import com.obverix.rantplus.models.Confirm;
import com.obverix.rantplus.utils.CommonUtil;
import com.obverix.rantplus.utils.GsonHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * 已确认单据: the month's confirmed goods receipts, each with its delivered goods and who and when
 * confirmed it. A row opens the receipt's detail page, without the confirm button (type 2).
 * It loads when the host shows its page (DeliveryConfirmActivity calls getData).
 */
public class ConfirmedFragment extends BaseFragment {

    /**
     * Created once and never replaced: the adapter holds this same list, so assigning a new object
     * would leave the adapter drawing the old one.
     */
    private ArrayList<Confirm> mDataSource = new ArrayList<Confirm>();
    private ReceiptsAdapter mAdapter;
    /**
     * The empty-state panel: hidden at the start of each load, and shown only when a load returns
     * no rows.
     */
    private View mPanelRoot;
    /**
     * The load in progress, kept so that a new load or onStop can cancel it.
     */
    private MyFragmentAsyncTask mGetDataTask;

    @Override
    protected void onFragmentChildInit(Bundle savedInstanceState) {
        super.onFragmentChildInit(savedInstanceState);
        mPanelRoot = findViewById(R.id.panel_alert);
        mAdapter = new ReceiptsAdapter();
        // The adapter gets this list itself, so each redraw counts whatever mDataSource holds at
        // that moment.
        mAdapter.setDataSource(mDataSource);
        ListView list = (ListView) findViewById(R.id.list_main);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DeliveryConfirmDetailActivity.class);
                // The position indexes mDataSource directly, because the list has no header rows.
                intent.putExtra("data", mDataSource.get(position));
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onFragmentRefresh() {
        super.onFragmentRefresh();
        // The host must be DeliveryConfirmActivity; under any other host this cast throws.
        mAdapter.notifyDataSetChanged();
        ((DeliveryConfirmActivity) getActivity()).setTotal(String.valueOf(mDataSource.size()));
    }

    @Override
    public void onStop() {
        super.onStop();
        // A load still in flight is cancelled when the page stops.
        cancelTask(mGetDataTask);
    }

    @Override
    public void getData(String date) {
        // Hidden first, so an earlier empty result does not show while the new month loads.
        mPanelRoot.setVisibility(View.GONE);
        // An earlier load, possibly for another month, is cancelled so its reply cannot overwrite
        // this one.
        cancelTask(mGetDataTask);
        String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/Restaurant/GetGoodsReceiptsData");
        // date is the first day of the period, as BaseFragment.getData passes it; the token is
        // sent as the login stored it.
        String queryString = "UserToken=" + Config.USER_TOKEN + "&IsConfirm=true&sMonth=" + date;
        mGetDataTask = new MyFragmentAsyncTask(1, queryString, 1) {
            @SuppressWarnings("unchecked")
            @Override
            protected void onSuccess(Map<?, ?> map) {
                // Clearing and then calling addAll keeps the same list object that the adapter
                // holds.
                mDataSource.clear();
                // The TypeToken gives Gson the full generic type ArrayList<Confirm>, which type
                // erasure would otherwise lose.
                mDataSource.addAll((Collection<? extends Confirm>) GsonHelper.getInstance().getGson()
                        .fromJson(map.get("data").toString(), new TypeToken<ArrayList<Confirm>>() {
                        }.getType()));
                if (mDataSource.isEmpty()) {
                    mPanelRoot.setVisibility(View.VISIBLE);
                }
                // Runs even when the list is empty, so the host's count then shows 0.
                onFragmentRefresh();
            }
        };
        mGetDataTask.execute(url);
    }

    private class ReceiptsAdapter extends BaseCommonAdapter {
        @Override
        protected View getItemView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so a row is inflated only when none is passed in.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.list_confirmed_child, null);
            }
            Confirm receipt = mDataSource.get(position);
            ((TextView) convertView.findViewById(R.id.txt_confirm_date)).setText(receipt.getDeliveryDate());
            ((TextView) convertView.findViewById(R.id.txt_confirm_sender)).setText(receipt.getDriverName());
            ((TextView) convertView.findViewById(R.id.txt_confirmed_date)).setText(receipt.getConfirmDate());
            // ConfirmType 2: confirmed by the system when the time ran out; else by the restaurant
            ((TextView) convertView.findViewById(R.id.txt_status)).setText("2".equals(receipt.getConfirmType())
                    ? CommonUtil.ConfirmStatus.AutoConfirm.getText() : CommonUtil.ConfirmStatus.RestConfirm.getText());
            // the delivered goods, one line each, in UnconfirmFragment's line layout
            LinearLayout panel = (LinearLayout) convertView.findViewById(R.id.panel_send);
            // A reused row still holds the previous receipt's lines, so they are removed before
            // the new ones are added.
            panel.removeAllViews();
            for (CfmDelivery item : receipt.getDeliveyDetail()) {
                // Inflated against panel without attaching it, so the line takes the panel's
                // layout params; addView attaches it below.
                View line = mLayoutInflater.inflate(R.layout.list_confirm_child_item, panel, false);
                TextView name = (TextView) line.findViewById(R.id.txt_confirm_itemname);
                name.setText(item.getProductName());
                // The unit follows the name as a gray label, for example "(kg)" after the product
                // name.
                name.append(getUnitName(item.getWorkUnit()));
                ((TextView) line.findViewById(R.id.txt_confirm_itemnum)).setText(item.getDeliveryQty());
                panel.addView(line);
            }
            return convertView;
        }
    }
}
