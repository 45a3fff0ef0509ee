/*
 * Drives a payment screen that either settles a customer account or pays for one or more existing
 * orders, picked by the "data" intent extra: absent means the account settlement, a JSON array
 * means several orders, anything else means one order. onCreate shows the panels for that flow and
 * starts the matching load (getExchangeData, getListOrderDetail or getOrderDetail), whose success
 * callbacks fill the text views. The radio and checkbox listeners keep payway, tradeway and
 * orderPayWay up to date. The pay button reads the amount back from those text views and calls
 * upload, uploadPayListOrder or uploadPayOrder. Each of these posts a body built from the loaded
 * data, then hands the response to the WeChat SDK, to Alipay's PayTask on a worker thread
 * (reported back through mHandler), or to a result screen or dialog.
 */
package com.obverix.rantplus.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zaltavo.base.ADBaseActivity;
import com.zaltavo.utils.ADDebugger;
import com.zaltavo.utils.ADImageLoader;
import com.zaltavo.widgets.ADCustomDialog;
import com.google.gson.Gson;
import com.obverix.rantplus.R;
import com.obverix.rantplus.activities.wxapi.WXPayEntryActivity;
import com.obverix.rantplus.alipay.PayResult;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.base.BaseCommonAdapter;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.BaseOid;
import com.obverix.rantplus.models.BizData;
import com.obverix.rantplus.models.OrderDetail;
import com.obverix.rantplus.models.OrderDetailList;
import com.obverix.rantplus.models.Payment;
import com.obverix.rantplus.models.PaymentDetail;
import com.obverix.rantplus.models.PaymentExchange;
import com.obverix.rantplus.models.SettlementListOrderPayment;
import com.obverix.rantplus.models.SettlementPost;
import com.obverix.rantplus.utils.CommonUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that picks a payment method and sends the pay request; each of its loads and pay requests
 * is a MyAsyncTask field, replaced and cancelled before a new one of the same kind starts.
 */
public class SettlementWayActivity extends BaseActivity {
	private Button mBtnPay;
	private ListView mListView;
	// group
	private TextView mTxtShouldPay, mTxtCompanyDiscount, mTxtOurDiscount,
			mTxtPayMoney;
	private RadioButton mRBWeixin, mRBZfb, mRBHdfk;
	private CheckBox mCBInteger;

	/**
	 * Holds whichever pay request was sent last; upload, uploadPayOrder and uploadPayListOrder all
	 * assign it, so only one pay request is tracked at a time.
	 */
	private ADBaseActivity.MyAsyncTask mloadTask;
	private ADBaseActivity.MyAsyncTask mGetOrderTask;
	private ADBaseActivity.MyAsyncTask getExchangeTask;
	private ADBaseActivity.MyAsyncTask getListOrderTask;

	private TextView mTxtCount;


	/**
	 * Sent as PaymentWay in the settlement body. Both WeChat radios set it to 0 and both Alipay
	 * radios set it to 1; the cash radios leave it unchanged.
	 */
	private int payway = WEIXIN_PAYWAY;
	public static int WEIXIN_PAYWAY = 0;
	public static int ZFB_PAYWAY = 1;

	/**
	 * Note the numbering is the reverse of the payway constants (Alipay 0, WeChat 1); the
	 * listeners always set payway and tradeway together, so the pairs stay (0,1) for WeChat and
	 * (1,0) for Alipay.
	 */
	public static int ZFB_TRADEWAY = 0;
	public static int WEIXIN_TRADEWAY = 1;

	/**
	 * Values sent as PaymentMethod in the order pay bodies; the listeners set orderPayWay to 1, 2
	 * or 3.
	 */
	public static int ORDER_NULL = 0;
	public static int ORDER_WEIXIN_PAY = 1;
	public static int ORDER_ZFB_PAY = 2;
	public static int ORDER_CASH = 3;
	public static int ORDER_PUBLIC_NUMBER = 4;
	
	
	/**
	 * Starts at 1, pairing with the default payway of 0 so that the settlement upload takes its
	 * WeChat branch before any radio is touched.
	 */
	private int tradeway = WEIXIN_TRADEWAY;
	/**
	 * Matches the WeChat radio buttons that initView checks by default.
	 */
	private int orderPayWay = ORDER_WEIXIN_PAY;
	/**
	 * Taken from the "remark" extra in the settlement flow and copied into ReceivablesSummary by
	 * getPostData; it stays empty in the order flows.
	 */
	private String ReceivablesSummary = "";

	// foot
	private RadioButton mRBFootWeixin, mRBFootZfb, mRBFootHdfk;
	/**
	 * Footer view added below the order list in the order flows; it holds the order number, sum,
	 * discount and exchange texts as well as the footer pay radios.
	 */
	private View mViewListfoot;
	private TextView mTxtOrderNumber, mTxtOrderSum, mTxtExchange,
			mTxtMallMoeny, mTxtDiscountMoeny, mTxtDiscountRemark;

	/**
	 * Delivery details for the settlement flow, read from the "data" extra; getPostData walks its
	 * entries to sort the order ids by settle type.
	 */
	private Payment mDataSource;
	/**
	 * Customer id from the "restoid" extra, sent as customerOid in the exchange query and in the
	 * settlement body.
	 */
	private String mRestOid = "";

	/**
	 * Only getExchangeData assigns this, and getExchangeData runs only in the settlement flow, so
	 * the field stays null in both order flows.
	 */
	private ExchangeData mExchangeData;
	/**
	 * Filled by getListOrderDetail; getPayListOrder later reads its order list and deductible
	 * amount, so a list payment needs this load to have succeeded first.
	 */
	private SettlementListOrderPayment mListOrderPaymentData;// 列表数据

	/**
	 * Filled by getOrderDetail; getPayOrder reads it without a null check.
	 */
	private OrderDetail mOrderDetail;// 详情数据

	/**
	 * Overwritten in onCreate by the "data" extra, so it is null when that extra is missing. Null
	 * selects the settlement flow, a leading "[" selects the multi-order flow, and any other value
	 * selects the single-order flow.
	 */
	private String mExtraData = "";

	/**
	 * Adapter for the single-order flow; it shows one row per product in mProductList.
	 */
	private OrderDetailAdapter mAdapter;
	ListOrderDetailAdapter mListOrderDetailAdapter;

	/**
	 * Product lines of the single order. The list object is kept and only cleared and refilled,
	 * because the adapter was given this same list.
	 */
	private ArrayList<OrderDetailList> mProductList = new ArrayList<OrderDetailList>();

	/**
	 * Replaced in onCreate by the "postdata" extra and serialised with Gson as the body of the
	 * exchange query.
	 */
	private PaymentExchange PostData = new PaymentExchange();
	// 微信
	private IWXAPI msgApi;
	/**
	 * Orders shown by the multi-order adapter. Like mProductList, it is cleared and refilled in
	 * place so the adapter keeps seeing the same list.
	 */
	private ArrayList<OrderDetail> mOrderDetailList = new ArrayList<OrderDetail>();

	/**
	 * initView runs before the extras are read because both branches below change the visibility
	 * of views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBtnLeft.setVisibility(View.VISIBLE);
		mTxtTitleContent.setText("支付方式");

		initView();

		mExtraData = getIntent().getStringExtra("data");
		mRestOid = getIntent().getStringExtra("restoid");
		PostData = (PaymentExchange) getIntent().getSerializableExtra(
				"postdata");

		// Order flows: the settlement panel and count are hidden, the footer with the order totals
		// and footer radios is attached to the list, and the order details are fetched.
		if (this.mExtraData != null) {// 从订单进来

			this.findViewById(R.id.panel_common_payment)
					.setVisibility(View.GONE);
			this.findViewById(R.id.txt_label_count).setVisibility(View.GONE);
			mTxtCount.setVisibility(View.GONE);
			mViewListfoot.findViewById(R.id.panel_order_total).setVisibility(
					View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);

			mListView.addFooterView(mViewListfoot);
			mRBFootHdfk.setVisibility(View.VISIBLE);

			// A JSON array of order ids means several orders, and each gets its own row. Any other
			// string is one order's number, or a JSON object holding one.
			if (mExtraData.startsWith("[")) {
				mListOrderDetailAdapter = new ListOrderDetailAdapter();
				mListOrderDetailAdapter.setDataSource(mOrderDetailList);
				mListView.setAdapter(mListOrderDetailAdapter);

				getListOrderDetail();
			} else {

				mAdapter = new OrderDetailAdapter();
				mAdapter.setDataSource(mProductList);
				mListView.setAdapter(mAdapter);

				getOrderDetail();
			}
		} else {
			// 普通获取交易信息方法
			this.findViewById(R.id.panel_common_payment).setVisibility(
					View.VISIBLE);
			this.findViewById(R.id.txt_label_count).setVisibility(View.VISIBLE);
			mTxtCount.setVisibility(View.VISIBLE);
			mViewListfoot.findViewById(R.id.panel_order_total).setVisibility(
					View.GONE);
			mListView.setVisibility(View.GONE);
			mRBHdfk.setVisibility(View.GONE);

			// Settlement flow: the list and the cash radio are hidden, so only WeChat and Alipay
			// can be chosen here.
			Intent intent = getIntent();
			mDataSource = (Payment) intent.getSerializableExtra("data");

			ReceivablesSummary = intent.getStringExtra("remark");
		}

		// The WeChat API object is created in every flow, because checkWXPay and the WeChat
		// branches of all three pay methods use it.
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp("YOUR_WX_APP_ID");

		// The exchange data is needed only by the settlement flow; the order flows get their
		// amounts from their own loads.
		if (mExtraData == null) {
			getExchangeData();
		}
	}

	// 初始化控件
	private void initView() {
		// common
		mTxtShouldPay = (TextView) findViewById(R.id.txt_should_pay);
		// Views of the settlement panel; getExchangeData and calculateMoneyBySettlement write into
		// them.
		mTxtCompanyDiscount = (TextView) findViewById(R.id.txt_company_discount);
		mTxtOurDiscount = (TextView) findViewById(R.id.txt_our_discount);
		mTxtPayMoney = (TextView) findViewById(R.id.txt_pay_money);
		mRBWeixin = (RadioButton) findViewById(R.id.rb_weixin);
		mRBZfb = (RadioButton) findViewById(R.id.rb_zfb);
		mRBHdfk = (RadioButton) findViewById(R.id.rb_hdfk);
		mTxtCount = (TextView) findViewById(R.id.txt_count);

		mBtnPay = (Button) findViewById(R.id.btn_pay);
		mListView = (ListView) findViewById(R.id.list_main);

		// The footer is inflated without a parent, so its views must be looked up on mViewListfoot
		// and not on the activity.
		mViewListfoot = mLayoutInflater.inflate(R.layout.settlementway_foot,
				null);
		mTxtOrderNumber = (TextView) mViewListfoot
				.findViewById(R.id.txt_order_number);
		mTxtOrderSum = (TextView) mViewListfoot.findViewById(R.id.txt_order_sum);
		mTxtExchange = (TextView) mViewListfoot.findViewById(R.id.txt_exchange);
		mTxtDiscountMoeny = (TextView) mViewListfoot
				.findViewById(R.id.txt_discount_money);

		mTxtDiscountRemark = (TextView) mViewListfoot
				.findViewById(R.id.txt_discount_remark);

		mRBFootWeixin = (RadioButton) mViewListfoot
				.findViewById(R.id.rb_foot_weixin);
		mRBFootZfb = (RadioButton) mViewListfoot.findViewById(R.id.rb_foot_zfb);
		mRBFootHdfk = (RadioButton) mViewListfoot
				.findViewById(R.id.rb_foot_hdfk);

		// Each radio is checked before its listener is attached, so the default WeChat choice does
		// not fire the listener; the field defaults already match it.
		mRBFootWeixin.setChecked(true);
		mRBFootWeixin.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mRBFootZfb.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mRBFootHdfk.setOnCheckedChangeListener(mOnCheckedChangeListener);

		// Toggling the points checkbox recomputes the settlement amounts through
		// calculateMoneyBySettlement.
		mCBInteger = (CheckBox) findViewById(R.id.cb_integer);
		mCBInteger.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mTxtMallMoeny = (TextView) findViewById(R.id.txt_mall_moeny);

		mRBWeixin.setChecked(true);
		mRBWeixin.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mRBZfb.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mRBHdfk.setOnCheckedChangeListener(mOnCheckedChangeListener);

		// All pay paths go through mOnClickListener, which chooses the request from mExtraData and
		// the current pay way.
		mBtnPay.setOnClickListener(mOnClickListener);
	}

	// 处理事件
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		// One listener serves the header radios, the footer radios and the points checkbox. A
		// radio being unchecked is ignored, because the radio that takes its place reports the new
		// choice; only the checkbox reacts both ways.
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				switch (buttonView.getId()) {
				case R.id.rb_zfb:
					payway = ZFB_PAYWAY;
					tradeway = ZFB_TRADEWAY;
					orderPayWay = ORDER_ZFB_PAY;
					break;
				case R.id.rb_weixin:
					payway = WEIXIN_PAYWAY;
					tradeway = WEIXIN_TRADEWAY;
					orderPayWay = ORDER_WEIXIN_PAY;
					break;
				// Cash on delivery changes only orderPayWay, so payway and tradeway keep the last
				// WeChat or Alipay choice; only the order pay methods read orderPayWay as the
				// method.
				case R.id.rb_hdfk:
					orderPayWay = ORDER_CASH;
					break;
				case R.id.rb_foot_zfb:
					payway = ZFB_PAYWAY;
					tradeway = ZFB_TRADEWAY;
					orderPayWay = ORDER_ZFB_PAY;
					break;
				case R.id.rb_foot_weixin:
					payway = WEIXIN_PAYWAY;
					tradeway = WEIXIN_TRADEWAY;
					orderPayWay = ORDER_WEIXIN_PAY;
					break;
				case R.id.rb_foot_hdfk:
					orderPayWay = ORDER_CASH;
					break;
				// Checking the points box subtracts the points money from the amount to pay, and
				// unchecking adds it back.
				case R.id.cb_integer:
					calculateMoneyBySettlement(true);
					break;
				}
			} else {
				switch (buttonView.getId()) {
				case R.id.cb_integer:
					calculateMoneyBySettlement(false);
					break;
				}
			}
		}
	};

	/**
	 * The amount checked here is read back from the screen: the footer order sum in the order
	 * flows and mTxtCount in the settlement flow. Float.valueOf parses that text, so the text must
	 * be numeric.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (mExtraData != null) {// 从订单进来
				// In the order flows every pay way goes through the same negative-amount check and
				// then the same upload call; the pay way matters only once the server responds.
				// For example, a sum of "-1.00" shows the dialog and nothing is sent.
				float fee = Float.valueOf(mTxtOrderSum.getText().toString());
				// 当前是从集合订单进来的
				if (mExtraData.startsWith("[")) {
					if (orderPayWay == ORDER_ZFB_PAY) {
						if (fee < 0) {
							createDialog("支付金额不能低于0元",
									SettlementWayActivity.this);
							return;
						}
						uploadPayListOrder();
					} else if (orderPayWay == ORDER_WEIXIN_PAY) {
						if (fee < 0) {
							createDialog("支付金额不能低于0元",
									SettlementWayActivity.this);
							return;
						}
						uploadPayListOrder();
					} else if (orderPayWay == ORDER_CASH) {
						if (fee < 0) {
							createDialog("支付金额不能低于0元",
									SettlementWayActivity.this);
							return;
						}
						uploadPayListOrder();
					}
				} else {//从单个订单进来
					if (orderPayWay == ORDER_ZFB_PAY) {
						if (fee < 0) {
							createDialog("支付金额不能低于0元",
									SettlementWayActivity.this);
							return;
						}
						uploadPayOrder();
					} else if (orderPayWay == ORDER_WEIXIN_PAY) {
						if (fee < 0) {
							createDialog("支付金额不能低于0元",
									SettlementWayActivity.this);
							return;
						}
						uploadPayOrder();
					} else if (orderPayWay == ORDER_CASH) {
						if (fee < 0) {
							createDialog("支付金额不能低于0元",
									SettlementWayActivity.this);
							return;
						}
						uploadPayOrder();
					}
				}

			} else {   //普通结算流程
				// mTxtCount starts as the server's HandleAmount and is replaced by the computed
				// amount whenever the points checkbox changes.
				float fee = Float.valueOf(mTxtCount.getText().toString());

				// Only the WeChat and Alipay values are handled here; the settlement flow hides
				// its cash radio.
				if (payway == ZFB_PAYWAY) {
					if (fee < 0) {
						createDialog("支付金额不能低于0元",
								SettlementWayActivity.this);
						return;
					}

					upload();
				} else if (payway == WEIXIN_PAYWAY) {
					if (fee < 0) {
						createDialog("支付金额不能低于0元",
								SettlementWayActivity.this);
						return;
					}
					upload();
				}
			}
		}
	};

	@Override
	protected void onPrepareData() {

	}

	/**
	 * A pay request still in flight is cancelled when the screen leaves view. The loads, which
	 * start only in onCreate, run on until the screen is destroyed.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		cancelTask(mloadTask);
	};

	/**
	 * Only the three loads are cancelled here; onStop has already cancelled the pay request.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelTask(mGetOrderTask);
		cancelTask(getExchangeTask);
		cancelTask(getListOrderTask);
	}

	// --------------------------------------服务器请求
	/**
	 * 获取结算信息
	 */
	private void getExchangeData() {
		// Cancels any earlier exchange query so that only the latest response fills the views.
		cancelTask(getExchangeTask);

		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
				"/api/Restaurant/GetPayByCustomerOid");

		// The user token and customer id go in the query string, while PostData goes in the
		// request body.
		url += ("?" + "UserToken=" + Config.USER_TOKEN + "&customerOid=" + mRestOid);

		getExchangeTask = new MyAsyncTask(3, new Gson()
				.toJson(PostData), 1) {

			@Override
			protected void onSuccess(Map<?, ?> map) {
				// The response's "data" member is parsed into ExchangeData by Gson, which matches
				// the JSON keys to its field names.
				mExchangeData = new Gson().fromJson(map.get("data").toString(),
						ExchangeData.class);

				// A zero point count hides the points checkbox together with its divider, so
				// calculateMoneyBySettlement can then be reached only by code.
				if (mExchangeData.getExchangeIntegrate() == 0) {
					findViewById(R.id.line01).setVisibility(View.GONE);
					mCBInteger.setVisibility(View.GONE);
				} else {
					findViewById(R.id.line01).setVisibility(View.VISIBLE);
					mCBInteger.setVisibility(View.VISIBLE);
					mCBInteger.setText("可使用"
							+ mExchangeData.getExchangeIntegrate() + "积分抵"
							+ mExchangeData.getExchangeMoney() + "元");
				}

				mTxtMallMoeny.setText(mExchangeData.getOrderExchangeMoney()
						+ "");
				mTxtShouldPay.setText(mExchangeData.getTotalAmount() + "");

				// The first amount to pay is total minus order exchange money. For example, total
				// "120.00" and order exchange "20.00" give 100.0, which is then formatted by
				// CommonUtil.getDecimalN with 2.
				mTxtPayMoney.setText(CommonUtil.getDecimalN(
						2,
						""
								+ (Float.valueOf(mExchangeData.getTotalAmount()) - Float
										.valueOf(mExchangeData
												.getOrderExchangeMoney()))));
				// mTxtCount starts as the server's HandleAmount, not the value computed above,
				// until the checkbox changes it.
				mTxtCount.setText(mExchangeData.getHandleAmount() + "");
			}
		};

		getExchangeTask.execute(url);
	}

	/**
	 * Recomputes the settlement amount from the loaded ExchangeData and writes the same value to
	 * both mTxtPayMoney and mTxtCount. getPostData sends the first as ActualAmount, and the click
	 * handler checks the second.
	 */
	private void calculateMoneyBySettlement(boolean isHasInteger) {
		// The method does nothing until the exchange query has succeeded.
		if (mExchangeData != null) {
			Float result = Float.valueOf(0.0f);

			// For example, total 100, points money 5 and order exchange 10 give 85 when the box is
			// checked and 90 when it is not.
			if (isHasInteger) {
				result = Float.valueOf(mExchangeData.getTotalAmount())
						- Float.valueOf(mExchangeData.getExchangeMoney())
						- Float.valueOf(mExchangeData.getOrderExchangeMoney());
			} else {
				result = Float.valueOf(mExchangeData.getTotalAmount())
						- Float.valueOf(mExchangeData.getOrderExchangeMoney());
			}

			mTxtPayMoney.setText(CommonUtil.getDecimalN(2, ""
					+ result));
			mTxtCount.setText(CommonUtil.getDecimalN(2, ""
					+ result));
		}
	}

	/**
	 * 检查当前手机是否可以使用微信支付
	 * 
	 * @return
	 */
	private boolean checkWXPay() {
		// Returns true for every pay way except WeChat; only a WeChat choice is tested against the
		// installed app's API level.
		boolean isPaySupported = true;

		// All three pay methods call this, including the settlement upload, and it reads
		// orderPayWay even there; the settlement radios set orderPayWay together with payway.
		if (orderPayWay == ORDER_WEIXIN_PAY) {
			// 微信支付所需的最低 SDK 版本
			if (msgApi.getWXAppSupportAPI() >= 570425345) {
				isPaySupported = true;
			} else {
				isPaySupported = false;
			}
		}

		ADDebugger.LogDeb("" + isPaySupported);

		return isPaySupported;
	}

	/**
	 * 获取订单详情
	 */
	private void getOrderDetail() {
		// Cancels any earlier detail query before a new one starts.
		cancelTask(mGetOrderTask);

		String url = null;
		String content = null;

		// A value containing "Type" is parsed as a JSON object whose "Number" is queried on the
		// group-buy endpoint. If parsing fails, content stays null.
		if (mExtraData.contains("Type")) {
			JSONObject json;
			String number = null;
			try {
				json = new JSONObject(mExtraData);
				number = json.getString("Number");
				content = "UserToken=" + Config.USER_TOKEN + "&number="
						+ number;
			} catch (JSONException e) {
				e.printStackTrace();
			}

			url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
					"/api/CtMall/GetGroupBuyOrderDetailByNumber");
		} else {
			// Otherwise the whole extra is used as the order number.
			url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
					"/api/CtMall/GetOrderWithDAByNumber");
			content = "UserToken=" + Config.USER_TOKEN + "&number=" + mExtraData;
		}

		// Unlike the JSON posts, the token and number are passed here as form-style content, and
		// the URL has no query string.
		mGetOrderTask = new MyAsyncTask(1, content,
				1) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				// A "data" payload containing "BizCode" is a business error; its message is shown
				// and the screen closes when the dialog is confirmed.
				if (map.get("data").toString().contains("BizCode")) {

					BizData mBizData = new Gson().fromJson(map.get("data")
							.toString(), BizData.class);

					createCustomDialog(mBizData.getBizMsg(), "确定",
							new ADCustomDialog.onPositiveAction() {

								@Override
								public void onADDlgPositiveClick() {
									finish();
								}
							}, null, null);
				} else {
					// The list is cleared before the new items are copied in, so a repeated load
					// does not duplicate the rows.
					mProductList.clear();

					mOrderDetail = new Gson().fromJson(
							map.get("data").toString(), OrderDetail.class);

					for (OrderDetailList item : mOrderDetail.getOrderItem()) {
						mProductList.add(item);
					}

					// Zero points hides the exchange text, otherwise it shows the points and the
					// money they are worth.
					if (mOrderDetail.getExchangeIntegrate() == 0) {
						mTxtExchange.setVisibility(View.GONE);
					} else {
						mTxtExchange.setVisibility(View.VISIBLE);
						mTxtExchange.setText("可使用"
								+ mOrderDetail.getExchangeIntegrate() + "积分抵"
								+ mOrderDetail.getExchangeMoney() + "元");
					}

					// This is a string comparison, so only the exact text "0.00" hides the
					// discount panel; "0" or "0.0" would show it.
					if (mOrderDetail.getDeductibleAmount().equals("0.00")) {
						mViewListfoot.findViewById(R.id.panel_discount)
								.setVisibility(View.GONE);
					} else {
						mViewListfoot.findViewById(R.id.panel_discount)
								.setVisibility(View.VISIBLE);
						mTxtDiscountMoeny.append(CommonUtil.appendString(
								mOrderDetail.getDeductibleAmount(),
								R.color.ad_color_black,
								SettlementWayActivity.this));
						mTxtDiscountRemark.append(CommonUtil.appendString(
								mOrderDetail.getDeductibleDescription(),
								R.color.ad_color_black,
								SettlementWayActivity.this));
					}

					// getPayOrder later reads mTxtOrderNumber to build the pay body, and the click
					// handler parses mTxtOrderSum, so both values are read back from these views.
					mTxtOrderNumber.setText(mOrderDetail.getNumber());
					mTxtOrderSum.setText(mOrderDetail.getAmount());

					// The cash radio is shown only when the order allows cash on delivery.
					if (mOrderDetail.isCashDelivery()) {
						mRBFootHdfk.setVisibility(View.VISIBLE);
					} else {
						mRBFootHdfk.setVisibility(View.GONE);
					}

					mAdapter.notifyDataSetChanged();
				}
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

		mGetOrderTask.execute(url);
	}

	/**
	 * 获取订单列表详情
	 */
	private void getListOrderDetail() {
		// Cancels any earlier list query before a new one starts.
		cancelTask(getListOrderTask);

		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
				"/api/CtMall/GetOrderListByOids");
		String content = "UserToken=" + Config.USER_TOKEN;

		url += "?" + content;

		// Each id string in the extra becomes a BaseOid in the list. Gson names the JSON member
		// after the field, List.
		ListOrder listOrder = new ListOrder();
		ArrayList<BaseOid> list = new ArrayList<BaseOid>();
		listOrder.setList(list);

		// If the extra is not a valid JSON array, the exception is only printed.
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(mExtraData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			BaseOid mBaseOid = new BaseOid();
			try {
				mBaseOid.setOId(jsonArray.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			list.add(mBaseOid);
		}

		// The token goes in the query string and the id list goes as the JSON body.
		getListOrderTask = new MyAsyncTask(3, new Gson()
				.toJson(listOrder), 1) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				// As in the single-order load, a "BizCode" payload is shown as an error and the
				// screen closes when the dialog is confirmed.
				if (map.get("data").toString().contains("BizCode")) {

					BizData mBizData = new Gson().fromJson(map.get("data")
							.toString(), BizData.class);

					createCustomDialog(mBizData.getBizMsg(), "确定",
							new ADCustomDialog.onPositiveAction() {

								@Override
								public void onADDlgPositiveClick() {
									finish();
								}
							}, null, null);
				} else {
					mOrderDetailList.clear();

					mListOrderPaymentData = new Gson().fromJson(map.get("data")
							.toString(), SettlementListOrderPayment.class);

					mOrderDetailList.addAll(mListOrderPaymentData
							.getOrderList());

					// The order number row is hidden because each list row already shows its own
					// order number.
					mViewListfoot.findViewById(R.id.panel_number).setVisibility(
							View.GONE);

					
					
					// Here the exchange text shows the points money the server applied, unlike the
					// single-order text, which shows points and their value.
					if (mListOrderPaymentData.getExchangeMoney().equals("0.00")) {
						mTxtExchange.setVisibility(View.GONE);
					} else {
						mTxtExchange.setVisibility(View.VISIBLE);
						mTxtExchange.setText("积分抵扣金额："
								+ mListOrderPaymentData.getExchangeMoney() + "元");
					}

					if (mListOrderPaymentData.getDeductibleAmount().equals(
							"0.00")) {
						mViewListfoot.findViewById(R.id.panel_discount)
								.setVisibility(View.GONE);
					} else {
						mViewListfoot.findViewById(R.id.panel_discount)
								.setVisibility(View.VISIBLE);
						mTxtDiscountMoeny.append(CommonUtil.appendString(
								mListOrderPaymentData.getDeductibleAmount(),
								R.color.ad_color_black,
								SettlementWayActivity.this));
						mTxtDiscountRemark.append(CommonUtil.appendString(
								mListOrderPaymentData.getDeductibleDescription(),
								R.color.ad_color_black,
								SettlementWayActivity.this));
					}

					mTxtOrderNumber.setVisibility(View.GONE);
					// The footer sum is the server's HandleAmount; the click handler parses this
					// text for the negative check.
					mTxtOrderSum.setText(mListOrderPaymentData
							.getHandleAmount() + "");

					// Here cash on delivery is an integer flag, and only the value 1 shows the
					// cash radio.
					if (mListOrderPaymentData.getIsCashDelivery() == 1) {
						mRBFootHdfk.setVisibility(View.VISIBLE);
					} else {
						mRBFootHdfk.setVisibility(View.GONE);
					}

					mListOrderDetailAdapter.notifyDataSetChanged();
					// Moves the list selection down after the rows change.
					mListView.setSelection(mListView.getBottom());
				}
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

		getListOrderTask.execute(url);
	}

	/**
	 * 上传支付单个订单请求
	 */
	private void uploadPayOrder() {
		// Cancels any pay request still running before a new one is sent.
		cancelTask(mloadTask);

		// Stops before any request is sent when WeChat is chosen but the installed app is too old.
		if (!checkWXPay()) {
			createCustomDialog(getResources().getString(R.string.undo_weixin_pay));
			return;
		}

		String url = null;

		// The endpoint follows the same "Type" test that getOrderDetail used, so a group-buy order
		// is paid on the group-buy endpoint. The "?" in the path is there because the token is
		// appended next.
		if (mExtraData.contains("Type")) {
			url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
					"/api/CtMall/GBPrePayOrder?");
		} else {
			url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
					"/api/CtMall/PrePayOrder?");
		}
		url += ("UserToken=" + Config.USER_TOKEN);

		// getPayOrder reads the order number from the footer and the deductible amount from
		// mOrderDetail, so it needs getOrderDetail to have succeeded.
		String content = new Gson().toJson(getPayOrder());

		// The way chosen when the request goes out, whatever the radio shows when it answers.
		final int payWay = orderPayWay;
		mloadTask = new MyAsyncTask(3, content, 1) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				try {
					// The response is checked in this order: a business error, then the literal
					// "0", then the captured pay way. A "0" goes straight to the result screen
					// with code 0, whatever pay way was chosen.
					if (map.get("data").toString().contains("BizCode")) {

						BizData mBizData = new Gson().fromJson(map.get("data")
								.toString(), BizData.class);

						createCustomDialog(mBizData.getBizMsg(), "确定",
								new ADCustomDialog.onPositiveAction() {

									@Override
									public void onADDlgPositiveClick() {
										finish();
									}
								}, null, null);
					} else if (map.get("data").toString().equals("0")) {
						Intent mIntent = new Intent(SettlementWayActivity.this,
								WXPayEntryActivity.class);
						mIntent.putExtra("resultCode", 0);
						startActivity(mIntent);
						finish();
					} else if (payWay == ORDER_WEIXIN_PAY) {
						// For WeChat the data is a JSON object of prepay fields copied into a
						// PayReq. The app id from the response is registered again before sendReq.
						JSONObject json = new JSONObject(map.get("data")
								.toString());

						if (null != json && !json.has("retcode")) {
							PayReq req = new PayReq();
							req.appId = json.getString("AppId");
							req.partnerId = json.getString("Mch_Id");
							req.prepayId = json.getString("Prepayid");
							req.nonceStr = json.getString("NonceStr");
							req.timeStamp = json.getString("TimeStamp");
							req.packageValue = json.getString("Package");
							req.sign = json.getString("Sign");
							req.extData = "app data";
							msgApi.registerApp(json.getString("AppId"));
							msgApi.sendReq(req);
						} else {
							// A response that contains "retcode" is treated as an error, and its
							// "retmsg" is logged and shown in a toast.
							Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
							ADToastS("返回错误" + json.getString("retmsg"));
						}

					} else if (payWay == ORDER_ZFB_PAY) {
						// For Alipay the data string is passed unchanged to PayTask.pay as the
						// order info.
						final String content = map.get("data").toString();

						Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								PayTask alipay = new PayTask(
										SettlementWayActivity.this);
								String result = alipay.pay(content);

								Message msg = new Message();
								msg.what = 1;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						};

						// 在子线程中调用支付
						Thread payThread = new Thread(payRunnable);
						// PayTask.pay blocks until the Alipay flow ends, so it runs on a new
						// thread. The result comes back to the main thread as a what=1 message to
						// mHandler.
						payThread.start();

					} else if (payWay == ORDER_CASH) {
						// Cash needs no client-side payment: the dialog either opens the main tab
						// screen, or returns RESULT_OK with the "orderback" and "isGoToMain"
						// extras to the caller.
						createCustomDialog("提交成功", "返回首页",
								new ADCustomDialog.onPositiveAction() {

									@Override
									public void onADDlgPositiveClick() {
										// 返回首页
										Intent mIntent = new Intent(
												SettlementWayActivity.this,
												MainTabActivity.class);
										startActivity(mIntent);
										finish();
									}
								}, "我的订单", new ADCustomDialog.onNegativeAction() {

									@Override
									public void onADDlgNegativeClick() {
										Intent intent = new Intent();
										intent.putExtra("orderback",
												"orderback");
										intent.putExtra("isGoToMain", true);
										setResult(RESULT_OK, intent);

										finish();
									}
								});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onTimeoutError() {
				super.onTimeoutError();
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				super.onFailure(map);
			}
		};

		mloadTask.execute(url);
	}

	/**
	 * 上传列表订单到支付
	 */
	private void uploadPayListOrder() {
		// Same sequence as uploadPayOrder: cancel the pay request, check WeChat support, post, and
		// dispatch on the response.
		cancelTask(mloadTask);

		if (!checkWXPay()) {
			createCustomDialog(getResources().getString(R.string.undo_weixin_pay));
			return;
		}

		// One merged-order endpoint serves every order list, with no group-buy variant.
		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
				"/api/CtMall/PrePayMergeOrder?");
		url += ("UserToken=" + Config.USER_TOKEN);

		// getPayListOrder takes the ids from the loaded list response, not from the original
		// extra, so getListOrderDetail must have succeeded first.
		String content = new Gson().toJson(getPayListOrder());

		// The way chosen when the request goes out, whatever the radio shows when it answers.
		final int payWay = orderPayWay;
		mloadTask = new MyAsyncTask(3, content, 1) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				try {
					// The response handling matches uploadPayOrder branch for branch, and both
					// rely on the same mHandler for the Alipay result.
					if (map.get("data").toString().contains("BizCode")) {

						BizData mBizData = new Gson().fromJson(map.get("data")
								.toString(), BizData.class);

						createCustomDialog(mBizData.getBizMsg(), "确定",
								new ADCustomDialog.onPositiveAction() {

									@Override
									public void onADDlgPositiveClick() {
										finish();
									}
								}, null, null);
					} else if (map.get("data").toString().equals("0")) {
						Intent mIntent = new Intent(SettlementWayActivity.this,
								WXPayEntryActivity.class);
						mIntent.putExtra("resultCode", 0);
						startActivity(mIntent);
						finish();
					} else if (payWay == ORDER_WEIXIN_PAY) {
						JSONObject json = new JSONObject(map.get("data")
								.toString());

						if (null != json && !json.has("retcode")) {
							PayReq req = new PayReq();
							req.appId = json.getString("AppId");
							req.partnerId = json.getString("Mch_Id");
							req.prepayId = json.getString("Prepayid");
							req.nonceStr = json.getString("NonceStr");
							req.timeStamp = json.getString("TimeStamp");
							req.packageValue = json.getString("Package");
							req.sign = json.getString("Sign");
							req.extData = "app data";
							msgApi.registerApp(json.getString("AppId"));
							msgApi.sendReq(req);
						} else {
							Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
							ADToastS("返回错误" + json.getString("retmsg"));
						}

					} else if (payWay == ORDER_ZFB_PAY) {
						final String content = map.get("data").toString();

						Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								PayTask alipay = new PayTask(
										SettlementWayActivity.this);
								String result = alipay.pay(content);

								Message msg = new Message();
								msg.what = 1;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						};

						// 在子线程中调用支付
						Thread payThread = new Thread(payRunnable);
						payThread.start();

					} else if (payWay == ORDER_CASH) {
						createCustomDialog("提交成功", "返回首页",
								new ADCustomDialog.onPositiveAction() {

									@Override
									public void onADDlgPositiveClick() {
										// 返回首页
										Intent mIntent = new Intent(
												SettlementWayActivity.this,
												MainTabActivity.class);
										startActivity(mIntent);
										finish();
									}
								}, "我的订单", new ADCustomDialog.onNegativeAction() {

									@Override
									public void onADDlgNegativeClick() {

										Intent intent = new Intent();
										intent.putExtra("orderback",
												"orderback");
										intent.putExtra("isGoToMain", true);
										setResult(RESULT_OK, intent);

										finish();
									}
								});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onTimeoutError() {
				super.onTimeoutError();
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				super.onFailure(map);
			}
		};

		mloadTask.execute(url);
	}

	/**
	 * Builds the single-order pay body from the footer's order number, the current orderPayWay and
	 * the loaded data.
	 */
	private PayOrder getPayOrder() {
		PayOrder result = new PayOrder();

		// The number comes from the footer text set by getOrderDetail, so before that load it is
		// the layout's text.
		result.setNumber(mTxtOrderNumber.getText().toString());
		result.setPaymentMethod(orderPayWay);
		result.setOpenID("");
		// mExchangeData is null in the order flows, so the first branch is the one taken there.
		// IsExchange is 1 when the order carries any points.
		if (mExchangeData == null) {
			if (mOrderDetail.getExchangeIntegrate() > 0) {
				result.setIsExchange(1);
			} else {
				result.setIsExchange(0);
			}
		} else {
			if (mExchangeData.getExchangeIntegrate() > 0) {
				result.setIsExchange(1);
			} else {
				result.setIsExchange(0);
			}
		}

		// The deductible amount is sent as the server's string, unchanged.
		result.setDeductibleAmount(mOrderDetail.getDeductibleAmount());

		return result;
	}

	/**
	 * Builds the multi-order pay body: the pay way, the deductible amount and one BaseOid per
	 * order returned by the list query.
	 */
	private PayListOrder getPayListOrder() {
		PayListOrder result = new PayListOrder();

		result.setOpenID("");
		result.setPaymentMethod(orderPayWay);
		// The amount is parsed to a float here, unlike PayOrder, which keeps a string; for example
		// "12.50" is sent as 12.5.
		result.setDeductibleAmount(Float.valueOf(mListOrderPaymentData
				.getDeductibleAmount()));

		ArrayList<BaseOid> list = new ArrayList<BaseOid>();
		for (OrderDetail item : mListOrderPaymentData.getOrderList()) {
			BaseOid mBaseOid = new BaseOid();
			mBaseOid.setOId(item.getOId());
			list.add(mBaseOid);
		}

		result.setList(list);

		return result;
	}

	/**
	 * Posts the settlement body and dispatches on the response. Unlike the order methods it does
	 * not cancel the earlier request first.
	 */
	private void upload() {
		// checkWXPay reads orderPayWay, which the settlement radios set along with payway.
		if (!checkWXPay()) {
			createCustomDialog(getResources().getString(R.string.undo_weixin_pay));
			return;
		}

		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
				"/api/Restaurant/PutRestaurantPayment?");
		url += ("UserToken=" + Config.USER_TOKEN);

		// getPostData reads mExchangeData and mDataSource without null checks, so the exchange
		// query must have succeeded first.
		String content = new Gson().toJson(getPostData());

		// The way chosen when the request goes out, whatever the radio shows when it answers.
		final int way = payway, trade = tradeway;
		mloadTask = new MyAsyncTask(3, content, 1) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				try {
					// A literal "0" goes straight to the result screen with code 0 and finishes
					// this screen.
					if (map.get("data").toString().equals("0")) {
						Intent mIntent = new Intent(SettlementWayActivity.this,
								WXPayEntryActivity.class);
						mIntent.putExtra("resultCode", 0);
						startActivity(mIntent);
						finish();
					} else if (way == WEIXIN_PAYWAY
							&& trade == ZFB_PAYWAY) {
						// Taken for the WeChat choice, since its pair is (0,1) and ZFB_PAYWAY also
						// equals 1. Here the "BizCode" test comes only after the payload is parsed
						// as JSON.
						JSONObject json = new JSONObject(map.get("data")
								.toString());
						// Unlike the order methods, a business error here only shows a message and
						// leaves the screen open.
						if (map.get("data").toString().contains("BizCode")) {
							BizData mBizData = new Gson().fromJson(map.get(
									"data").toString(), BizData.class);

							createCustomDialog(mBizData.getBizMsg());
						} else if (null != json && !json.has("retcode")) {
							PayReq req = new PayReq();
							req.appId = json.getString("AppId");
							req.partnerId = json.getString("Mch_Id");
							req.prepayId = json.getString("Prepayid");
							req.nonceStr = json.getString("NonceStr");
							req.timeStamp = json.getString("TimeStamp");
							req.packageValue = json.getString("Package");
							req.sign = json.getString("Sign");
							req.extData = "app data";
							msgApi.registerApp(json.getString("AppId"));
							msgApi.sendReq(req);
						} else {
							Log.d("PAY_GET", "返回错误" + json.getString("retmsg"));
							ADToastS("返回错误" + json.getString("retmsg"));
						}

					} else if (way == ZFB_PAYWAY
							&& trade == ZFB_TRADEWAY) {
						// Alipay pair (1,0): the data string is the order info for PayTask. As in
						// the order methods, the result comes back through mHandler.
						final String content = map.get("data").toString();

						Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								PayTask alipay = new PayTask(
										SettlementWayActivity.this);
								String result = alipay.pay(content);

								Message msg = new Message();
								msg.what = 1;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						};

						// 在子线程中调用支付
						Thread payThread = new Thread(payRunnable);
						payThread.start();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onTimeoutError() {
				super.onTimeoutError();
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				super.onFailure(map);
			}
		};

		mloadTask.execute(url);
	}

	/**
	 * Builds the settlement request body from the exchange data, the screen amounts and the
	 * choices made. Platform and promotion discounts are always sent as "0.0".
	 */
	private SettlementPost getPostData() {
		SettlementPost result = new SettlementPost();
		result.setReceivablesSummary(ReceivablesSummary);
		result.setTradeNumber("");
		result.setTotalAmount(mExchangeData.getTotalAmount());
		result.setPlatformDiscount("0.0");
		result.setCXDiscount("0.0");
		// The actual amount is the text of mTxtPayMoney, so it reflects the latest
		// calculateMoneyBySettlement or getExchangeData result.
		result.setActualAmount(mTxtPayMoney.getText().toString());
		result.setPaymentWay(payway);
		result.setTradeWay(tradeway);
		result.setCustomerOid(mRestOid);
		// The points flag follows the checkbox itself, even when the checkbox was hidden because
		// no points were available.
		if (mCBInteger.isChecked()) {
			result.setIsExchange(1);
		} else {
			result.setIsExchange(0);
		}

		result.setExchangeIntegrate(mExchangeData.getExchangeIntegrate());
		result.setExchangeMoney(mExchangeData.getExchangeMoney());

		ArrayList<BaseOid> deliverylist = new ArrayList<BaseOid>();
		ArrayList<BaseOid> returnlist = new ArrayList<BaseOid>();
		ArrayList<BaseOid> freelist = new ArrayList<BaseOid>();

		// Each detail is filed by SettleType, with 0 for delivery, 1 for return and 2 for free.
		// For example, the types "0","2","0" give two delivery ids and one free id; other values
		// are dropped.
		for (PaymentDetail item : mDataSource.getDeliveryDetail()) {
			BaseOid mBaseOid = null;

			// Integer.valueOf throws on a settle type that is not a number.
			switch (Integer.valueOf(item.getSettleType())) {
			case 0:
				mBaseOid = new BaseOid();
				mBaseOid.setOId(item.getOId());
				deliverylist.add(mBaseOid);
				break;

			case 1:
				mBaseOid = new BaseOid();
				mBaseOid.setOId(item.getOId());
				returnlist.add(mBaseOid);
				break;

			case 2:
				mBaseOid = new BaseOid();
				mBaseOid.setOId(item.getOId());
				freelist.add(mBaseOid);
				break;
			}
		}

		result.setDeliveryOidDetail(deliverylist);
		result.setReturnOidDetail(returnlist);
		result.setFreeOidDetail(freelist);

		result.setOpenID("");
		result.setTradeType("APP");
		result.setBusinessID("YOUR_BUSINESS_ID");

		return result;
	}

	/**
	 * Created on the main thread, so messages sent from the Alipay worker thread are handled on
	 * the main thread, where views and activities may be used.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The pay threads send only what=1. Case 2 just shows msg.obj in a toast.
			switch (msg.what) {
			case 1: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回的支付结果
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();

				// The Alipay status string is matched against fixed codes. Only the first code
				// also finishes this screen after opening the result screen with code 0.
				if (TextUtils.equals(resultStatus, "9000")) {
					Intent mIntent = new Intent(SettlementWayActivity.this,
							WXPayEntryActivity.class);
					mIntent.putExtra("resultCode", 0);
					startActivity(mIntent);
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// This status only shows a toast and keeps the screen open, without opening a
					// result screen.
					Toast.makeText(SettlementWayActivity.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "6001")) {
					// This status opens the result screen with code -2 and keeps this screen open,
					// so the user can come back and pick again.
					Intent mIntent = new Intent(SettlementWayActivity.this,
							WXPayEntryActivity.class);
					mIntent.putExtra("resultCode", -2);
					startActivity(mIntent);
				} else {
					// Any other status opens the result screen with code -1, without finishing.
					Intent mIntent = new Intent(SettlementWayActivity.this,
							WXPayEntryActivity.class);
					mIntent.putExtra("resultCode", -1);
					startActivity(mIntent);
				}
				break;
			}
			case 2: {
				Toast.makeText(SettlementWayActivity.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	// --------------------------数据结构体

	class ExchangeData {
		/**
		 * Gson fills these fields from the exchange query, with field names as the JSON keys. The
		 * amounts stay strings and are parsed with Float.valueOf when used.
		 */
		private String customerOid;
		private int ExchangeIntegrate;
		private String ExchangeMoney;
		private String HandleAmount;
		private String TotalAmount;
		private String OrderExchangeMoney;

		public String getCustomerOid() {
			return customerOid;
		}

		public void setCustomerOid(String customerOid) {
			this.customerOid = customerOid;
		}

		public int getExchangeIntegrate() {
			return ExchangeIntegrate;
		}

		public void setExchangeIntegrate(int exchangeIntegrate) {
			ExchangeIntegrate = exchangeIntegrate;
		}

		public String getExchangeMoney() {
			return ExchangeMoney;
		}

		public void setExchangeMoney(String exchangeMoney) {
			ExchangeMoney = exchangeMoney;
		}

		public String getHandleAmount() {
			return HandleAmount;
		}

		public void setHandleAmount(String handleAmount) {
			HandleAmount = handleAmount;
		}

		public String getTotalAmount() {
			return TotalAmount;
		}

		public void setTotalAmount(String totalAmount) {
			TotalAmount = totalAmount;
		}

		public String getOrderExchangeMoney() {
			return OrderExchangeMoney;
		}

		public void setOrderExchangeMoney(String orderExchangeMoney) {
			OrderExchangeMoney = orderExchangeMoney;
		}
	}

	/**
	 * Body of the list query; the field name List becomes the JSON key.
	 */
	class ListOrder {

		private ArrayList<BaseOid> List;

		public ArrayList<BaseOid> getList() {
			return List;
		}

		public void setList(ArrayList<BaseOid> list) {
			List = list;
		}

	}

	/**
	 * JSON body of the single-order pay request. Gson uses the field names as keys, so renaming a
	 * field changes what the server receives. PaymentMethod takes the ORDER_* values.
	 */
	class PayOrder {

		private String Number;
		private int PaymentMethod;
		private String OpenID;
		private int IsExchange;
		private String DeductibleAmount;

		public String getNumber() {
			return Number;
		}

		public void setNumber(String number) {
			Number = number;
		}

		public int getPaymentMethod() {
			return PaymentMethod;
		}

		public void setPaymentMethod(int paymentMethod) {
			PaymentMethod = paymentMethod;
		}

		public String getOpenID() {
			return OpenID;
		}

		public void setOpenID(String openID) {
			OpenID = openID;
		}

		public int getIsExchange() {
			return IsExchange;
		}

		public void setIsExchange(int isExchange) {
			IsExchange = isExchange;
		}

		public String getDeductibleAmount() {
			return DeductibleAmount;
		}

		public void setDeductibleAmount(String deductibleAmount) {
			DeductibleAmount = deductibleAmount;
		}

	}

	/**
	 * JSON body of the merged-order pay request. Unlike PayOrder, DeductibleAmount here is a
	 * float.
	 */
	class PayListOrder {
		private float DeductibleAmount;
		private ArrayList<BaseOid> List;
		private String OpenID;
		private int PaymentMethod;

		public float getDeductibleAmount() {
			return DeductibleAmount;
		}

		public void setDeductibleAmount(float deductibleAmount) {
			DeductibleAmount = deductibleAmount;
		}

		public ArrayList<BaseOid> getList() {
			return List;
		}

		public void setList(ArrayList<BaseOid> list) {
			List = list;
		}

		public String getOpenID() {
			return OpenID;
		}

		public void setOpenID(String openID) {
			OpenID = openID;
		}

		public int getPaymentMethod() {
			return PaymentMethod;
		}

		public void setPaymentMethod(int paymentMethod) {
			PaymentMethod = paymentMethod;
		}

	}

	// -------------------------------适配器
	class ViewHolder {
		/**
		 * Views of one product row, stored with setTag so a recycled row skips the lookups.
		 */
		ImageView img;
		TextView name;
		TextView desc;
		TextView address;
		TextView price;
		TextView num;
		TextView sum;
	}

	/**
	 * Views of one order row in the multi-order list: its number line and the panel that holds its
	 * product rows.
	 */
	class ViewHolderList {
		TextView number;
		LinearLayout panel;
	}

	/**
	 * One row per order in mOrderDetailList, each holding a nested product row for every item of
	 * that order.
	 */
	class ListOrderDetailAdapter extends BaseCommonAdapter {

		@Override
		protected View getItemView(int position, View convertView,
				ViewGroup parent) {

			View view = convertView;

			final ViewHolderList mViewHolderList;
			// The holder is made only for a freshly inflated row; a recycled row brings its holder
			// back through getTag.
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.list_listorderdetail_child,
						null);

				mViewHolderList = new ViewHolderList();
				mViewHolderList.number = (TextView) view
						.findViewById(R.id.txt_number);
				mViewHolderList.panel = (LinearLayout) view
						.findViewById(R.id.panel_list);

				view.setTag(mViewHolderList);

			} else {
				mViewHolderList = (ViewHolderList) view.getTag();
			}

			// The order number is appended after the label in black, using
			// CommonUtil.appendString.
			final OrderDetail data = mOrderDetailList
					.get(position);
			mViewHolderList.number.setText("订单号：");
			mViewHolderList.number.append(CommonUtil.appendString(
					data.getNumber(), R.color.ad_color_black,
					SettlementWayActivity.this));

			// A recycled row still holds the previous order's product views, so the panel is
			// emptied before the items are inflated again.
			mViewHolderList.panel.removeAllViews();
			for (OrderDetailList item : data.getOrderItem()) {
				View ll = mLayoutInflater.inflate(
						R.layout.list_orderdetail_child, null);

				final ImageView img = (ImageView) ll
						.findViewById(R.id.img_product);
				final TextView name = (TextView) ll
						.findViewById(R.id.txt_product_name);
				final TextView address = (TextView) ll
						.findViewById(R.id.txt_product_address);
				final TextView desc = (TextView) ll
						.findViewById(R.id.txt_product_desc);
				final TextView price = (TextView) ll
						.findViewById(R.id.txt_product_price);
				final TextView num = (TextView) ll
						.findViewById(R.id.txt_product_num);
				final TextView sum = (TextView) ll
						.findViewById(R.id.txt_product_sum);

				// A non-null drawable returned by getImage is shown at once. Otherwise the default
				// image shows, and the callback may set the real image later, with the default
				// again for a null drawable.
				ADImageLoader mImageLoader = new ADImageLoader(
						SettlementWayActivity.this);
				Drawable icon = mImageLoader
						.getImage(new ADImageLoader.ImageLoaderCallBack() {

							@Override
							public void imageLoaded(Drawable drawable) {
								if (drawable != null) {
									img.setImageDrawable(drawable);
								} else {
									img.setImageResource(R.drawable.ic_profile_default);
								}
							}
						}, item.getImgUrl(), "");

				if (icon != null) {
					ADDebugger.LogDeb("pic is download");
					img.setImageDrawable(icon);
				} else {
					ADDebugger.LogDeb("pic is not download");
					img.setImageResource(R.drawable.ic_profile_default);
				}

				ADDebugger.LogDeb("picurl=" + item.getImgUrl());
				name.setText(item.getName());
				address.setText(item.getProductPlace());
				desc.setText(item.getSpecification());
				num.setText(item.getBuyQty() + "");
				price.setText(item.getPrice());
				sum.setText(item.getAmount());

				mViewHolderList.panel.addView(ll);
			}

			return view;
		}

	}

	/**
	 * One row per product in mProductList, which getOrderDetail fills.
	 */
	class OrderDetailAdapter extends BaseCommonAdapter {

		@Override
		protected View getItemView(int position, View convertView,
				ViewGroup parent) {

			View view = convertView;

			ViewHolder vh;
			// As in the list adapter, new rows get a holder and recycled rows reuse the holder
			// stored in their tag.
			if (view == null) {
				view = mLayoutInflater
						.inflate(R.layout.list_orderdetail_child, null);
				vh = new ViewHolder();
				vh.img = (ImageView) view.findViewById(R.id.img_product);
				vh.name = (TextView) view.findViewById(R.id.txt_product_name);
				vh.desc = (TextView) view.findViewById(R.id.txt_product_desc);
				vh.address = (TextView) view
						.findViewById(R.id.txt_product_address);
				vh.price = (TextView) view.findViewById(R.id.txt_product_price);
				vh.num = (TextView) view.findViewById(R.id.txt_product_num);
				vh.sum = (TextView) view.findViewById(R.id.txt_product_sum);

				view.setTag(vh);

			} else {
				vh = (ViewHolder) view.getTag();
			}

			OrderDetailList data = mProductList.get(position);

			// The holder is copied into a final local so the image callback can still reach this
			// row's ImageView after getItemView returns.
			final ViewHolder holder = vh;
			ADImageLoader mImageLoader = new ADImageLoader(
					SettlementWayActivity.this);

			Drawable icon = mImageLoader
					.getImage(new ADImageLoader.ImageLoaderCallBack() {

						@Override
						public void imageLoaded(Drawable drawable) {
							if (drawable != null) {
								holder.img.setImageDrawable(drawable);
							} else {
								holder.img.setImageResource(R.drawable.ic_profile_default);
							}
						}
					}, data.getImgUrl(), "");

			// Same image rule as the list adapter: show a drawable that is already there, or show
			// the default until the callback delivers one.
			if (icon != null) {
				ADDebugger.LogDeb("pic is download");
				vh.img.setImageDrawable(icon);
			} else {
				ADDebugger.LogDeb("pic is not download");
				vh.img.setImageResource(R.drawable.ic_profile_default);
			}

			ADDebugger.LogDeb("picurl=" + data.getImgUrl());

			vh.name.setText(data.getName());
			vh.address.setText(data.getProductPlace());
			vh.desc.setText(data.getSpecification());
			vh.num.setText(data.getBuyQty() + "");
			vh.price.setText(data.getPrice());
			vh.sum.setText(data.getAmount());

			return view;
		}

	}
}
