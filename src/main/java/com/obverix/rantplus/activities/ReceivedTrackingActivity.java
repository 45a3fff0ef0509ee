/*
 * Shows received-goods tracking records for the current user, filtered by confirmation state
 * through three radio buttons. Each newly checked button calls getRecordsData with a confirmKind
 * of "-1", "0" or "1". The "data" array in the response is parsed with Gson, grouped by delivery
 * date in mergeData, sorted, and written into mDataSource, a list that the adapter shares by
 * reference. ReceivedTrackingAdapter then draws one row per date: a status label taken from that
 * date's header record, and one inflated child line for each record grouped under it.
 */
package com.obverix.rantplus.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.obverix.rantplus.models.ReceivedTracking;
import com.obverix.rantplus.utils.CommonUtil;
import com.obverix.rantplus.widgets.AniIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class ReceivedTrackingActivity extends BaseActivity {
	private ListView mListView;

	private RadioButton mRbtnAll;
	private RadioButton mRbtnUnConfirm;
	private RadioButton mRbtnConfirm;

	private AniIndicator mIndicator;

	private ReceivedTrackingAdapter mAdapter;

	/**
	 * Handed to mAdapter through setDataSource, so onSuccess clears and refills this same list
	 * instead of assigning a new one.
	 */
	private ArrayList<ReceivedTracking> mDataSource = new ArrayList<ReceivedTracking>();

	/**
	 * 罗列查询
	 */
	private MyAsyncTask mGetDataTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mBtnLeft.setVisibility(View.VISIBLE);
		this.mTxtTitleContent.setText("收货跟踪");

		mListView = (ListView) findViewById(R.id.list_main);
		mAdapter = new ReceivedTrackingAdapter();
		mAdapter.setDataSource(mDataSource);
		mListView.setAdapter(this.mAdapter);

		mRbtnAll = (RadioButton) findViewById(R.id.rbtn_all);
		mRbtnAll.setOnCheckedChangeListener(onCheckedChangeListener);
		mRbtnUnConfirm = (RadioButton) findViewById(R.id.rbtn_unconfirmed);
		mRbtnUnConfirm.setOnCheckedChangeListener(onCheckedChangeListener);
		mRbtnConfirm = (RadioButton) findViewById(R.id.rbtn_confirmed);
		mRbtnConfirm.setOnCheckedChangeListener(onCheckedChangeListener);

		mIndicator = (AniIndicator) findViewById(R.id.indicator);
		// One slot per filter button; the listener later moves the indicator to slot 0, 1 or 2.
		mIndicator.setSpaceCount(3);
		mIndicator.setIndicatorColor(getResources().getColor(
				R.color.app_color_orange));
		mIndicator.setIndicatorBackgroundColor(getResources().getColor(
				R.color.app_color_gray));

		// The listener is registered above, so checking this button fires it and starts a "-1"
		// query with the indicator on slot 0.
		mRbtnAll.setChecked(true);

		checkFreeModePanel();
	}

	@Override
	protected void onPrepareData() {
		super.onPrepareData();

		// Uses the same confirmKind that the all button sends.
		getRecordsData("-1");
	}

	@Override
	protected void onStop() {
		super.onStop();
		cancelTask(mGetDataTask);
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
		mAdapter.refresh();
	}

	OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Unchecking a button also fires this listener, and the isChecked guard stops it from
			// querying. A switch between buttons therefore sends one request, for the button that
			// became checked.
			if (isChecked) {
				switch (buttonView.getId()) {
				case R.id.rbtn_unconfirmed:
					getRecordsData("0");
					mIndicator.setStateChange(1);
					break;
				case R.id.rbtn_confirmed:
					getRecordsData("1");
					mIndicator.setStateChange(2);
					break;
				case R.id.rbtn_all:
					getRecordsData("-1");
					mIndicator.setStateChange(0);
					break;
				}
			}
		}
	};

	private void getRecordsData(String confirmkind) {
		// Passes the previous task to cancelTask before mGetDataTask is overwritten, so after
		// rapid filter changes the field refers only to the newest query.
		cancelTask(mGetDataTask);
		// A fresh list is created for each request and captured by onSuccess, so records from two
		// queries are never combined in one list.
		final ArrayList<ReceivedTracking> tempSource = new ArrayList<ReceivedTracking>();
		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
				"/api/Restaurant/GetReceiptQuery");
		String queryString = "UserToken=" + Config.USER_TOKEN + "&"
				+ "confirmKind=" + confirmkind;

		mGetDataTask = new MyAsyncTask(1, queryString, 1) {

			@Override
			protected void onSuccess(Map<?, ?> map) {
				// Cleared before parsing, so a failed parse leaves an empty list instead of the
				// previous filter's records.
				mDataSource.clear();
				// Any exception from here to the catch lands there and shows the JSON error toast.
				// Causes include a missing "data" entry, malformed JSON, or a null delivery date
				// met during grouping.
				try {

					tempSource.addAll(new Gson().fromJson(map.get("data")
							.toString(),
							new TypeToken<ArrayList<ReceivedTracking>>() {
							}.getType()));

				mDataSource.addAll(mergeData(tempSource));
				if (mDataSource.isEmpty()) {
					ADToastS(getString(R.string.no_msg));
				}else {
					// Sorting is skipped for an empty list; the order comes from ReceivedTracking,
					// which is used here as its own Comparator.
					Collections.sort(mDataSource, new ReceivedTracking());
				}
				onRefresh();
				
				
				} catch (Exception e) {
					e.printStackTrace();
					AlertUtil.TostJsonErr(ReceivedTrackingActivity.this);
				}

				mAdapter.refresh();
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				super.onFailure(map);
			}

			@Override
			protected void onTimeoutError() {
				super.onTimeoutError();
			}
		};
		mGetDataTask.execute(url);
	}

	class ViewHolder {
		TextView date;
		LinearLayout item;
		TextView status;
	}

	/**
	 * Groups records by delivery date in order of first appearance and returns one header record
	 * per date. A header copies the fields of the first record with its date, and its showList
	 * holds every record with that date, including that first one. The header's confirm status is
	 * what the adapter shows for the whole date. Example: records dated D1, D2, D1 give headers D1
	 * (records 1 and 3) and D2 (record 2). An empty list is returned unchanged.
	 */
	private ArrayList<ReceivedTracking>  mergeData(ArrayList<ReceivedTracking> source) {
		// 按日期-----------------------
		ArrayList<ReceivedTracking> targetSource = new ArrayList<ReceivedTracking>();
		if(source.size()!= 0){
			if (source.size() > 1) {
				for (ReceivedTracking item : source) {
					if (targetSource.isEmpty()) {
						ArrayList<ReceivedTracking> templist = new ArrayList<ReceivedTracking>();
						templist.add(item);
						ReceivedTracking temp = new ReceivedTracking();
						temp.setDeliveryDate(item.getDeliveryDate());
						temp.setProductName(item.getProductName());
						temp.setDeliveryType(item.getDeliveryType());
						temp.setConfirmStatus(item.getConfirmStatus());
						temp.setPlanQty(item.getPlanQty());
						temp.setDeliveryQty(item.getDeliveryQty());
						temp.setSettlementQty(item.getSettlementQty());
						temp.setProductUnit(item.getProductUnit());
						temp.setShowList(templist);
						targetSource.add(temp);
					} else {
						Boolean flag = false;
						for (ReceivedTracking key : targetSource) {
							// Linear scan over the headers built so far; a header whose delivery
							// date is null throws here.
							if (key.getDeliveryDate().equals(item.getDeliveryDate())) {
								key.getShowList().add(item);
								flag = true;
								break;
							}
						}
						if (!flag) {
							ArrayList<ReceivedTracking> templist = new ArrayList<ReceivedTracking>();
							templist.add(item);
							ReceivedTracking temp = new ReceivedTracking();
							temp.setDeliveryDate(item.getDeliveryDate());
							temp.setProductName(item.getProductName());
							temp.setDeliveryType(item.getDeliveryType());
							temp.setConfirmStatus(item.getConfirmStatus());
							temp.setPlanQty(item.getPlanQty());
							temp.setDeliveryQty(item.getDeliveryQty());
							temp.setSettlementQty(item.getSettlementQty());
							temp.setProductUnit(item.getProductUnit());
							temp.setShowList(templist);
							targetSource.add(temp);
						}
					}
				}
				source = targetSource;
			} else {
				// For a single record, the incoming list itself becomes the header's showList
				// instead of a new list; the result has the same shape as the grouping loop's.
				ReceivedTracking temp = new ReceivedTracking();
				temp.setDeliveryDate(source.get(0).getDeliveryDate());
				temp.setProductName(source.get(0).getProductName());
				temp.setDeliveryType(source.get(0).getDeliveryType());
				temp.setConfirmStatus(source.get(0).getConfirmStatus());
				temp.setPlanQty(source.get(0).getPlanQty());
				temp.setDeliveryQty(source.get(0).getDeliveryQty());
				temp.setSettlementQty(source.get(0).getSettlementQty());
				temp.setProductUnit(source.get(0).getProductUnit());
				temp.setShowList(source);
				targetSource.add(temp);
				source = targetSource;
			}
		}
		return source;
		}
	

	private class ReceivedTrackingAdapter extends BaseCommonAdapter {

		@Override
		protected void refresh() {
			super.refresh();
		}

		@Override
		protected View getItemView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder mViewHolder;
			// Rows are recycled: the holder is created once per inflated view and found again
			// through its tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.list_receivedtracking_child, null);
				mViewHolder = new ViewHolder();
				mViewHolder.date = (TextView) convertView
						.findViewById(R.id.txt_receivedtracking_date);
				mViewHolder.status = (TextView) convertView
						.findViewById(R.id.txt_receivedtracking_status);
				mViewHolder.item = (LinearLayout) convertView
						.findViewById(R.id.item_receivedtracking);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			ReceivedTracking source = (ReceivedTracking) getItem(position);

			// 标头日期与状态------------------------
			switch (Integer.valueOf(source.getConfirmStatus())) {
			case -1:
				mViewHolder.status.setText("全部");
				mViewHolder.status.setTextColor(getResources().getColor(R.color.ad_color_black));
				break;
			case 0:
				mViewHolder.status.setText(CommonUtil.ConfirmStatus.UnConfirm.getText());
				mViewHolder.status.setTextColor(getResources().getColor(
						R.color.ad_color_red));
				break;
			case 1:
				mViewHolder.status
						.setText(CommonUtil.ConfirmStatus.RestConfirm.getText());
				mViewHolder.status.setTextColor(getResources().getColor(
						R.color.app_color_green));
				break;
			case 2:
				mViewHolder.status.setText(CommonUtil.ConfirmStatus.AutoConfirm.getText());
				mViewHolder.status.setTextColor(getResources().getColor(
						R.color.app_color_light_blue));
				break;
			case 3:
				mViewHolder.status.setText("收款确认");
				mViewHolder.status.setTextColor(getResources().getColor(
						R.color.app_color_yellow));
				break;
			default:
				mViewHolder.status.setText("错误信息");
				mViewHolder.status.setTextColor(getResources().getColor(R.color.ad_color_black));
				break;
			}
			mViewHolder.date.setText(source.getDeliveryDate());

			// These margins are in pixels, not dp, and every child line of this row is added with
			// this one params object.
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mLayoutParams.leftMargin = 10;
			mLayoutParams.rightMargin = 10;
			mLayoutParams.topMargin = 5;
			mLayoutParams.bottomMargin = 5;

			ArrayList<ReceivedTracking> items = source.getShowList();
			// A recycled row still holds the child lines of the date it showed before, so they are
			// removed before this date's lines are added.
			mViewHolder.item.removeAllViews();
			for (ReceivedTracking item : items) {
				LinearLayout ll = (LinearLayout) mLayoutInflater.inflate(
						R.layout.list_receivedtracking_child_item, null);
				TextView name = (TextView) ll
						.findViewById(R.id.txt_receivedtracking_name);
				TextView kind = (TextView) ll
						.findViewById(R.id.txt_receivedtracking_kind);
				TextView waitnum = (TextView) ll
						.findViewById(R.id.txt_receivedtracking_waiting);
				TextView sendnum = (TextView) ll
						.findViewById(R.id.txt_receivedtracking_sending);
				// The header's status, not the child's, decides this: under an unconfirmed ("0")
				// date the settlement column is hidden on every line, and otherwise it shows the
				// settlement quantity.
				if (source.getConfirmStatus().equals("0")) {
					LinearLayout accountColunm = (LinearLayout) ll
							.findViewById(R.id.item_accounting);
					accountColunm.setVisibility(View.GONE);
				} else {
					TextView accountnum = (TextView) ll
							.findViewById(R.id.txt_receivedtracking_accounting);
					accountnum.setText(item.getSettlementQty());
				}
				name.setText(item.getProductName());
				name.append(getUnitName(item.getProductUnit()));// 后面的单位
				// There is no default case, so an unmatched delivery type leaves kind with the
				// text it has in the inflated layout.
				switch (Integer.valueOf(item.getDeliveryType())) {
				case 0:
					kind.setText(CommonUtil.DeliveryType.Daily.getText());
					break;
				case 1:
					kind.setText(CommonUtil.DeliveryType.Request.getText());
					break;
				case 2:
					kind.setText(CommonUtil.DeliveryType.Exchange.getText());
					break;
				case 3:
					kind.setText("收款确认");
					break;
				}
				waitnum.setText(item.getPlanQty());

				sendnum.setText(item.getDeliveryQty());
				mViewHolder.item.addView(ll, mLayoutParams);
			}

			return convertView;
		}
	}
}
