/*
 * Shows a store's settlement records (deliveries, returns and gifts) for a date range and a
 * payment status, and starts payment of the unpaid ones. Setup first fetches the store list, and
 * that fetch picks the store oid and then fetches the detail for it. Each detail fetch replaces
 * mDataSource and refills the detail list and the per-product totals, then onRefresh redraws the
 * list, the totals panel and the pay button state. mRestOid and crtStatus are shared by every load
 * path: picking a store, searching and switching the status radio buttons. The pay button hands
 * mDataSource to SettlementWayActivity.
 */
package com.obverix.rantplus.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltavo.utils.ADDebugger;
import com.zaltavo.utils.ADUtils;
import com.zaltavo.widgets.ADCustomDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obverix.rantplus.R;
import com.obverix.rantplus.activities.wxapi.WXPayEntryActivity;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.base.BaseCommonAdapter;
import com.obverix.rantplus.commonutils.AlertUtil;
import com.obverix.rantplus.commonutils.DialogUtil;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.BaseOid;
import com.obverix.rantplus.models.Payment;
import com.obverix.rantplus.models.PaymentCount;
import com.obverix.rantplus.models.PaymentDetail;
import com.obverix.rantplus.models.PaymentExchange;
import com.obverix.rantplus.models.Product;
import com.obverix.rantplus.models.SettlementRest;
import com.obverix.rantplus.utils.CommonUtil;
import com.obverix.rantplus.widgets.AniIndicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

//对账付款
public class SettlementActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Replaced as a whole by each successful detail load. The pay button reads its totals, its
	 * detail list and its openPayment flag.
	 */
	private Payment mDataSource = new Payment();

	/**
	 * Backing list for the ListView adapter. It holds the loaded details sorted with the
	 * PaymentDetail comparator.
	 */
	private ArrayList<PaymentDetail> mDetailListDetail = new ArrayList<>();
	/**
	 * Per-product totals from the last load. setupViews draws them into mPanelItemList, filtered
	 * by crtStatus.
	 */
	private ArrayList<PaymentCount> mCountList = new ArrayList<>();

	/**
	 * Filled in step with mRestNameList, so a position picked in the store dialog indexes both
	 * lists.
	 */
	private ArrayList<SettlementRest> mRestList = new ArrayList<SettlementRest>();
	private ArrayList<String> mRestNameList = new ArrayList<String>();
	/**
	 * Stays empty until the store list marks a store as selected or the user picks one.
	 * onPrepareData skips loading while it is empty, but search and the radio buttons send it as
	 * it is.
	 */
	private String mRestOid = "";
	/**
	 * Caches the row's views on the recycled convertView through setTag, so findViewById runs only
	 * when a row is first inflated.
	 */
	class ViewHolder {
		TextView txtSendDate;
		TextView txtSendType;
		TextView txtPaymentStatus;
		TextView txtPaymentDate;
		LinearLayout item;
		LinearLayout panelPayment;
	}

	private ListView mListPayment;
	private paymentAdapter mAdapter;
	private AniIndicator mIndicator;
	private LinearLayout mPanelItemList;
	private RelativeLayout mPanelIcon;
	private ImageView mImgButton;
	private View mTotalList;
	// 对账页面总计页面控件
	private TextView mTxtTotalCase;
	private TextView mTxtTotalMoney;
	private TextView mTxtCompanyName;
	private TextView mBtnSearch;
	private TextView mBtnPay;
	private View mPanelRestName;
	private LinearLayout mPanelOpenpayment;
	private TextView mTxtRestName;
	// type
	private RadioButton mRBnoPaid;
	private RadioButton mRBhasPaid;
	private RadioButton mRBAll;
	// status
	private final String STATUS_ALL = "-1";
	private final String STATUS_UNPAID = "0";
	private final String STATUS_PAID = "1";
	/**
	 * The current filter. The radio buttons change it, and each load, setupViews and the pay
	 * button visibility follow it.
	 */
	private String crtStatus;

	/**
	 * Kept so a new request can cancel the previous one of the same kind, and so onStop can cancel
	 * both.
	 */
	private MyAsyncTask getDataTask;
	private MyAsyncTask getRestListTask;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// title
		mBtnLeft.setVisibility(View.VISIBLE);
		mTxtTitleContent.setText("对账付款");
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText("支付记录");
		mBtnRight.setOnClickListener(mOnClickListener);

		mListPayment = (ListView) findViewById(R.id.list_payment);
		mAdapter = new paymentAdapter();
		mAdapter.setDataSource(mDetailListDetail);
		mListPayment.setAdapter(mAdapter);
		mPanelItemList = (LinearLayout) findViewById(R.id.panel_itemlist);

		// 默认时间为本月第一天开始
		String today = ADUtils.getCurrentDate();
		// Drops the last two characters (the day) and appends "01", which assumes getCurrentDate
		// ends in a two-digit day.
		today = today.substring(0, today.length() - 2);
		today = today + "01";

		mTxtDateFrom = (TextView) findViewById(R.id.txt_from_date);
		mTxtDateFrom.setText(today);
		mTxtDateFrom.setOnClickListener(mDateTimeClickCommonListener);
		mTxtDateTo = (TextView) findViewById(R.id.txt_to_date);
		mTxtDateTo.setText(ADUtils.getCurrentDate());
		mTxtDateTo.setOnClickListener(mDateTimeClickCommonListener);

		mRBnoPaid = (RadioButton) findViewById(R.id.nopay);
		mRBnoPaid.setOnCheckedChangeListener(this);
		mRBhasPaid = (RadioButton) findViewById(R.id.paid);
		mRBhasPaid.setOnCheckedChangeListener(this);
		mRBAll = (RadioButton) findViewById(R.id.all);
		mRBAll.setOnCheckedChangeListener(this);

		mIndicator = (AniIndicator) findViewById(R.id.indicator);
		mIndicator.setSpaceCount(3);
		mIndicator.setIndicatorColor(getResources().getColor(
				R.color.app_color_orange));
		mIndicator.setIndicatorBackgroundColor(getResources().getColor(
				R.color.app_color_gray));

		// Runs only when the first-of-month string splits into three parts. The month is stored
		// zero-based, so "05" becomes 4, and the day is always 1 here.
		String[] datearr = today.split("-");
		if (datearr.length == 3) {
			mYear = Integer.parseInt(datearr[0]);
			mMonth = Integer.parseInt(datearr[1]) - 1;
			mDay = Integer.parseInt(datearr[2]);
		}
		mfromDate = today;
		mtoDate = ADUtils.getCurrentDate();
		// The layout has this button checked already, so no listener runs here; loadRestList
		// starts the first load.
		mRBnoPaid.setChecked(true);
		// Set by hand because the initial setChecked does not reach onCheckedChanged.
		crtStatus = STATUS_UNPAID;
		// 合计部分
		mPanelIcon = (RelativeLayout) findViewById(R.id.panel_icon);
		mPanelIcon.setOnClickListener(mOnClickListener);
		mImgButton = (ImageView) findViewById(R.id.Img_button);
		mTotalList = findViewById(R.id.panel_total);

		mTxtTotalCase = (TextView) findViewById(R.id.txt_total_case);
		mTxtTotalMoney = (TextView) findViewById(R.id.txt_total_money);
		mBtnPay = (TextView) findViewById(R.id.btn_pay);

		mPanelRestName = findViewById(R.id.panel_shop);
		mPanelRestName.setOnClickListener(mOnClickListener);
		mTxtRestName = (TextView) findViewById(R.id.btn_shop);

		mBtnSearch = (TextView) findViewById(R.id.btn_search);
		mBtnSearch.setOnClickListener(mOnClickListener);

		mPanelOpenpayment = (LinearLayout) findViewById(R.id.panel_openpayment);
		mTxtCompanyName = (TextView) findViewById(R.id.txt_companyname);


		// setCompoundDrawables draws nothing without bounds, so the icon is sized from the search
		// button dimensions first.
		Drawable mPicGlass = getResources().getDrawable(R.drawable.ic_white_glass);
		mPicGlass.setBounds(0, 0, getADDimen(R.dimen.search_button_width), getADDimen(R.dimen.search_button_height));
		mBtnSearch.setCompoundDrawables(mPicGlass, null, null, null);

		this.checkFreeModePanel();
		loadRestList();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Both request tasks are passed to cancelTask when the screen stops, as loadRestList and
		// loadingDate do before starting a new request.
		cancelTask(getDataTask);
		cancelTask(getRestListTask);
	}

	@Override
	protected void onPrepareData() {
		// Reloads only once a store oid is known. Before that, the store list load triggers the
		// first detail load itself.
		if (!mRestOid.isEmpty()) {
			loadingDate(mfromDate, mtoDate, crtStatus, mRestOid);
		}
	}

	/**
	 * Copies the details, sorts them with the PaymentDetail comparator and takes the date part
	 * (the text before the first space) of the last and the first element. A delivery date "A B"
	 * gives "A", so the result reads "lastDate~firstDate". It needs at least one detail, because
	 * on an empty list get(-1) throws IndexOutOfBoundsException.
	 */
	private String getFromTo(){
		ArrayList<PaymentDetail> PostData = new ArrayList<>();
		PostData.addAll(mDataSource.getDeliveryDetail());
		Collections.sort(PostData,new PaymentDetail());
		String[] from = PostData.get(PostData.size()-1).getDeliveryDate().split(" ");
		String[] to = PostData.get(0).getDeliveryDate().split(" ");
		return from[0]+"~"+to[0];
	}
	/**
	 * Sorts the detail oids into three lists by settleType: 0 for delivery, 1 for return, 2 for
	 * free. Any other number is dropped, and a non-numeric settleType makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	private PaymentExchange mergeList(){
		PaymentExchange PostData = new PaymentExchange();
		ArrayList<BaseOid> DeliveryList = new ArrayList<>();
		ArrayList<BaseOid> ReturnList = new ArrayList<>();
		ArrayList<BaseOid> FreeList = new ArrayList<>();

		for (PaymentDetail item : mDataSource.getDeliveryDetail()){
			BaseOid baseOid = new BaseOid();
			baseOid.setOId(item.getOId());
			switch (Integer.valueOf(item.getSettleType())){
				case 0://DELIVERY
					DeliveryList.add(baseOid);
					break;
				case 1://RETURN
					ReturnList.add(baseOid);
					break;
				case 2://FREE
					FreeList.add(baseOid);
					break;
				default:
					break;
			}
		}
		PostData.setDeliveryOidDetail(DeliveryList);
		PostData.setReturnOidDetail(ReturnList);
		PostData.setFreeOidDetail(FreeList);
		return PostData;
	}
	/**
	 * Called after each successful detail load, once the lists have been refilled.
	 */
	@Override
	protected void onRefresh() {
		super.onRefresh();
		mAdapter.refresh();
		if (mAdapter.getCount() == 0) {
			ADToastS(getString(R.string.no_msg));
		}
		// 明细合计
		setupViews();
		mTxtTotalCase.setText(mDataSource.getTotalQty());
		mTxtTotalMoney.setText(mDataSource.getTotalAmount());
		// 控制是否开启付款
		if(mDataSource.getOpenPayment().equals("0")){
			mPanelOpenpayment.setVisibility(View.VISIBLE);
			mTxtCompanyName.setText(mDataSource.getCompanyName());
			mBtnPay.setBackgroundColor(getResources().getColor(R.color.ad_color_gray));
			mBtnPay.setOnClickListener(null);
		}else if(mDataSource.getOpenPayment().equals("1")){
			mPanelOpenpayment.setVisibility(View.GONE);
			mBtnPay.setBackgroundColor(getResources().getColor(R.color.ad_color_white));
			mBtnPay.setOnClickListener(mOnClickListener);
		}

	}

	/**
	 * Used when the store changes, so the old store's rows and totals are not shown. It writes
	 * exactly the strings "0.0" and "0" that the pay button's first guard checks. mDataSource's
	 * detail list itself is left as loaded.
	 */
	private void cleanData() {
		mDetailListDetail.clear();
		mCountList.clear();
		mDataSource.setTotalQty("0");
		mDataSource.setTotalAmount("0.0");
		mAdapter.refresh();
		// 明细合计
		setupViews();
		mTxtTotalCase.setText(mDataSource.getTotalQty());
		mTxtTotalMoney.setText(mDataSource.getTotalAmount());
	}

	/**
	 * Rebuilds the totals panel from scratch, with one inflated row per matching PaymentCount. A
	 * count whose status equals crtStatus gets a row, and under STATUS_ALL the second block gives
	 * every count a row.
	 */
	public void setupViews() {
		mPanelItemList.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = 2;
		params.bottomMargin = 2;

		for (PaymentCount item : mCountList) {
			if(item.getPaymentStatus().equals(crtStatus)){
				LinearLayout itemchildview = (LinearLayout) mLayoutInflater
						.inflate(R.layout.linear_payment_total_item, null);
				TextView txtitemname = (TextView) itemchildview
						.findViewById(R.id.txt_payment_count_name);
				TextView txtitemnum = (TextView) itemchildview
						.findViewById(R.id.txt_payment_count_num);
				TextView txtitemmoeny = (TextView) itemchildview
						.findViewById(R.id.txt_payment_count_money);
				txtitemname.setText(item.getProductName());
				txtitemname.append(getUnitName(item.getProductUnit()));
				txtitemnum.setText(item.getTotalQty());
				txtitemmoeny.setText(item.getTotalAmount());
				mPanelItemList.addView(itemchildview, params);
			}
			if(crtStatus.equals(STATUS_ALL)){
				LinearLayout itemchildview = (LinearLayout) mLayoutInflater
						.inflate(R.layout.linear_payment_total_item, null);
				TextView txtitemname = (TextView) itemchildview
						.findViewById(R.id.txt_payment_count_name);
				TextView txtitemnum = (TextView) itemchildview
						.findViewById(R.id.txt_payment_count_num);
				TextView txtitemmoeny = (TextView) itemchildview
						.findViewById(R.id.txt_payment_count_money);
				txtitemname.setText(item.getProductName());
				txtitemname.append(getUnitName(item.getProductUnit()));
				txtitemnum.setText(item.getTotalQty());
				txtitemmoeny.setText(item.getTotalAmount());
				mPanelItemList.addView(itemchildview, params);
			}
		}
	}

	/**
	 * Shared by the title button, search, pay, store picker and totals toggle, and switched on the
	 * id of the clicked view.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.btn_search:

					loadingDate(mfromDate, mtoDate, crtStatus, mRestOid);
					break;

				case R.id.btn_title_right:
					startActivity(new Intent(SettlementActivity.this,
							SettlementListActivity.class));
					break;

				case R.id.btn_pay:
					// String comparison against the zero values written by cleanData, followed by
					// a numeric check that blocks negative totals. Neither case leaves the screen.
					if (mDataSource.getTotalAmount().equals("0.0") || mDataSource.getTotalQty().equals("0")) {
						createCustomDialog("不存在需要支付的单据");
						break;
					}
					if (Float.valueOf(mDataSource.getTotalAmount()) < 0) {
						createCustomDialog("金额小于0，无需支付！");
						break;
					}

					// Passes the loaded Payment, the store oid, the date-range remark and the oid
					// lists grouped by type. WXPayEntryActivity.TYPE is set to SETTLEMENT before
					// the next screen starts.
					Intent mIntent = new Intent(SettlementActivity.this,SettlementWayActivity.class);
					mIntent.putExtra("data", mDataSource);
					mIntent.putExtra("restoid",mRestOid);
					mIntent.putExtra("remark", getFromTo());
					mIntent.putExtra("postdata", mergeList());
					ADDebugger.LogDeb("from to : "+getFromTo());
					WXPayEntryActivity.TYPE = WXPayEntryActivity.SETTLEMENT;
					startActivity(mIntent);
					break;

				case R.id.panel_shop:
					// The dialog lists mRestNameList. Picking a store sets the oid and name and
					// clears the shown data, but does not reload; a search or a status change
					// fetches the new store.
					DialogUtil.makeAlertCustomDialog(SettlementActivity.this, "当前店面",
							mRestNameList, new DialogUtil.AlertItemClick() {
								@Override
								public void ItemClick(AdapterView<?> parent, View view, int position, long id, ADCustomDialog dialog) {
									mRestOid = mRestList.get(position).getOId();
									mTxtRestName.setText(mRestNameList.get(position));
									cleanData();
									dialog.dismiss();
								}
							}, "退出", null, null,
							null);
					break;

				// Toggles the totals panel and swaps the open and close icon to match.
				case R.id.panel_icon:
					if (mTotalList.getVisibility() == View.GONE) {
						mTotalList.setVisibility(View.VISIBLE);
						mImgButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_status_open));
					} else {
						mTotalList.setVisibility(View.GONE);
						mImgButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_status_close));
					}
					break;
			}
		}
	};

	/**
	 * 获取当前可以用的店面列表
	 */
	private void loadRestList() {
		// Cancels any earlier store-list task before replacing the field.
		cancelTask(getRestListTask);
		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
				"/api/Restaurant/GetCurrentCtList");

		String queryString = "UserToken=" + Config.USER_TOKEN;
		getRestListTask = new MyAsyncTask(1, queryString, 1) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				mRestList.clear();
				mRestNameList.clear();
				// Gson parses the "data" value into a list of SettlementRest.
				mRestList.addAll(new Gson().<Collection<? extends SettlementRest>>fromJson(
						map.get("data").toString(),
						new TypeToken<ArrayList<SettlementRest>>() {
						}.getType()));
				// If several stores are marked selected, the last one wins. If none is, mRestOid
				// and the shown name keep their earlier values.
				for (SettlementRest item : mRestList) {
					if (item.isSelected()) {
						mTxtRestName.setText(item.getName());
						mRestOid = item.getOId();
					}
					mRestNameList.add(item.getName());
				}
				// Loads details right away with whatever oid is current, which may still be empty.
				loadingDate(mfromDate,mtoDate,crtStatus,mRestOid);
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				super.onFailure(map);
			}

			@Override
			protected void onTimeoutError() {
				AlertUtil.TostTimeOut(SettlementActivity.this);
			}
		};
		getRestListTask.execute(url);
	}
	private void loadingDate(String starttime, String endtime,
							 String status, String oid) {
		cancelTask(getDataTask);

		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
				"/api/Restaurant/GetCheckPayByCustomerOid");
		// paymentType comes from the field crtStatus, not the status parameter. Every caller
		// passes crtStatus, so the two agree.
		String queryString = "UserToken=" + Config.USER_TOKEN + "&beginDate="
				+ starttime + "&endDate=" + endtime + "&paymentType="
				+ crtStatus + "&customerOid=" + oid;
		getDataTask = new MyAsyncTask(1, queryString, 1) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				JSONObject data = new JSONObject();

				mDetailListDetail.clear();
				mCountList.clear();
				// mDataSource is loaded only here. onRefresh and the pay button, which reads it,
				// rely on a successful load having happened; cleanData only zeroes its totals.
				mDataSource = new Gson().fromJson(map.get("data").toString(), Payment.class);

				// Sorts only when details arrived. An empty result leaves the adapter list empty,
				// and onRefresh then shows the no-message toast.
				if(!mDataSource.getDeliveryDetail().isEmpty()){
					mDetailListDetail.addAll(mDataSource.getDeliveryDetail());
					Collections.sort(mDetailListDetail,new PaymentDetail());
				}

				mCountList.addAll(mDataSource.getProTotals());

				onRefresh();
			}

			@Override
			protected void onFailure(Map<?, ?> map) {

				super.onFailure(map);
			}

			@Override
			protected void onTimeoutError() {
				AlertUtil.TostTimeOut(SettlementActivity.this);
			}
		};
		getDataTask.execute(url);
	}

	/**
	 * 根据状态过滤
	 */
	public ArrayList<PaymentDetail> filterData(
			ArrayList<PaymentDetail> source, String status) {
		ArrayList<PaymentDetail> details = new ArrayList<PaymentDetail>();
		for (PaymentDetail detail : source) {
			if (detail.getPaymentStatus().equals(status)) {
				details.add(detail);
			}
		}
		return details;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Only the newly checked button acts; the callback for the button being unchecked, with
		// false, is ignored. All three are reset to grey, the chosen one turns orange, and the
		// list reloads with the new status.
		if (isChecked) {
			mRBnoPaid.setTextColor(getResources().getColor(
					R.color.ad_color_gray));
			mRBhasPaid.setTextColor(getResources().getColor(
					R.color.ad_color_gray));
			mRBAll.setTextColor(getResources().getColor(
					R.color.ad_color_gray));
			switch (buttonView.getId()) {
				case R.id.nopay:
					mRBnoPaid.setTextColor(getResources().getColor(
							R.color.app_color_orange));
					crtStatus = STATUS_UNPAID;
					// Indicator index 0, 1 or 2 follows the button order. Only the unpaid view
					// keeps the pay button visible.
					mIndicator.setStateChange(0);
					mBtnPay.setVisibility(View.VISIBLE);
					loadingDate(mfromDate, mtoDate, crtStatus, mRestOid);
					break;

				case R.id.paid:
					mRBhasPaid.setTextColor(getResources().getColor(
							R.color.app_color_orange));
					crtStatus = STATUS_PAID;
					mIndicator.setStateChange(1);
					mBtnPay.setVisibility(View.GONE);
					loadingDate(mfromDate, mtoDate, crtStatus, mRestOid);
					break;

				case R.id.all:
					mRBAll.setTextColor(getResources().getColor(
							R.color.app_color_orange));
					crtStatus = STATUS_ALL;
					mIndicator.setStateChange(2);
					mBtnPay.setVisibility(View.GONE);
					loadingDate(mfromDate, mtoDate, crtStatus, mRestOid);
					break;
			}
		}
	}

	private class paymentAdapter extends BaseCommonAdapter {

		@Override
		protected void refresh() {
			super.refresh();
		}

		@Override
		protected View getItemView(int position, View convertView,
								   ViewGroup parent) {
			ViewHolder mViewHolder = null;
			// Inflates a row and looks up its views only when there is no recycled view. Otherwise
			// it reuses the holder stored in the tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_payment_child, null);

				mViewHolder = new ViewHolder();

				mViewHolder.txtSendDate = (TextView) convertView
						.findViewById(R.id.txt_send_date);
				mViewHolder.txtSendType = (TextView) convertView
						.findViewById(R.id.txt_record_type);
				mViewHolder.txtPaymentStatus = (TextView) convertView
						.findViewById(R.id.txt_payment_status);
				mViewHolder.panelPayment = (LinearLayout) convertView
						.findViewById(R.id.panel_payment);
				mViewHolder.txtPaymentDate = (TextView) convertView
						.findViewById(R.id.txt_payment_date);
				mViewHolder.item = (LinearLayout) convertView
						.findViewById(R.id.item_detail);

				convertView.setTag(mViewHolder);
			} else {

				mViewHolder = (ViewHolder) convertView.getTag();
			}

			PaymentDetail payment = (PaymentDetail) getItem(position);
			mViewHolder.txtSendDate.setText(payment.getDeliveryDate());
			String settleType = "";
			// Maps settleType 0, 1 and 2 to the send, return and gift labels in parentheses. Any
			// other value shows an empty label.
			if(payment.getSettleType().equals("0")){
				settleType = "(" + CommonUtil.ListType.SendList.getText() + ")";
			}else if(payment.getSettleType().equals("1")){
				settleType = "(" + CommonUtil.ListType.BackList.getText() + ")";
			}else if(payment.getSettleType().equals("2")){
				settleType = "(" + CommonUtil.ListType.GiftList.getText() + ")";
			}

			mViewHolder.txtSendType
					.setText(settleType);
			mViewHolder.txtPaymentDate.setText(payment.getPaymentDate());

			// Only "0" counts as unpaid, shown in red with the payment date panel hidden. Every
			// other status is shown as paid.
			if (STATUS_UNPAID.equals(payment.getPaymentStatus())) {
				mViewHolder.txtPaymentStatus.setText("未支付");
				mViewHolder.txtPaymentStatus.setTextColor(getResources()
						.getColor(R.color.ad_color_red));
				mViewHolder.panelPayment.setVisibility(View.GONE);
			} else {
				mViewHolder.txtPaymentStatus.setText("已支付");
				mViewHolder.txtPaymentStatus.setTextColor(getResources()
						.getColor(R.color.app_color_green));
				mViewHolder.panelPayment.setVisibility(View.VISIBLE);
			}
			LinearLayout ll;
			ArrayList<Product> items = payment.getProductDetail();
			// Recycled rows still hold the product rows of the item they showed before, so they
			// are removed before this item's products are added.
			mViewHolder.item.removeAllViews();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.topMargin = 5;
			params.bottomMargin = 5;
			for (Product item : items) {
				ll = (LinearLayout) mLayoutInflater.inflate(R.layout.list_payment_child_item, null);
				TextView name = (TextView) ll.findViewById(R.id.txt_payment_item_name);
				TextView sendnum = (TextView) ll.findViewById(R.id.txt_payment_item_num);
				TextView settlenum = (TextView) ll.findViewById(R.id.txt_payment_item_settlenum);
				TextView money = (TextView) ll.findViewById(R.id.txt_payment_item_money);
				//内容填充
				name.setText(item.getProductName());
				name.append(getUnitName(item.getProductUnit()));
				sendnum.setText(item.getSendQty());
				settlenum.setText(item.getPrice());
				money.setText(item.getAmount());
				//加入总容器
				mViewHolder.item.addView(ll, params);
			}

			return convertView;
		}

	}
}
