/*
 * Lists stock-check sheets in two tabs, unconfirmed and confirmed, switched by two radio buttons
 * and tracked by a two-slot indicator. Each switch reloads the shared mInventorySource from
 * GetCheckStock, filtered by IsConfirm, sorts it and refreshes the adapter. Each row lists the
 * sheet's product lines. Unconfirmed rows have a confirm button that sends the sheet's OId to
 * PutCheckStock. On success the row is removed and a dialog offers to close the screen. Both
 * requests are cancelled in onStop.
 */
package com.obverix.rantplus.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaltavo.base.ADAniViewHolder;
import com.zaltavo.base.ADBaseAniAdapter;
import com.zaltavo.widgets.ADCustomDialog;
import com.google.gson.reflect.TypeToken;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.commonutils.AlertUtil;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.Inventory;
import com.obverix.rantplus.models.InventoryDetail;
import com.obverix.rantplus.utils.GsonHelper;
import com.obverix.rantplus.widgets.AniIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * 功能:盘点单
 */
public class InventoryActivity extends BaseActivity {

    /**
     * The adapter is given this same list, so loads clear and fill it in place. Assigning a new
     * list here would cut the adapter off from later data.
     */
    private ArrayList<Inventory> mInventorySource = new ArrayList<Inventory>();

    private ListView mListView;
    private RadioButton mBtnConfirm;
    private RadioButton mBtnUnconfirm;
    private AniIndicator mIndicator;
    private InventroyAdapter mAdapter;
    /**
     * This is assigned after setChecked(true) has started the first load. getItemView relies on it
     * being set before any row is drawn.
     */
    private LinearLayout.LayoutParams mChildParams;

    private MyAsyncTask mLoadingTask;
    private MyAsyncTask mUploadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBtnLeft.setVisibility(View.VISIBLE);
        mTxtTitleContent.setText(getADString(R.string.content_inventory));

        mBtnConfirm = (RadioButton) findViewById(R.id.rbtn_confirmed);
        mBtnConfirm.setOnCheckedChangeListener(mChangeListener);
        mBtnUnconfirm = (RadioButton) findViewById(R.id.rbtn_unconfirmed);
        mBtnUnconfirm.setOnCheckedChangeListener(mChangeListener);

        mIndicator = (AniIndicator) findViewById(R.id.indicator);
        // Slot 0 marks the unconfirmed tab and slot 1 the confirmed tab, matching setStateChange
        // in the listener.
        mIndicator.setSpaceCount(2);
        mIndicator.setIndicatorColor(getResources().getColor(R.color.app_color_orange));
        mIndicator.setIndicatorBackgroundColor(getResources().getColor(R.color.app_color_gray));

        mListView = (ListView) findViewById(R.id.list_main);
        mAdapter = new InventroyAdapter();
        mAdapter.setDataSource(mInventorySource);
        mListView.setAdapter(mAdapter);

        // Checking this button fires mChangeListener, which starts the first load, because
        // onPrepareData and onRefresh are both empty.
        mBtnUnconfirm.setChecked(true);

        mChildParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        getADDimen(R.dimen.activity_app_size36));
    }

    @Override
    public void onPrepareData() {
        
    }

    @Override
    public void onRefresh() {
        
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The load and the upload are dropped once the screen stops. Nothing in this class reloads
        // when the user comes back.
        cancelTask(mLoadingTask);
        cancelTask(mUploadTask);
    }

    /**选择事件*/
    private CompoundButton.OnCheckedChangeListener mChangeListener
            = new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The listener is also called for the button that becomes unchecked. This guard makes
            // sure each switch loads only once.
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.rbtn_unconfirmed:
                        getLoadingData(false);
                        mIndicator.setStateChange(0);
                        break;
                    case R.id.rbtn_confirmed:
                        getLoadingData(true);
                        mIndicator.setStateChange(1);
                        break;
                    default :
                        break;
                }
            }
        }
    };

    /**加载盘点单数据*/
    private void getLoadingData(boolean isconfirm) {

        // Cancelling the previous load means a quick tab switch cannot let an older answer
        // overwrite the newer tab.
        cancelTask(mLoadingTask);

        //设置访问API的地址
        String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/Restaurant/GetCheckStock");

        //设置查询的参数
        String queryString = "UserToken=" + Config.USER_TOKEN
                + "&IsConfirm=" + isconfirm;

        //进行http请求异步操作
        mLoadingTask = new MyAsyncTask(1, queryString,
                                       1) {

            @Override
            protected void onSuccess(Map<?, ?> map) {
                try {
                    // The list is cleared before the parse runs. If parsing throws, the list is
                    // left empty but refresh is not called, and only the JSON error toast appears.
                    mInventorySource.clear();
                    mInventorySource.addAll(GsonHelper.getInstance().getGson().fromJson(map.get("data")
                            .toString(), new TypeToken<ArrayList<Inventory>>() {
                    }.getType()));

                    //若数据为空
                    if (mInventorySource.isEmpty()) {
                        ADToastS(getString(R.string.no_msg));
                    } else {
                        // An Inventory instance is passed as the Comparator, so the ordering is
                        // defined inside Inventory.
                        Collections.sort(mInventorySource, new Inventory());
                    }

                    mAdapter.refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                    AlertUtil.TostJsonErr(InventoryActivity.this);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                super.onFailure(map);
            }

            @Override
            protected void onTimeoutError() {
                AlertUtil.TostTimeOut(InventoryActivity.this);
            }
        };

        //执行异步操作
        mLoadingTask.execute(url);
    }

    /**数据上传*/
    private void uploadData(Inventory inventory, final View view, final int position) {

        cancelTask(mUploadTask);

        //设置访问API的地址
        String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/Restaurant/PutCheckStock");

        //设置查询的参数
        String queryString = "UserToken=" + Config.USER_TOKEN +
                             "&CheckOid=" + inventory.getOId();

        //进行http请求异步操作
        mUploadTask = new MyAsyncTask(1, queryString,
                1) {

            @Override
            protected void onSuccess(Map<?, ?> map) {
                // The positive button "确定并返回" closes the activity. The empty second label and null
                // action leave no second button action.
                createCustomDialog(getADString(R.string.msg_operat_success),
                        "确定并返回",
                        new ADCustomDialog.onPositiveAction() {

                            @Override
                            public void onADDlgPositiveClick() {
                                finish();
                            }
                        }, "", null);

                // The row is removed right after the dialog is shown, whether or not the user taps
                // the button.
                mAdapter.deleteCell(view, position);
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                super.onFailure(map);
            }

            @Override
            protected void onTimeoutError() {
                AlertUtil.TostTimeOut(InventoryActivity.this);
            }
        };

        //执行异步操作
        mUploadTask.execute(url);
    }

    /**盘点单列表*/
    private class InventroyAdapter extends ADBaseAniAdapter {

        @Override
        protected void refresh() {
            super.refresh();
        }

        @Override
        protected View getItemView(final int position, final View convertView, final ViewGroup parent) {
            final Inventory inventory = mInventorySource.get(position);
            // The holder always comes from inflateViews, which tags every view it creates, so the
            // cast assumes convertView was made there.
            ViewHolder mHolder = (ViewHolder) convertView.getTag();

            mHolder.mTxtNo.setText(String.valueOf(inventory.getCheckNumber()));
            mHolder.mTxtDate.setText(inventory.getLastDate());

            mHolder.mPanel = (LinearLayout) convertView.findViewById(R.id.panel_send);
            // A recycled view still holds the previous sheet's lines, so they are cleared before
            // this sheet's details are added.
            mHolder.mPanel.removeAllViews();

            LinearLayout panel;
            TextView txtName, txtBookNum, txtActNum, txtDiffNum;
            for (InventoryDetail detail : inventory.getProductDetail()) {
                panel = (LinearLayout) mLayoutInflater.inflate(
                        R.layout.linear_inventory_item, null);
                txtName = (TextView) panel.findViewById(R.id.txt_itemtype);
                txtBookNum = (TextView) panel.findViewById(R.id.txt_plannum);
                txtActNum = (TextView) panel.findViewById(R.id.txt_actnum);
                txtDiffNum = (TextView) panel.findViewById(R.id.txt_diffnum);

                txtName.setText(detail.getProductName());
                // The unit name from getUnitName is added after the product name in the same
                // TextView.
                txtName.append(getUnitName(detail.getProductUnit()));
                txtBookNum.setText(detail.getBookQty());
                txtActNum.setText(detail.getCheckQty());
                txtDiffNum.setText(detail.getDiffQty());

                mHolder.mPanel.addView(panel, mChildParams);
            }

            mHolder.mBtnConfirm = (Button) convertView.findViewById(R.id.btn_confirm);

            // Confirmed sheets hide the button. The listener is still set on every bind, so a
            // reused row always confirms its current sheet.
            if (inventory.isIsConfirm())
                mHolder.mBtnConfirm.setVisibility(View.GONE);
            else
                mHolder.mBtnConfirm.setVisibility(View.VISIBLE);

            mHolder.mBtnConfirm.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The upload receives the view and position from the time of binding,
                            // and deleteCell uses them later.
                            uploadData(inventory, convertView, position);
                        }
                    });

            return convertView;
        }

        @Override
        protected View inflateViews(View view, ViewGroup parent) {
            // Each new row is inflated once, and its views are cached in a ViewHolder stored as
            // the tag.
            View convertView = mLayoutInflater.inflate(R.layout.list_inventoryed_child, null);
            ViewHolder vh = new ViewHolder();

            vh.mTxtNo = (TextView) convertView.findViewById(R.id.list_txt_no);
            vh.mTxtDate = (TextView) convertView.findViewById(R.id.txt_receipt_date);
            vh.mPanel = (LinearLayout) convertView.findViewById(R.id.panel_send);
            vh.mBtnConfirm = (Button) convertView.findViewById(R.id.btn_confirm);


            convertView.setTag(vh);
            return convertView;
        }
    }

    /**
     * Extends ADAniViewHolder, presumably so ADBaseAniAdapter's row animations can work with it.
     */
    private class ViewHolder extends ADAniViewHolder {
        private TextView mTxtNo;
        private TextView mTxtDate;
        private LinearLayout mPanel;
        private Button mBtnConfirm;
    }
}
