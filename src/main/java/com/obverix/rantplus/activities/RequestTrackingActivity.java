/*
 * Shows the user's tracked requests, filtered by confirmation kind. Four radio buttons each call
 * doLoadingData with a kind code ("-1" all, "0" unconfirmed, "1" agreed, "2" disagreed) and move
 * the AniIndicator to slot 0–3. Each load fetches JSON from GetAddBowlQuery using the user token
 * and parses it into RequestTracking objects. It then refills mRequestTrackingSource, which the
 * adapter holds by reference, sorts it and calls onRefresh to redraw the list. Only one load is
 * kept alive at a time, because each new load and onStop cancel the previous task.
 */
package com.obverix.rantplus.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaltavo.base.ADBaseActivity;
import com.google.gson.reflect.TypeToken;
import com.obverix.rantplus.R;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.base.BaseCommonAdapter;
import com.obverix.rantplus.commonutils.AlertUtil;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.RequestTracking;
import com.obverix.rantplus.utils.CommonUtil;
import com.obverix.rantplus.utils.GsonHelper;
import com.obverix.rantplus.widgets.AniIndicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class RequestTrackingActivity extends BaseActivity {

	private ListView mListView;
	/**
	 * The adapter receives this exact list object in onCreate, so loads change its contents in
	 * place; assigning a new list to this field would leave the adapter showing the old one.
	 */
	private ArrayList<RequestTracking> mRequestTrackingSource = new ArrayList<RequestTracking>();
	private RequestTrackingAdapter mAdapter;
	private RadioButton mRbtnAll;
	private RadioButton mRbtnUnConfirm;
	private RadioButton mRbtnAgree;
	private RadioButton mRbtnDisagree;
	private ADBaseActivity.MyAsyncTask mLoadingTask;
	private com.obverix.rantplus.widgets.AniIndicator mIndicator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mBtnLeft.setVisibility(View.VISIBLE);
		mTxtTitleContent.setText("下单跟踪");
		mListView = (ListView) findViewById(R.id.list_main);
		mAdapter = new RequestTrackingAdapter();
		mAdapter.setDataSource(mRequestTrackingSource);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(onItemClickListener);
		
		mRbtnAll = (RadioButton) findViewById(R.id.rbtn_all);
		mRbtnAll.setOnCheckedChangeListener(onCheckedChangeListener);
		mRbtnUnConfirm = (RadioButton) findViewById(R.id.rbtn_unconfirmed);
		mRbtnUnConfirm.setOnCheckedChangeListener(onCheckedChangeListener);
		mRbtnAgree = (RadioButton) findViewById(R.id.rbtn_agree);
		mRbtnAgree.setOnCheckedChangeListener(onCheckedChangeListener);
		mRbtnDisagree = (RadioButton) findViewById(R.id.rbtn_disagree);
		mRbtnDisagree.setOnCheckedChangeListener(onCheckedChangeListener);
		mIndicator = (AniIndicator) findViewById(R.id.indicator);
		// Four slots, one per radio button; the checked-change listener moves the indicator to
		// index 0 to 3.
		mIndicator.setSpaceCount(4);
		mIndicator.setIndicatorColor(getResources().getColor(R.color.app_color_orange));
		mIndicator.setIndicatorBackgroundColor(getResources().getColor(R.color.app_color_gray));
		
		// Checking "all" fires the listener, which starts a load with kind "-1" and puts the
		// indicator at slot 0.
		mRbtnAll.setChecked(true);
	}
	
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		// Only the call with isChecked true acts, so a button losing its check starts no load. For
		// example, tapping "agree" sends confirmKind "1" and moves the indicator to slot 2.
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				switch(buttonView.getId()){
				case R.id.rbtn_unconfirmed:
					doLoadingData("0");
					mIndicator.setStateChange(1);
					break;
				case R.id.rbtn_all:
					doLoadingData("-1");
					mIndicator.setStateChange(0);
					break;
				case R.id.rbtn_agree:
					doLoadingData("1");
					mIndicator.setStateChange(2);
					break;
				case R.id.rbtn_disagree:
					doLoadingData("2");
					mIndicator.setStateChange(3);
					break;
				}
			}
		}
	};
	@Override
	protected void onRefresh() {
		super.onRefresh();
		// The adapter shares mRequestTrackingSource, so refreshing it shows whatever the last load
		// wrote into that list.
		mAdapter.refresh();
	}
	
	@Override
	protected void onPrepareData() {
		super.onPrepareData();
		// Kind "-1" is the same code the "all" button sends, so this loads the unfiltered list.
		doLoadingData("-1");
	}
	
	protected void onStop() {
		super.onStop();
		// Drops any pending load when the screen stops.
		cancelTask(mLoadingTask);
	};
	
	private void doLoadingData(final String confirmkind)
	{
		// Cancelling first means a slow reply for an earlier filter cannot overwrite the rows of
		// the filter now selected.
		cancelTask(mLoadingTask);
		// A new temporary list is made on each call and captured by the task, so results from
		// different loads never share a buffer.
		final ArrayList<RequestTracking> tempSource = new ArrayList<RequestTracking>();
		final String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/Restaurant/GetAddBowlQuery");
		// For the unconfirmed button this gives "UserToken=<token>&confirmKind=0".
		String queryString = "UserToken=" + Config.USER_TOKEN + "&confirmKind=" + confirmkind;
		mLoadingTask = new ADBaseActivity.MyAsyncTask(1, queryString, 1){
			
			@Override
			protected void onSuccess(Map<?, ?> map) {
				// Clearing before parsing means a parse failure leaves an empty list rather than
				// the rows of the previous filter.
				mRequestTrackingSource.clear();
				try {
					// The "data" entry is turned to a string and parsed by Gson into
					// ArrayList<RequestTracking>. A missing "data" key or bad JSON throws, and the
					// catch below handles it.
					tempSource.addAll((Collection<? extends RequestTracking>) GsonHelper.getInstance().getGson().fromJson(map.get("data").toString(),
							new TypeToken<ArrayList<RequestTracking>>() {
							}.getType()));
					mRequestTrackingSource.clear();
					mRequestTrackingSource.addAll(tempSource);
					if (mRequestTrackingSource.isEmpty()) {
						ADToastS(getString(R.string.no_msg));
					}else{
						// A RequestTracking instance is passed as the Comparator, so the row order
						// is defined in that class. An empty result shows a toast instead and is
						// not sorted.
						Collections.sort(mRequestTrackingSource, new RequestTracking());
					}
					// This runs after both the empty and the non-empty case, so the list view
					// always matches the refilled data.
					onRefresh();
				} catch (Exception e) {
					e.printStackTrace();
					AlertUtil.TostJsonErr(RequestTrackingActivity.this);
					// The list was cleared above and must be told so.
					onRefresh();
				}
			}


			protected void onFailure(Map<?, ?> map) {


				super.onFailure(map);
			}

			@Override
			protected void onTimeoutError() {
				// On a timeout only a toast is shown; the list keeps its current contents.
				AlertUtil.TostTimeOut(RequestTrackingActivity.this);
			}
		};
		mLoadingTask.execute(url);
	}
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
		}
	};
	private class RequestTrackingAdapter extends BaseCommonAdapter{
		
		@Override
		protected void refresh() {
			super.refresh();
		}
		@Override
		protected View getItemView(int position, View convertView,
				ViewGroup parent) {
			// A row view is inflated once and its child views are cached in a ViewHolder tag; a
			// recycled convertView reuses that holder.
			ViewHolder mViewHolder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_requesttracking_child, null);
				mViewHolder = new ViewHolder();
				mViewHolder.commitdate = (TextView) convertView.findViewById(R.id.txt_requesttracking_confirmdate);
				mViewHolder.status = (TextView) convertView.findViewById(R.id.txt_requesttracking_status);
				mViewHolder.item = (LinearLayout) convertView.findViewById(R.id.item_requesttracking);
				convertView.setTag(mViewHolder);
			}else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			RequestTracking source = (RequestTracking) getItem(position);
			// The status string is parsed to an int. 0 shows the unconfirmed text in red, 1 the
			// agreed text in green, and 2 the disagreed text in light blue. Any other value, such
			// as -1, falls to the default text.
			switch(Integer.valueOf(source.getPlusStatus())){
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
			
			mViewHolder.commitdate.setText(source.getCommitDate());
			// The margins are raw pixel values: 10 left and right, 5 top and bottom.
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			mLayoutParams.leftMargin = 10;
			mLayoutParams.rightMargin = 10;
			mLayoutParams.topMargin = 5;
			mLayoutParams.bottomMargin = 5;
			
			// Recycled rows still hold the child from their last use, so they are emptied first;
			// otherwise each reuse would stack another entry.
			mViewHolder.item.removeAllViews();
			LinearLayout ll = (LinearLayout) mLayoutInflater.inflate(R.layout.list_requesttracking_child_item, null);
			TextView name = (TextView) ll.findViewById(R.id.txt_requesttracking_name);
			TextView requestNum = (TextView) ll.findViewById(R.id.txt_requesttracking_num);
			name.setText(source.getProductName());
			// The unit name is appended after the product name in the same TextView.
			name.append(getUnitName(source.getProductUnit()));
			requestNum.setText(source.getPlusQty());
			// Status "-1" hides the confirmation block; any other status fills it with the
			// approved quantity.
			if(source.getPlusStatus().equals("-1"))
			{	
				LinearLayout confirm = (LinearLayout)ll.findViewById(R.id.item_confirm);
				confirm.setVisibility(View.GONE);
			}else
			{
				TextView confirmNum = (TextView) ll.findViewById(R.id.txt_requesttracking_confirm);
				confirmNum.setText(source.getApproveQty());
			}
			mViewHolder.item.addView(ll, mLayoutParams);
			return convertView;
		}
	}

	/**
	 * Holds the three row views looked up once in getItemView and stored as the row's tag.
	 */
	class ViewHolder
	{
		TextView commitdate;
		TextView status;
		LinearLayout item;
	}
}
