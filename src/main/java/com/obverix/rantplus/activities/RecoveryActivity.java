/*
 * Lists pending receipt records grouped by receipt date. onPrepareData queries the server and
 * parses the "data" array into mDataSource with Gson. mergeData then builds mSummarySource, the
 * list the adapter is bound to, with one PreReceiveSummary per date. recoveryAdapter draws each
 * summary as a date header followed by one inflated line per record. Both lists are cleared and
 * refilled in place, so the adapter keeps the same list reference.
 */
package com.obverix.rantplus.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltavo.utils.ADDebugger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obverix.rantplus.R;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.base.BaseCommonAdapter;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.PreReceive;
import com.obverix.rantplus.models.PreReceiveSummary;

import java.util.ArrayList;
import java.util.Map;

public class RecoveryActivity extends BaseActivity {
	private ListView mListView;
	private recoveryAdapter mAdapter;
	private MyAsyncTask mGetDataTask;
	/**
	 * Raw parsed records; they serve only as input to mergeData.
	 */
	private ArrayList<PreReceive> mDataSource = new ArrayList<PreReceive>();
	private ArrayList<PreReceiveSummary> mSummarySource = new ArrayList<PreReceiveSummary>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mBtnLeft.setVisibility(View.VISIBLE);
		this.mTxtTitleContent.setText("待收餐具");

		mListView = (ListView) findViewById(R.id.list_recovery);
		mAdapter = new recoveryAdapter();
		// The adapter is bound to the grouped summaries, not to the raw records.
		mAdapter.setDataSource(mSummarySource);
		mListView.setAdapter(this.mAdapter);

	}

	@Override
	protected void onPrepareData() {
		super.onPrepareData();
		// Any earlier query is passed to cancelTask before mGetDataTask is replaced.
		cancelTask(mGetDataTask);
		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
				"/api/Restaurant/GetWillReceiptQuery");

		String queryString = "UserToken=" + Config.USER_TOKEN;


		mGetDataTask = new MyAsyncTask(1, queryString, 1) {

			@Override
			protected void onSuccess(Map<?, ?> map) {
				mDataSource.clear();
				mDataSource.addAll(new Gson().fromJson(
						map.get("data").toString(),
						new TypeToken<ArrayList<PreReceive>>() {
						}.getType()));

				mSummarySource.clear();
				mSummarySource.addAll(mergeData(mDataSource));
				ADDebugger.LogDeb("size--"+mSummarySource.size());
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

	@Override
	protected void onStop() {
		super.onStop();
		cancelTask(mGetDataTask);
	}

	/**
	 * 合并列表，按时间分组
	 * @param source
	 * @return
	 */
	private ArrayList<PreReceiveSummary> mergeData(
			ArrayList<PreReceive> source) {
		// Each record goes into the summary whose receipt date equals its own, and summaries keep
		// the order in which their date first appears. Example: records dated D1, D2, D1 give [D1:
		// r1, r3] and [D2: r2]. Empty input gives an empty list. Because getExitedObj scans every
		// summary, work grows with records times distinct dates.
		ArrayList<PreReceiveSummary> targetList = new ArrayList<PreReceiveSummary>();

		for (PreReceive receive : source) {
			PreReceiveSummary smy = getExitedObj(targetList,receive.getReceiptDate());
			if (smy != null) {
				smy.getmDetailSource().add(receive);
			} else {
				smy = new PreReceiveSummary();
				smy.setReceiptDate(receive.getReceiptDate());
				ArrayList<PreReceive> details = new ArrayList<PreReceive>();
				details.add(receive);
				smy.setmDetailSource(details);
				targetList.add(smy);
			}
		}

		return targetList;
	}

	/**
	 * 检测当前对象是否已经存在列表中
	 * @param targetList
	 * @param date
	 * @return
	 */
	private PreReceiveSummary getExitedObj(
			ArrayList<PreReceiveSummary> targetList, String date) {
		// Returns the first summary with an equal date, or null when none matches; a summary with
		// a null date throws.
		for (PreReceiveSummary summary : targetList) {
			if (summary.getReceiptDate().equals(date)) {
				return summary;
			}
		}
		return null;
	}

	class ViewHolder {
		TextView txtDate;
		LinearLayout item;
	}

	/**
	 * 适配器
	 *
	 */
	private class recoveryAdapter extends BaseCommonAdapter {
		@Override
		protected void refresh() {
			super.refresh();
			// After the base refresh this also runs the activity's onRefresh, so every reload from
			// onSuccess reaches it.
			RecoveryActivity.this.onRefresh();
		}

		@Override
		protected View getItemView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder mViewHolder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.list_recovery_child, null);
				mViewHolder = new ViewHolder();
				mViewHolder.txtDate = (TextView) convertView
						.findViewById(R.id.txt_recovery_date);
				mViewHolder.item = (LinearLayout) convertView
						.findViewById(R.id.item_recovery);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			PreReceiveSummary summary = (PreReceiveSummary) getItem(position);

			mViewHolder.txtDate.setText(spliteDate(summary.getReceiptDate()));
			// 物品子单
			ArrayList<PreReceive> items = summary.getmDetailSource();
			// A recycled row keeps its earlier child lines, so they are cleared before this date's
			// records are added.
			mViewHolder.item.removeAllViews();
			for (PreReceive item : items) {
				LinearLayout ll = (LinearLayout) mLayoutInflater.inflate(
						R.layout.list_recovery_child_item, null);
				TextView type = (TextView) ll
						.findViewById(R.id.txt_recovery_type);
				TextView name = (TextView) ll
						.findViewById(R.id.txt_recovery_name);
				TextView num = (TextView) ll.findViewById(R.id.txt_recovery_num);

				type.setText(getDeliveryType(item.getDeliveryType()));
				name.setText(item.getProductName());
				num.setText(item.getDeliveryQty());
				// Added without explicit layout params, so the parent LinearLayout supplies its
				// defaults.
				mViewHolder.item.addView(ll);
			}
			return convertView;
		}
	}

}
