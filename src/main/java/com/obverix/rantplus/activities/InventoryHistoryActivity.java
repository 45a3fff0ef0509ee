/*
 * Shows a list of stock-check history records (tmpReceipt), each with a date and a nested list of
 * item names and quantities. The activity gives its source list to InventoryAdapter. onRefresh
 * re-renders the list from that same list.
 */
package com.obverix.rantplus.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.base.BaseCommonAdapter;
import com.obverix.rantplus.models.tmpItem;
import com.obverix.rantplus.models.tmpReceipt;

import java.util.ArrayList;

public class InventoryHistoryActivity extends BaseActivity {
    private ListView mListMain;
    private InventoryAdapter adapter;
    /**
     * The adapter receives this exact list reference, so any change must happen in place and then
     * be followed by adapter.refresh().
     */
    private ArrayList<tmpReceipt> source = new ArrayList<tmpReceipt>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBtnLeft.setVisibility(View.VISIBLE);
        mTxtTitleContent.setText("盘点记录");
        mListMain = (ListView) findViewById(R.id.list_main);
        adapter = new InventoryAdapter();
        adapter.setDataSource(source);
        mListMain.setAdapter(adapter);
        
    }
    
    @Override
    protected void onPrepareData() {
        super.onPrepareData();
    }
    
    @Override
    protected void onRefresh() {
        super.onRefresh();
        // After the base refresh, the adapter is rebuilt from source.
        adapter.refresh();
    }
    
    class InventoryAdapter extends BaseCommonAdapter {
        @Override
        protected void refresh() {
            super.refresh();
        }
        
        @Override
        public View getItemView(int position, View convertView,
                ViewGroup parent) {
            ViewHolder mHolder;
            // A new row is inflated only when there is no view to recycle. Otherwise the holder is
            // taken from its tag.
            if(convertView == null) {
                mHolder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.list_inventoryhis_child, null);
                mHolder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
                mHolder.sendInfoPanel = (LinearLayout) convertView.findViewById(R.id.panel_items);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            
            tmpReceipt receipt = (tmpReceipt) getItem(position);
            mHolder.txtDate.setText(receipt.getSendDate());
            // Item lines from an earlier binding are removed before this receipt's items are
            // added.
            mHolder.sendInfoPanel.removeAllViews();
            
            ArrayList<tmpItem> items = receipt.getSendInfo();
            for(tmpItem it : items) {
                LinearLayout ll = (LinearLayout) mLayoutInflater
                        .inflate(R.layout.linear_inventory_item_child, null);
                TextView type = (TextView) ll.findViewById(R.id.item_name);
                TextView units = (TextView) ll.findViewById(R.id.item_quantity);
                type.setText(it.getItemName());
                units.setText(it.getItemUnitQuantity());
                // The child layout params come from LinearParams, which is not declared in this
                // file, so every item line uses the same size.
                mHolder.sendInfoPanel.addView(ll, LinearParams);
            }
            
            return convertView;
        }

    }
    
    class ViewHolder {
        TextView txtDate;
        LinearLayout sendInfoPanel;
    }
}
