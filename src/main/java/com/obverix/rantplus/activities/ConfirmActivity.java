/*
 * Shows the goods receipts the server reports as not yet confirmed, each with its delivery and
 * recovery groups, plus a panel of current stock. onPrepareData cancels and restarts the receipts
 * fetch, then starts the stock fetch, so the two requests run side by side and fill separate
 * lists. Receipts are parsed into mDataSource, which the adapter shares, and the list is
 * refreshed. Each row's button sends a confirmation for that receipt and, on success, asks the
 * adapter to delete the row. The activity listens for item count changes to toggle an empty-list
 * hint, and onStop cancels all three network tasks.
 */
package com.obverix.rantplus.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltavo.base.ADAniViewHolder;
import com.zaltavo.base.ADBaseActivity;
import com.zaltavo.base.ADBaseAniAdapter;
import com.zaltavo.utils.ADDebugger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obverix.rantplus.R;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.commonutils.AlertUtil;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.CfmDelivery;
import com.obverix.rantplus.models.CfmRecycle;
import com.obverix.rantplus.models.Confirm;
import com.obverix.rantplus.models.Stock;
import com.obverix.rantplus.utils.GsonHelper;
import com.obverix.rantplus.widgets.AniIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * class: ConfirmActivity
 * summary: 客户确认单据界面
 * detail: 客户确认单据界面
 * </pre>
 */
public class ConfirmActivity extends BaseActivity implements ADBaseAniAdapter.onItemChangedListener{

/**数据源列表*/
    private ArrayList<Confirm> mDataSource = new ArrayList<Confirm>();
	
	/**
	 * Stock rows from the stock query, refilled by getStock and turned into views by setupStock.
	 */
	private ArrayList<Stock> mStockSource = new ArrayList<Stock>();
	
	private ListView mReceiptList;//要确认的单据列表
	
	/**
	 * The two tabs only move mIndicator; neither one triggers a new fetch.
	 */
	private RadioButton mRbtnConfirm,mRbtnUnConfirm;
	private ReceiptesAdapter mAdapter;
	
	private AniIndicator mIndicator;
	
	private LinearLayout mStockList;
	
	/**
	 * Kept so that onPrepareData can cancel an earlier fetch before issuing a new one, and so
	 * onStop can cancel it.
	 */
	private ADBaseActivity.MyAsyncTask mGetDataTask;
	
	/**
	 * Also checked by uploadData, so a second confirmation is refused while one is still running.
	 */
	private ADBaseActivity.MyAsyncTask mUploadDataTask;

	/**
	 * Cancelled and replaced on each getStock call, and cancelled in onStop.
	 */
	private ADBaseActivity.MyAsyncTask mStockTask;
	
	/**
	 * Hint panel that is made visible when there are no receipts to show.
	 */
	private View mPanelRoot;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mBtnLeft.setVisibility(View.VISIBLE);
		mTxtTitleContent.setText(getADString(R.string.content_receive));
		mReceiptList = (ListView) findViewById(R.id.list_main);
		
		mPanelRoot = findViewById(R.id.panel_alert);
		mRbtnConfirm = (RadioButton) findViewById(R.id.rbtn_confirmed);
		mRbtnConfirm.setOnCheckedChangeListener(onCheckedChangeListener);
		mRbtnUnConfirm = (RadioButton) findViewById(R.id.rbtn_unconfirmed);
		mRbtnUnConfirm.setOnCheckedChangeListener(onCheckedChangeListener);
		
		mStockList = (LinearLayout) findViewById(R.id.panel_stocklist);
		// Clears the stock panel once at creation; setupStock only appends to it.
		mStockList.removeAllViews();
		
		mIndicator = (AniIndicator) findViewById(R.id.indicator);
		// Two indicator positions matching the two radio buttons: 0 for unconfirmed and 1 for
		// confirmed.
		mIndicator.setSpaceCount(2);
		mIndicator.setIndicatorColor(getResources().getColor(R.color.app_color_orange));
		mIndicator.setIndicatorBackgroundColor(getResources().getColor(R.color.app_color_gray));
		
		mAdapter = new ReceiptesAdapter();
		mAdapter.setOnItemChangedListener(this);
		// The adapter holds this same list instance, so clearing and refilling mDataSource and
		// then calling refresh updates the rows without setting the source again.
		mAdapter.setDataSource(mDataSource);
		mAdapter.setAniDuration(300);
		mReceiptList.setAdapter(mAdapter);
	}
    
	@Override
	public void onPrepareData() {
		
		// Cancelling first keeps two overlapping responses from both clearing and refilling
		// mDataSource.
		cancelTask(mGetDataTask);
		
		String path = "/api/Restaurant/GetGoodsReceipts";
		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,path);
		// Only unconfirmed receipts are requested, which is why a confirmed row is removed locally
		// instead of being refetched.
		String data = "UserToken="+Config.USER_TOKEN+
				"&IsConfirm=false";
		
		mGetDataTask = new ADBaseActivity.MyAsyncTask(1,data,1) {

			@Override
			protected void onSuccess(Map<?, ?> map) {
				// The list is replaced rather than appended to, and mergeData runs on every
				// receipt before the refresh, because getItemView reads getmDlyMap and
				// getRecoveryDetail from these objects.
				mDataSource.clear();
				mDataSource.addAll(new Gson().fromJson(map.get("data").toString(),new TypeToken<ArrayList<Confirm>>(){}.getType()));
				for(Confirm cfm:mDataSource){
					cfm.mergeData();
				}
				
				// An empty result shows the hint; a non-empty result leaves the hint as it was.
				if(mDataSource.size() == 0){
					showHint();
				}
				
				onRefresh();
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				super.onFailure(map);
			}

			@Override
			protected void onTimeoutError() {
				AlertUtil.TostTimeOut(ConfirmActivity.this);
			}
		};
		mGetDataTask.execute(url);
		
		// The stock request starts right after the receipts request without waiting for it, and
		// each result updates only its own list.
		getStock();
		
	}
	

	private void setupStock() {
		// A single params instance is built once and passed to every addView: it fills the width,
		// takes its height from a dimension resource, and has 5 px side margins.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,this.getADDimen(R.dimen.activity_app_size4x));
		params.leftMargin = 5;
		params.rightMargin = 5;
		for(Stock item:mStockSource){
			// Rows are appended without clearing the panel first.
			LinearLayout ll = (LinearLayout) mLayoutInflater.inflate(R.layout.list_confirm_child_item1, null);
			TextView itemname = (TextView) ll.findViewById(R.id.txt_confirm_itemname);
			TextView itemnum = (TextView) ll.findViewById(R.id.txt_confirm_itemnum);
			itemname.setText(item.getProductName());
			itemnum.setText(item.getStockQty());
			mStockList.addView(ll,params);
		}
		onRefresh();
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
		mAdapter.refresh();
	}

	@Override
	protected void onStop() {
		super.onStop();
		cancelTask(mUploadDataTask);
		cancelTask(mGetDataTask);
		cancelTask(mStockTask);
	}
	
	private void uploadData(final Confirm receipt,final View cellView,final int position){
		// Only one confirmation may run at a time: a tap made while the upload is RUNNING shows a
		// toast and is dropped, not queued.
		if(mUploadDataTask != null && mUploadDataTask.getStatus() == AsyncTask.Status.RUNNING){
			ADToastS("您有单据正在确认，请稍后...");
		}else{
			
			String path = "/api/Restaurant/PutGoodsReceipt?";
			String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,path);
			// The token goes in the query string, while the receipt's id and delivery number go in
			// the JSON body.
			url += "UserToken="+Config.USER_TOKEN;
			
			ConfirmModel cfm = new ConfirmModel();
			cfm.setOId(receipt.getOId());
			cfm.setDeliveryNumber(receipt.getDeliveryNumber());
			// Confirm is always sent as true; this screen has no path that sends false.
			cfm.setConfirm(true);
			
			// Gson uses the ConfirmModel field names as JSON keys, so the body looks like
			// {"OId":…,"DeliveryNumber":…,"Confirm":true}.
			mUploadDataTask = new  ADBaseActivity.MyAsyncTask(3,new Gson().toJson(cfm),1) {

				@Override
				protected void onSuccess(Map<?, ?> map) {
					ADToastS("操作成功!");
					// Removes the row by the view and position that were captured when that row
					// was bound.
					mAdapter.deleteCell(cellView,position);
				}

				@Override
				protected void onFailure(Map<?, ?> map) {
					super.onFailure(map);
				}

				@Override
				protected void onTimeoutError() {
					AlertUtil.TostTimeOut(ConfirmActivity.this);
				}
			};
			mUploadDataTask.execute(url);
		}
	}
	
	public void getStock() {
		cancelTask(mStockTask);
		
		String path = "/api/Restaurant/GetRestaurantStockQuery";
		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,path);
		String data = "UserToken="+Config.USER_TOKEN;
		
		mStockTask = new ADBaseActivity.MyAsyncTask(1,data,1) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				// Stock parsing uses the GsonHelper instance and is wrapped in a try, so malformed
				// data produces a JSON-error toast instead of an exception.
				try {
					mStockSource.clear();
					mStockSource.addAll(GsonHelper.getInstance().getGson().fromJson(map.get("data").toString(),new  TypeToken<ArrayList<Stock>>(){}.getType()));
					setupStock();
				} catch (Exception e) {
					AlertUtil.TostJsonErr(ConfirmActivity.this);
				}
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				super.onFailure(map);
			}

			@Override
			protected void onTimeoutError() {
				AlertUtil.TostTimeOut(ConfirmActivity.this);
			}
		};
		mStockTask.execute(url);
	}
	
	@SuppressWarnings("unused")
	private class ConfirmModel{
		private String OId;
		private String DeliveryNumber;
		private boolean Confirm;
		public String getOId() {
			return OId;
		}
		public void setOId(String oId) {
			OId = oId;
		}
		public String getDeliveryNumber() {
			return DeliveryNumber;
		}
		public void setDeliveryNumber(String deliveryNumber) {
			DeliveryNumber = deliveryNumber;
		}
		public boolean isConfirm() {
			return Confirm;
		}
		public void setConfirm(boolean confirm) {
			Confirm = confirm;
		}
	}
	
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only the button that becomes checked moves the indicator; the one being unchecked is
			// ignored.
			if(isChecked){
				switch (buttonView.getId()) {
				case R.id.rbtn_unconfirmed:
					mIndicator.setStateChange(0);
					break;
				case R.id.rbtn_confirmed:
					mIndicator.setStateChange(1);
					break;
				}
			}
		}
	};
	
	class ReceiptesAdapter extends ADBaseAniAdapter{
		
		@Override
		protected void refresh() {
			super.refresh();
		}

		@Override
		protected View inflateViews(View convertView, ViewGroup arg1) {
			// Each call inflates a new row and stores its ViewHolder in the tag, where getItemView
			// reads it back.
			View view = mLayoutInflater.inflate(R.layout.list_confirm_child, null);
			ViewHolder vh = new ViewHolder();
			vh.date = (TextView) view.findViewById(R.id.txt_confirm_date);
			vh.sender = (TextView) view.findViewById(R.id.txt_confirm_sender);
			vh.btnConfirm = (Button) view.findViewById(R.id.btn_confirm_sure);
			vh.txtSendTag = (TextView) view.findViewById(R.id.txt_send_tag);
			vh.txtRecycleTag = (TextView) view.findViewById(R.id.txt_recycle_tag);
			
			vh.mPanelSend = (LinearLayout) view.findViewById(R.id.panel_send);
			vh.mPanelRecycle = (LinearLayout) view.findViewById(R.id.panel_recycle);
			view.setTag(vh);
			return view;
		}
		
		@Override
		public View getItemView(int position, View convertView, ViewGroup arg2) {

			// These values are made final so the click listener can capture them; the listener is
			// set again on every bind, so a reused row confirms the receipt it currently shows.
			final Confirm receipt = (Confirm)getItem(position);
			final View cellView = convertView;
			final int cellPosition = position;
			ViewHolder mHolder = (ViewHolder) convertView.getTag();
			
			mHolder.date.setText(receipt.getDeliveryDate());
			mHolder.sender.setText(receipt.getDriverName());
			mHolder.btnConfirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					uploadData(receipt,cellView,cellPosition);
				}
			});
			
			HashMap<String, ArrayList<CfmDelivery>> source = receipt.getmDlyMap();
			// A recycled row may show another receipt's groups: all are hidden, then the used ones shown.
			for(int i = 0;i < mHolder.mPanelSend.getChildCount();i++){
				mHolder.mPanelSend.getChildAt(i).setVisibility(View.GONE);
			}
			// Each map entry fills the child of mPanelSend at the same index. When there are more
			// entries than children, the extra entries are skipped but pos still advances. For
			// example, 3 entries and 2 children show only the first two. HashMap iteration order
			// decides which entry lands in which child.
			if(!source.isEmpty()){
				mHolder.txtSendTag.setVisibility(View.VISIBLE);
				int pos = 0;
				for(Map.Entry<String, ArrayList<CfmDelivery>> entry:source.entrySet()){
					if(mHolder.mPanelSend.getChildAt(pos) != null){
						LinearLayout senditem = (LinearLayout) mHolder.mPanelSend.getChildAt(pos);
						if(senditem.getVisibility() == View.GONE){
							senditem.setVisibility(View.VISIBLE);
						}
						TextView txtname = (TextView) senditem.findViewById(R.id.txt_confirm_sendname);
						txtname.setText(entry.getKey());
						LinearLayout panelitems = (LinearLayout)senditem.findViewById(R.id.item_confirm_sendlist);
						// Item rows left from an earlier bind are removed before this group's
						// deliveries are appended.
						panelitems.removeAllViews();
						for(CfmDelivery it:entry.getValue()){
							LinearLayout ll = (LinearLayout) mLayoutInflater.inflate(R.layout.list_confirm_child_item, null);
							TextView type = (TextView) ll.findViewById(R.id.txt_confirm_itemname);
							TextView num = (TextView) ll.findViewById(R.id.txt_confirm_itemnum);
							type.setText(getDlyType(it.getDeliveryType()));
							num.setText(it.getDeliveryQty());
							panelitems.addView(ll);
						}
					}
					pos++;
				}
				
			}else{
				mHolder.txtSendTag.setVisibility(View.GONE);
			}
			
			// Recovery rows are handled the same way as delivery groups: item i goes into child i,
			// and items beyond the existing children are not shown.
			for(int i = 0;i < mHolder.mPanelRecycle.getChildCount();i++){
				mHolder.mPanelRecycle.getChildAt(i).setVisibility(View.GONE);
			}
			if(!receipt.getRecoveryDetail().isEmpty()){
				mHolder.txtRecycleTag.setVisibility(View.VISIBLE);
				ArrayList<CfmRecycle> rclSource = receipt.getRecoveryDetail();
				for(int i = 0;i < rclSource.size();i++){
					CfmRecycle recycle = rclSource.get(i);
					if(mHolder.mPanelRecycle.getChildAt(i) != null){
						LinearLayout senditem = (LinearLayout) mHolder.mPanelRecycle.getChildAt(i);
						if(senditem.getVisibility() == View.GONE){
							senditem.setVisibility(View.VISIBLE);
						}
						TextView txtname = (TextView) senditem.findViewById(R.id.txt_confirm_returntype);
						txtname.setText(recycle.getProductName());
						TextView txtrclquantity = (TextView)senditem.findViewById(R.id.txt_confirm_returnnum);
						txtrclquantity.setText(recycle.getRecoveryQty());
					}
				}
				
			}else{
				mHolder.txtRecycleTag.setVisibility(View.GONE);
			}
			
			return convertView;
		}

	}
	
	
	/**
	 * Maps a delivery type code to its label: "0", "1" and "2" each have a label and any other
	 * code gives 未定义. A null code throws, because equals is called on it.
	 */
	public String getDlyType(String typecode){
		return typecode.equals("0") ? "日常":typecode.equals("1") ? "加单":typecode.equals("2") ? "换货":"未定义";
	}
	
	public void showHint(){
		mPanelRoot.setVisibility(View.VISIBLE);
	}
	
	public void hideHint(){
		mPanelRoot.setVisibility(View.GONE);
	}

	@Override
	public void onItemChanged(int size) {
		ADDebugger.LogDeb("onitemChanged");
		if(size == 0){
			showHint();
		}else{
			hideHint();
		}
	}
	
	/**
	 * Holds the row's views, looked up once in inflateViews and reused on every bind.
	 */
	class ViewHolder extends ADAniViewHolder{
		TextView date,sender,order,txtSendTag,txtRecycleTag;
		Button btnConfirm;
		LinearLayout mPanelSend,mPanelRecycle;
	}
}
