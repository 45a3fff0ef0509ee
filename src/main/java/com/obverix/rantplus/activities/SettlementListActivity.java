/*
 * Shows payment records for a date range, a payment type and a restaurant, with totals above the
 * list. Four radio tabs set mPayType and move the indicator, the search button reloads with the
 * current filters, and the shop panel lets the user choose a restaurant. loadRestList fills the
 * parallel restaurant lists and then reloads the records, while loadingDate parses the response
 * into mDataSource and refills mListData in place before onRefresh redraws the rows and totals.
 * Each load cancels its previous task first, and onStop cancels both.
 */
package com.obverix.rantplus.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaltavo.utils.ADUtils;
import com.zaltavo.widgets.ADCustomDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obverix.rantplus.R;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.base.BaseCommonAdapter;
import com.obverix.rantplus.commonutils.AlertUtil;
import com.obverix.rantplus.commonutils.DialogUtil;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.SettlementList;
import com.obverix.rantplus.models.SettlementListDetail;
import com.obverix.rantplus.models.SettlementRest;
import com.obverix.rantplus.widgets.AniIndicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class SettlementListActivity extends BaseActivity {
	private RadioButton mRBOnline, mRBLocation, mRBOffline, mRBAll;
	private TextView mTxtCount, mTxtCountTrade, mBtnSearch, mTxtCountPay,
			mTxtCountDiscount;
	private ListView mListView;
	private paymentAdapter mAdapter;
	/**
	 * Type codes sent to the server: "1" online, "3" on-site, "2" offline and "-1" all. The
	 * default "1" matches the online tab.
	 */
	private String mPayType = "1";
	/**
	 * Only one task of each kind should be running, so each load cancels its old task before
	 * starting a new one.
	 */
	private MyAsyncTask mLoadTask, getRestListTask;
	/**
	 * The same list object is given to the adapter in onCreate and is later cleared and refilled
	 * in place; getItemView reads rows from it by position.
	 */
	private ArrayList<SettlementListDetail> mListData;

	/**
	 * Set to an empty instance in onCreate so onRefresh has an object to read before the first
	 * load succeeds, and replaced by each parsed response.
	 */
	private SettlementList mDataSource;
	private ArrayList<SettlementRest> mRestList = new ArrayList<SettlementRest>();
	/**
	 * Kept index-aligned with mRestList because both are filled in the same loop; the shop dialog
	 * relies on this to map a picked name back to its OId.
	 */
	private ArrayList<String> mRestNameList = new ArrayList<String>();

	private TextView mTxtRestName;
	private View mPanelRestName;
	/**
	 * Empty until a restaurant is selected, so a load started before the restaurant list arrives
	 * sends an empty customerOid.
	 */
	private String mRestOid = "";
	private AniIndicator mIndicator;
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_search:
				// Reloads using the current date fields, tab type and restaurant.
				loadingDate(mfromDate, mtoDate, mPayType,
						mRestOid);
				break;
			case R.id.panel_shop:
				DialogUtil.makeAlertCustomDialog(
						SettlementListActivity.this, "当前店面", mRestNameList,
						new DialogUtil.AlertItemClick() {

							@Override
							public void ItemClick(AdapterView<?> parent,
									View view, int position, long id,
									ADCustomDialog dialog) {
								// Picking a restaurant only changes the filter; the records reload
								// only on search or a tab change.
								mRestOid = mRestList.get(position).getOId();
								mTxtRestName.setText(mRestNameList.get(position));
								dialog.dismiss();
							}
						}, "退出", null, null, null);
				break;

			default:
				break;
			}
		}
	};
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecked callbacks are ignored, so each tab switch triggers one reload, from the
			// newly checked button.
			if (isChecked) {
				switch (buttonView.getId()) {
				case R.id.rb_pay_online:
					mPayType = "1";
					// Greys all four tabs first so that only the selected one ends up red.
					setGreyFont();
					// Indicator slots follow the tab order: online 0, on-site 1, offline 2, all 3.
					mIndicator.setStateChange(0);
					mRBOnline.setTextColor(getResources().getColor(
							R.color.app_color_red));
					break;
				case R.id.rb_pay_locatin:
					mPayType = "3";
					setGreyFont();
					mIndicator.setStateChange(1);
					mRBLocation.setTextColor(getResources().getColor(
							R.color.app_color_red));
					break;
				case R.id.rb_pay_offline:
					mPayType = "2";
					setGreyFont();
					mIndicator.setStateChange(2);
					mRBOffline.setTextColor(getResources().getColor(
							R.color.app_color_red));
					break;

				case R.id.rb_pay_all:
					mPayType = "-1";
					setGreyFont();
					mIndicator.setStateChange(3);
					mRBAll.setTextColor(getResources().getColor(
							R.color.app_color_red));
					break;
				}
				// Runs for any checked button, even one whose id matches no case, in which case it
				// uses the old mPayType.
				loadingDate(mfromDate, mtoDate, mPayType,
						mRestOid);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBtnLeft.setVisibility(View.VISIBLE);
		mTxtTitleContent.setText("支付记录");
		initView();
		// Both the shown dates and the mfromDate and mtoDate fields sent to the server start at
		// today, so the first query covers a single day.
		mTxtDateFrom.setText(ADUtils.getCurrentDate());
		mTxtDateTo.setText(ADUtils.getCurrentDate());

		mfromDate =ADUtils.getCurrentDate();
		mtoDate =ADUtils.getCurrentDate();
		mDataSource = new SettlementList();
		
		mListData = new ArrayList<SettlementListDetail>();
		mAdapter = new paymentAdapter();
		mAdapter.setDataSource(mListData);
		mListView.setAdapter(mAdapter);
		
		Drawable mPicGlass = getResources().getDrawable(
				R.drawable.ic_white_glass);
		// setCompoundDrawables draws a drawable at its own bounds, so they must be set here or the
		// icon does not appear.
		mPicGlass.setBounds(0, 0, getADDimen(R.dimen.search_button_width),
				getADDimen(R.dimen.search_button_height));
		
		mBtnSearch.setCompoundDrawables(mPicGlass, null, null, null);
	}
	private void initView() {
		mRBOnline = (RadioButton) findViewById(R.id.rb_pay_online);
		mRBOnline.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mRBLocation = (RadioButton) findViewById(R.id.rb_pay_locatin);
		mRBLocation.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mRBOffline = (RadioButton) findViewById(R.id.rb_pay_offline);
		mRBOffline.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mRBAll = (RadioButton) findViewById(R.id.rb_pay_all);
		mRBAll.setOnCheckedChangeListener(mOnCheckedChangeListener);

		mTxtDateFrom = (TextView) findViewById(R.id.txt_from_date);
		mTxtDateFrom.setOnClickListener(mDateTimeClickCommonListener);
		mTxtDateTo = (TextView) findViewById(R.id.txt_to_date);
		mTxtDateTo.setOnClickListener(mDateTimeClickCommonListener);
		
		mIndicator = (AniIndicator) findViewById(R.id.indicator);
		// Four slots, one for each payment type tab.
		mIndicator.setSpaceCount(4);
		mIndicator.setIndicatorColor(getResources().getColor(
				R.color.app_color_orange));
		mIndicator.setIndicatorBackgroundColor(getResources().getColor(
				R.color.app_color_gray));
		
		mTxtCount = (TextView) findViewById(R.id.txt_count);
		mTxtCountTrade = (TextView) findViewById(R.id.txt_count_trade);
		mTxtCountPay = (TextView) findViewById(R.id.txt_count_pay);
		mTxtCountDiscount = (TextView) findViewById(R.id.txt_count_discount);
		
		mListView = (ListView) findViewById(R.id.list_main);
		
		mPanelRestName = findViewById(R.id.panel_shop);
		mPanelRestName.setOnClickListener(mOnClickListener);
		mTxtRestName = (TextView) findViewById(R.id.btn_shop);
		
		mBtnSearch = (TextView) findViewById(R.id.btn_search);
		mBtnSearch.setOnClickListener(mOnClickListener);
	}

	private void setGreyFont() {
		mRBOnline.setTextColor(getResources().getColor(R.color.ad_color_gray));
		mRBLocation
				.setTextColor(getResources().getColor(R.color.ad_color_gray));
		mRBOffline.setTextColor(getResources().getColor(R.color.ad_color_gray));
		mRBAll.setTextColor(getResources().getColor(R.color.ad_color_gray));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels both requests so their callbacks do not update this screen after it stops.
		cancelTask(mLoadTask);
		cancelTask(getRestListTask);
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
		mAdapter.refresh();
		mTxtCount.setText(mDataSource.getPaymentCounts());
		mTxtCountTrade.setText(mDataSource.getSumTotalAmount());
		mTxtCountPay.setText(mDataSource.getSumPaymentAmount());
		mTxtCountDiscount.setText(mDataSource.getSumDiscountAmount());
	}

	@Override
	protected void onPrepareData() {
		super.onPrepareData();
		// Starts both requests: records load at once with the current mRestOid, and load again
		// once the restaurant list sets the selected OId. The second call cancels the first if it
		// is still running.
		loadRestList();
		loadingDate(mfromDate, mtoDate,mPayType, mRestOid);
	}

	private void loadRestList() {
		cancelTask(getRestListTask);
		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
				"/api/Restaurant/GetCurrentCtList");
		String paramUrl = "UserToken=" + Config.USER_TOKEN;

		getRestListTask = new MyAsyncTask(1,
				paramUrl, 1) {

			@Override
			protected void onSuccess(Map<?, ?> map) {
				// Clears both lists before refilling them so a repeated load does not duplicate
				// restaurants or shift the name indexes.
				mRestList.clear();
				mRestNameList.clear();
				Gson gson = new Gson();
				// The "data" value is parsed as a JSON array of SettlementRest through a
				// TypeToken.
				mRestList.addAll((Collection<? extends SettlementRest>) gson
						.fromJson(map.get("data").toString(),
								new TypeToken<ArrayList<SettlementRest>>() {
								}.getType()));
				for (SettlementRest item : mRestList) {
					// If several items are marked selected, the last one wins; if none are, the
					// name and OId keep their previous values.
					if (item.isSelected()) {
						mTxtRestName.setText(item.getName());
						mRestOid = item.getOId();
					}
					mRestNameList.add(item.getName());
				}
				// Reloads the records for the restaurant just chosen.
				loadingDate(mfromDate, mtoDate,
						mPayType, mRestOid);
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				super.onFailure(map);
			}

			@Override
			protected void onTimeoutError() {

				AlertUtil.TostTimeOut(SettlementListActivity.this);
			}

		};
		getRestListTask.execute(new String[] { url });
	}

	public void loadingDate(String starttime, String endtime, String status, String oid) {
		// Cancelling first stops a slower older response from overwriting a newer query's results.
		cancelTask(mLoadTask);
		
		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
				"/api/Restaurant/GetPaymentRecord");
		// The payment type is taken from the mPayType field, not the status argument; every call
		// in this class passes mPayType, so the two match.
		String paramUrl = "UserToken=" + Config.USER_TOKEN + "&beginDate="
				+ starttime + "&endDate=" + endtime + "&paymentType="+mPayType +"&customerOid=" + oid;

		mLoadTask = new MyAsyncTask(1,
				paramUrl, 1) {

			@Override
			protected void onSuccess(Map<?, ?> map) {

				mDataSource = new SettlementList();
				mListData.clear();
				Gson mGson = new Gson();
				// The parsed object replaces the empty instance created just above.
				mDataSource = mGson.fromJson(map.get("data").toString(),
						SettlementList.class);
				// Refills the adapter's list in place rather than replacing it.
				mListData.addAll(mDataSource.getPaymentDetail());
				// Pushes the new rows and totals to the views.
				onRefresh();
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				super.onFailure(map);
			}

			@Override
			protected void onTimeoutError() {

				AlertUtil.TostTimeOut(SettlementListActivity.this);
			}

		};
		mLoadTask.execute(new String[] { url });
	}

	/**
	 * Caches a row's five text views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView txtPayTime;
		TextView txtTradeMoney;
		TextView txtPayMoney;
		TextView txtDiscountMoney;
		TextView txtPayType;
	}

	private class paymentAdapter extends BaseCommonAdapter {

		@Override
		protected void refresh() {
			super.refresh();
		}

		@Override
		protected View getItemView(int position, View convertView,
				ViewGroup parent) {

			ViewHolder mViewHolder;
			// Inflates and tags a row only when there is no recycled view to reuse.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.list_settlementlist_child, null);
				mViewHolder = new ViewHolder();
				mViewHolder.txtPayTime = (TextView) convertView
						.findViewById(R.id.txt_paytime);
				
				mViewHolder.txtTradeMoney = (TextView) convertView
						.findViewById(R.id.txt_trade_money);
				mViewHolder.txtPayMoney = (TextView) convertView
						.findViewById(R.id.txt_pay_money);
				mViewHolder.txtDiscountMoney = (TextView) convertView
						.findViewById(R.id.txt_discount_money);
				mViewHolder.txtPayType = (TextView) convertView
						.findViewById(R.id.txt_pay_type);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			SettlementListDetail item = mListData.get(position);

			mViewHolder.txtPayTime.setText(item.getPaymentDate());
			
			mViewHolder.txtTradeMoney.setText(item.getTotalAmount());
			mViewHolder.txtPayMoney.setText(item.getPaymentAmount());
			mViewHolder.txtDiscountMoney.setText(item.getDiscountAmount());
			
			String payStatus = "";
			// The type string is parsed to an int; 1, 2 and 3 map to the online, offline and
			// on-site labels, and any other number leaves the label empty. For example, "3" shows
			// the on-site label.
			switch (Integer.valueOf(item.getPaymentType())) {
			case 1:
				payStatus = "线上支付";
				break;
			case 2:
				payStatus = "线下支付";
				break;
			case 3:
				payStatus = "现场支付";
				break;
			};

			mViewHolder.txtPayType.setText(payStatus);
			return convertView;
		}
	}
}
