/*
 * Loads the stock-check records not yet confirmed, starting from the first day of the current
 * month, and lets the user confirm each one. getData requests IsConfirm=false records, refills and
 * sorts the shared list, then onFragmentRefresh redraws it and reports the count to
 * InventoryManageActivity. Each row's confirm button calls uploadData with that row's record, view
 * and position. On success a dialog offers to switch the activity to index 1 or refresh this list,
 * and the adapter's deleteCell is called for the row. Loading and uploading keep separate task
 * fields, each cancelled before reuse and when the fragment stops.
 */
package com.obverix.rantplus.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltavo.base.ADAniViewHolder;
import com.zaltavo.base.ADBaseAniAdapter;
import com.zaltavo.utils.ADUtils;
import com.zaltavo.widgets.ADCustomDialog;
import com.google.gson.reflect.TypeToken;
import com.obverix.rantplus.activities.InventoryManageActivity;
import com.obverix.rantplus.activities.R;
import com.obverix.rantplus.commonutils.AlertUtil;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.Inventory;
import com.obverix.rantplus.models.InventoryDetail;
import com.obverix.rantplus.utils.GsonHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * 待盘点单据
 */
@SuppressWarnings("unchecked")
public class UnInventoryFragment extends BaseFragment implements
		ADBaseAniAdapter.onItemChangedListener {

	private InventroyedAdapter mAdapter;
	private ListView mListView;
	/**
	 * Shared by the loader, the adapter and the total count; it is refilled in place rather than
	 * replaced.
	 */
	private ArrayList<Inventory> mInventorySource = new ArrayList<Inventory>();
	/**
	 * One field per request kind, so a confirm upload never cancels a list load, nor the other way
	 * round.
	 */
	private MyFragmentAsyncTask mLoadingTask, mUpLoadTask;
	private View mPanelRoot;

	@Override
	protected void onFragmentChildInit(Bundle savedInstanceState) {
		super.onFragmentChildInit(savedInstanceState);
		mListView = (ListView) findViewById(R.id.list_main);
		mPanelRoot = (RelativeLayout) findViewById(R.id.panel_alert);
		mAdapter = new InventroyedAdapter();
		mAdapter.setDataSource(mInventorySource);
		mAdapter.setAniDuration(300);
		mAdapter.setOnItemChangedListener(this);
		mListView.setAdapter(mAdapter);
		
		String date_current = ADUtils.getCurrentDate();
		// Replaces the last three characters with -01; for a date ending in a separator and a
		// two-digit day, this asks for records from the first day of the month.
		date_current = date_current.substring(0, date_current.length() - 3) + "-01";
		getData(date_current);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void onFragmentChildDestroy() {
		super.onFragmentChildDestroy();
	}

	@Override
	protected void onFragmentRefresh() {
		super.onFragmentRefresh();
		mAdapter.refresh();
		((InventoryManageActivity) getActivity()).setTotal(String.valueOf(mInventorySource.size()));
	}

	@Override
	public void onStop() {
		super.onStop();
		cancelTask(mLoadingTask);
		// Both tasks are cancelled because their callbacks touch views, open a dialog or call
		// getActivity().
		cancelTask(mUpLoadTask);
	}

	@Override
	public void getData(String date) {
		// Hides any hint from an earlier load before the new request runs.
		mPanelRoot.setVisibility(View.GONE);
		cancelTask(mLoadingTask);
		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
				"/api/Restaurant/GetCheckStockByDate");
		// IsConfirm=false selects records still waiting for confirmation.
		String queryString = "UserToken=" + Config.USER_TOKEN + "&IsConfirm=false" + "&date=" + date;
		mLoadingTask =  new MyFragmentAsyncTask(1,
				queryString, 1) {
			@Override
			protected void onSuccess(Map<?, ?> wrapper) {
				// The list is cleared and refilled in place, keeping the same object handed to the
				// adapter; the data entry is reparsed as a list of Inventory.
				mInventorySource.clear();
				mInventorySource.addAll((Collection<? extends Inventory>) GsonHelper.getInstance().getGson().fromJson(wrapper.get("data").toString(), new TypeToken<ArrayList<Inventory>>(){}.getType()));
				// A new Inventory serves as the Comparator that orders the records.
				Collections.sort(mInventorySource, new Inventory());
				// An empty result shows the hint; the refresh below still runs and reports a total
				// of 0.
				if (mInventorySource.size() == 0){
					showHint();
				}
				onFragmentRefresh();
			}

			@Override
			protected void onFailure(Map<?, ?> wrapper) {
				super.onFailure(wrapper);
			}

			@Override
			protected void onTimeoutError() {
				AlertUtil.TostTimeOut(getActivity());
			}
		};
		mLoadingTask.execute(url);
	}
	
	private void uploadData(Inventory inventory, View view, int index){
		// Only one upload is held at a time; a second confirm tap passes the earlier task to
		// cancelTask first.
		cancelTask(mUpLoadTask);
		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
				"/api/Restaurant/PutCheckStock");
		// The server is told which record to confirm only through its OId.
		String queryString = "UserToken=" + Config.USER_TOKEN + "&CheckOid=" + inventory.getOId();
		mUpLoadTask = new MyFragmentAsyncTask(
				1, queryString,
				1) {
			@Override
			protected void onSuccess(Map<?, ?> wrapper) {
				// The positive choice switches InventoryManageActivity to index 1; the negative
				// one only redraws the adapter and total from the current list.
				createCustomDialog(getResources().getString(R.string.msg_operat_success), "查看单据", new ADCustomDialog.onPositiveAction() {
					@Override
					public void onADDlgPositiveClick() {
						((InventoryManageActivity)getActivity()).setSelected(1);
					}
				}, "不用了", new ADCustomDialog.onNegativeAction() {
					@Override
					public void onADDlgNegativeClick() {
						onFragmentRefresh();
					}
				});
				// Called right after the dialog is created, whichever choice the user later makes,
				// with the view and index captured when the row was bound.
				mAdapter.deleteCell(view, index);
			}
			@Override
			protected void onFailure(Map<?, ?> wrapper) {
				super.onFailure(wrapper);
			}
			@Override
			protected void onTimeoutError() {
				AlertUtil.TostTimeOut(getActivity());
			}
		};
		mUpLoadTask.execute(url);
	}

	private class ViewHolder extends ADAniViewHolder {
		private TextView mTxtMan, mTxtDate;
		private Button mBtnConfirm;
		private LinearLayout mPanel;
	}

	private class InventroyedAdapter extends ADBaseAniAdapter {
		@Override
		protected void refresh() {
			super.refresh();
		}

		@Override
		protected View getItemView(int i, View reusedChild, ViewGroup parent) {
			final Inventory inventory = mInventorySource.get(i);
			// These final copies let the click listener below use this bind's view and position.
			final View convertView = reusedChild;
			final int position = i;
			final ViewHolder mHolder = (ViewHolder) convertView.getTag();
			mHolder.mTxtMan.setText(inventory.getCheckUser());
			mHolder.mTxtDate.setText(inventory.getLastDate());
			mHolder.mPanel = (LinearLayout) convertView
					.findViewById(R.id.panel_send);
			// Recycled rows still carry detail rows from an earlier record, so they are removed
			// before refilling.
			mHolder.mPanel.removeAllViews();
			for (InventoryDetail detail : inventory.getProductDetail()) {
				LinearLayout panel = (LinearLayout) mLayoutInflater.inflate(
						R.layout.linear_inventory_item, null);
				TextView txtName = (TextView) panel
						.findViewById(R.id.txt_itemtype);
				TextView txtBookNum = (TextView) panel
						.findViewById(R.id.txt_plannum);
				TextView txtActNum = (TextView) panel
						.findViewById(R.id.txt_actnum);
				TextView txtDiffNum = (TextView) panel
						.findViewById(R.id.txt_diffnum);
				// 设置数据
				txtName.setText(detail.getProductName());
				txtName.append(getUnitName(detail.getProductUnit()));
				txtBookNum.setText(detail.getBookQty());
				txtActNum.setText(detail.getCheckQty());
				txtDiffNum.setText(detail.getDiffQty());
				mHolder.mPanel.addView(panel);
			}
			mHolder.mBtnConfirm = (Button) convertView.findViewById(R.id.btn_confirm);
			// Already confirmed records hide the button; the else branch is needed because a
			// recycled row may have hidden it for an earlier record.
			if (inventory.isIsConfirm()){
				mHolder.mBtnConfirm.setVisibility(View.GONE);
			} else {
				mHolder.mBtnConfirm.setVisibility(View.VISIBLE);
			}
			// A new listener is set on every bind and replaces the one from the record this view
			// showed before, so a tap confirms the record now on screen.
			mHolder.mBtnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					uploadData(inventory, convertView, position);
				}
			});
			return convertView;
		}

		@Override
		protected View inflateViews(View convertView, ViewGroup parent) {
			convertView = mLayoutInflater.inflate(
					R.layout.list_uninventory_child, null);
			final ViewHolder vh = new ViewHolder();
			vh.mTxtMan = (TextView) convertView
					.findViewById(R.id.txt_receipt_man);
			vh.mTxtDate = (TextView) convertView
					.findViewById(R.id.txt_receipt_date);
			vh.mPanel = (LinearLayout) convertView
					.findViewById(R.id.panel_send);
			vh.mBtnConfirm = (Button) convertView.findViewById(R.id.btn_confirm);
			convertView.setTag(vh);
			return convertView;
		}
	}

	@Override
	public void onItemChanged(int count) {
		// The adapter reports its item count here, so the hint also follows rows removed through
		// deleteCell.
		if (count == 0) {
			showHint();
		} else {
			hideHint();
		}
	}

	/**
	 * 显示提示内容
	 */
	public void showHint() {
		mPanelRoot.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏提示内容
	 */
	public void hideHint() {
		mPanelRoot.setVisibility(View.GONE);
	}
}
