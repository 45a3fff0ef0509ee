/*
 * Loads the stock-check records already confirmed for a given date and lists each one with its
 * checker, dates and one nested row per product. getData sends the request with IsConfirm=true. On
 * success the shared list is refilled and sorted with an Inventory comparator, then
 * onFragmentRefresh redraws the adapter and reports the count to InventoryManageActivity. The
 * adapter builds each row view in inflateViews and fills it in getItemView through the ViewHolder
 * tag. A hint panel is shown when a load returns nothing or the adapter reports zero items, and
 * hidden again when a new load starts.
 */
package com.obverix.rantplus.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltavo.base.ADAniViewHolder;
import com.zaltavo.base.ADBaseAniAdapter;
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
 * 已盘点单据
 */
public class InventoryedFragment extends BaseFragment implements
		ADBaseAniAdapter.onItemChangedListener {

	private InventroyedAdapter mAdapter;
	private ListView mListView;
	/**
	 * The one list behind the screen: getData fills it, the adapter reads it by position, and its
	 * size becomes the activity's total.
	 */
	private ArrayList<Inventory> mInventorySource = new ArrayList<Inventory>();
	private MyFragmentAsyncTask mLoadingTask;
	/**
	 * Hint panel shown in place of an empty list.
	 */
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
		// Redraws from mInventorySource and sends its current size as the total; the cast assumes
		// the fragment sits in InventoryManageActivity.
		mAdapter.refresh();
		((InventoryManageActivity) getActivity()).setTotal(String.valueOf(mInventorySource.size()));
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pending loads are cancelled with the fragment because their callbacks touch views and
		// call getActivity().
		cancelTask(mLoadingTask);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void getData(String date) {
		// Hides any hint left from the previous date before the new request runs; the old task is
		// passed to cancelTask so only one load is held in mLoadingTask.
		mPanelRoot.setVisibility(View.GONE);
		cancelTask(mLoadingTask);
		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
				"/api/Restaurant/GetCheckStockByDate");
		// IsConfirm=true selects confirmed records; the date string is appended exactly as the
		// caller passes it.
		String queryString = "UserToken=" + Config.USER_TOKEN + "&IsConfirm=true" + "&date=" + date;
		mLoadingTask =  new MyFragmentAsyncTask(1,
				queryString, 1) {
			@Override
			protected void onSuccess(Map<?, ?> wrapper) {
				// The list is cleared and refilled in place, so it stays the same object handed to
				// the adapter in onFragmentChildInit; the response's data entry is turned back
				// into JSON text and parsed as a list of Inventory.
				mInventorySource.clear();
				mInventorySource.addAll((Collection<? extends Inventory>) GsonHelper.getInstance().getGson().fromJson(wrapper.get("data").toString(), new TypeToken<ArrayList<Inventory>>(){}.getType()));
				// A new Inventory serves as the Comparator, so Inventory's compare method decides
				// the order.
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

	private class ViewHolder extends ADAniViewHolder {
		private TextView mTxtMan, mTxtDate, mTxtConfirmDate;
		private LinearLayout mPanel;
	}

	private class InventroyedAdapter extends ADBaseAniAdapter {
		@Override
		protected void refresh() {
			super.refresh();
		}

		@Override
		protected View getItemView(int i, View convertView, ViewGroup parent) {
			final Inventory inventory = mInventorySource.get(i);
			// The tag is the ViewHolder stored by inflateViews.
			final ViewHolder mHolder = (ViewHolder) convertView.getTag();
			mHolder.mTxtMan.setText(inventory.getCheckUser());
			mHolder.mTxtDate.setText(inventory.getLastDate());
			mHolder.mTxtConfirmDate.setText(inventory.getConfirmDate());
			mHolder.mPanel = (LinearLayout) convertView
					.findViewById(R.id.panel_send);
			// A recycled row still holds the detail rows of the record it showed before; clearing
			// them stops rows from piling up across binds.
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
				// The unit text from getUnitName is appended directly after the product name in
				// the same view.
				txtName.append(getUnitName(detail.getProductUnit()));
				txtBookNum.setText(detail.getBookQty());
				txtActNum.setText(detail.getCheckQty());
				txtDiffNum.setText(detail.getDiffQty());

				mHolder.mPanel.addView(panel);
			}

			return convertView;
		}

		@Override
		protected View inflateViews(View convertView, ViewGroup parent) {
			convertView = mLayoutInflater.inflate(
					R.layout.list_inventoryed_child, null);
			final ViewHolder vh = new ViewHolder();
			vh.mTxtMan = (TextView) convertView
					.findViewById(R.id.txt_receipt_man);
			vh.mTxtConfirmDate = (TextView) convertView.findViewById(R.id.txt_confirm_date);
			vh.mTxtDate = (TextView) convertView
					.findViewById(R.id.txt_receipt_date);
			vh.mPanel = (LinearLayout) convertView
					.findViewById(R.id.panel_send);
			convertView.setTag(vh);
			return convertView;
		}
	}

	@Override
	public void onItemChanged(int count) {
		// The adapter reports its item count here, so the hint also follows changes made through
		// the adapter, not only loads.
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
