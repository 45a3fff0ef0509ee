/*
 * Shows a mall order's items and payment options, then submits the order and pays for it. onCreate
 * reads the cart lines from the "data" extra, initView builds the list and its footer of controls,
 * and getOrderDetail loads the order into data, which fills the list and the totals. Toggling the
 * points box fetches the discount again and recalculates the payable sum. The pay button calls
 * getOrderListNum, which submits the order and keeps its Number in ZFNumber, then uploadPayOrder,
 * which posts that Number with orderPayWay and starts a WeChat or Alipay payment or shows a
 * submitted dialog.
 */
package com.obverix.rantplus.activities.mall;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zaltavo.base.ADBaseActivity;
import com.zaltavo.utils.ADDebugger;
import com.zaltavo.utils.ADUtils;
import com.zaltavo.widgets.ADCustomDialog;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.obverix.rantplus.activities.MainTabActivity;
import com.obverix.rantplus.activities.R;
import com.obverix.rantplus.activities.wxapi.WXPayEntryActivity;
import com.obverix.rantplus.alipay.PayResult;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.base.BaseCommonAdapter;
import com.obverix.rantplus.commonutils.AlertUtil;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.BizData;
import com.obverix.rantplus.models.OrderDetail;
import com.obverix.rantplus.models.Payment;
import com.obverix.rantplus.utils.CommonUtil;
import com.obverix.web.WebDetailActivity;
import com.talvedex.paydemo.wxapi.Constants;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以后需要优化的地方——2次结果声明
 */
@SuppressLint("SimpleDateFormat")
public class EnterprisePaymentListActivity extends BaseActivity {

	/*---------------------静态变量声明------------------------*/
	public static int WEIXIN_PAYWAY = 0;
	/**
	 * These fields are static but not final, so any code can reassign them at run time. The order
	 * of the PAYWAY pair differs from the TRADEWAY pair below: WEIXIN is 0 in one and 1 in the
	 * other.
	 */
	public static int ZFB_PAYWAY = 1;

	public static int ZFB_TRADEWAY = 0;
	public static int WEIXIN_TRADEWAY = 1;

	/**
	 * The ORDER_* values are what getPayOrder sends as PaymentMethod and what uploadPayOrder
	 * branches on once the prepay answer arrives.
	 */
	public static int ORDER_NULL = 0;
	public static int ORDER_WEIXIN_PAY = 1;
	public static int ORDER_ZFB_PAY = 2;
	public static int ORDER_CASH = 3;
	public static int ORDER_PUBLIC_NUMBER = 4;

	/*---------------------数据变量声明------------------------*/
	private String mRestOid = "";
	/**
	 * These defaults match rb_weixin, which initView checks before any listener is attached, so no
	 * callback sets them at startup. If the default radio changes, these three must change with
	 * it.
	 */
	private int payway = WEIXIN_PAYWAY;
	private int tradeway = WEIXIN_TRADEWAY;
	private int orderPayWay = ORDER_WEIXIN_PAY;
	/**
	 * Holds the order Number. In the group-buy flow getOrderDetail sets it from the extra; in the
	 * cart flow it stays null until getOrderListNum's response replaces it. Both DTOs sent to the
	 * server carry this value.
	 */
	private String ZFNumber;

	/*---------------------UI变量声明------------------------*/
	private EditText mEdtRemark;
	private RadioButton mRBTomorrow, mRBAfterTom, mRBWeixin, mRBZfb,mRBHdfk;
	private CheckBox mCBExchange;
	private ListView mListView;
	private View mPanelDiscount;
	/**
	 * mTxtCount, mBtnPay and mListView come from the activity layout, while the other views here
	 * come from the footer that initView inflates and adds to the list.
	 */
	private TextView mTxtCount, mTxtDiscountMoeny, mTxtDiscountRemark,
			mTxtTotalMoeny;
	private Button mBtnPay;

	/*--------------------- 对象声明------------------------*/
	private ADBaseActivity.MyAsyncTask mGetDiscountTask, mloadTask,
			mGetOrderTask, mGetOrderListNumTask;
	private OrderDetailAdapter mAdapter;

	private Payment mDataSource;
	/**
	 * Created in onCreate. checkWXPay queries it for the installed API level, and uploadPayOrder
	 * sends the PayReq through it.
	 */
	private IWXAPI msgApi;

	/**
	 * Stays null until getOrderDetail succeeds. getDiscountTask, calculate and getOrderListNum all
	 * dereference it, so the pay button checks it first.
	 */
	private EnterpriseGroupOrderDetail data;
	/**
	 * Holds the raw "data" extra. Both getOrderDetail and uploadPayOrder test whether it contains
	 * "Type" to pick the group-buy endpoints.
	 */
	private String mExtraData = "";
	/**
	 * The adapter holds this exact list object, so it is refilled in place rather than reassigned.
	 */
	private ArrayList<EnterpriseGroupOrderDetailList> mProductList = new ArrayList<EnterpriseGroupOrderDetailList>();
	// 购物车商品的 Oid 与 SCComeFrom
	private ArrayList<CartItem> mProductNumList = new ArrayList<CartItem>();
	// 订单数据
	private OrderDetail mOrderDetail;
	// 优惠折扣数据
	private Discount mDiscount = new Discount();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class must run first, because the title views and mBtnLeft used below are
		// inherited fields.
		super.onCreate(savedInstanceState);
		// 返回键
		mBtnLeft.setVisibility(View.VISIBLE);
		mTxtTitleContent.setText("支付方式");
		// The extra is expected as a JSON array of objects, each with Oid and SCComeFrom. If the
		// text is a JSON object or an element lacks a key, a JSONException is caught here. Items
		// added before the failing element are kept, and the rest are dropped.
		if (getIntent() != null) {
			String content = getIntent().getStringExtra("data");
			try {
				JSONArray arr = new JSONArray(content);
				if (arr != null)
					ADDebugger.LogInfo("content count-->" + arr.length());
				int len = arr.length();
				for (int i = 0; i < len; i++) {
					CartItem item = new CartItem();
					JSONObject base = arr.getJSONObject(i);
					item.setOid(base.getString("Oid"));
					item.setSCComeFrom(base.getString("SCComeFrom"));
					mProductNumList.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// initView has to finish before getOrderDetail, because that request's callback writes
		// into the views set up there.
		initView();
		/*--------------------------------------组团支付------------------------------------*/
		mExtraData = getIntent().getStringExtra("data");
		mRestOid = getIntent().getStringExtra("restoid");

		// The API object is made without an app id and then registered with the built-in one.
		// uploadPayOrder registers it again with the AppId the server returns.
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp(Constants.APP_ID);
		// This sets a static field on WXPayEntryActivity before any payment starts. mHandler also
		// sends Alipay outcomes to that activity.
		WXPayEntryActivity.TYPE = WXPayEntryActivity.COLLECTION;

		// This is the only place the order load starts. Everything that reads data waits on its
		// callback.
		getOrderDetail();

	}

	// //////////////////////--------------------------组团支付相关------------------------------------//
	private void initView() {
		// The footer is inflated with a null parent, so it gets no layout params from the list
		// until it is added as a footer.
		@SuppressLint("InflateParams")
		View view = mLayoutInflater.inflate(R.layout.grouppayfoot, null);
		// mTxtDateFrom and mDateTimeClickListener are inherited. Tapping the date text opens the
		// base class picker, which reports back through onDateSwitchChanger.
		mTxtDateFrom = (TextView) view.findViewById(R.id.txt_from_date);
		mTxtDateFrom.setOnClickListener(mDateTimeClickListener);

		mRBTomorrow = (RadioButton) view.findViewById(R.id.rbtn_tomorrow);
		mRBAfterTom = (RadioButton) view.findViewById(R.id.rbtn_dayaftertom);
		mCBExchange = (CheckBox) view.findViewById(R.id.cb_exchange);
		mEdtRemark = (EditText) view.findViewById(R.id.edt_remark);
		mRBWeixin = (RadioButton) view.findViewById(R.id.rb_weixin);
		mRBZfb = (RadioButton) view.findViewById(R.id.rb_zfb);
		mRBHdfk = (RadioButton) view.findViewById(R.id.rb_hdfk);
		mTxtCount = (TextView) findViewById(R.id.txt_sum);
		mBtnPay = (Button) findViewById(R.id.btn_pay);
		mListView = (ListView) findViewById(R.id.list_main);
		// The footer is added before setAdapter, because older ListView versions reject
		// addFooterView once an adapter is set.
		mListView.addFooterView(view);
		mAdapter = new OrderDetailAdapter();
		mAdapter.setDataSource(mProductList);
		mListView.setAdapter(mAdapter);

		// The radio is checked before the listener is attached, so this does not trigger the
		// listener. payway, tradeway and orderPayWay keep their field defaults.
		mRBWeixin.setChecked(true);
		mRBWeixin.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mRBZfb.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mRBHdfk.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mRBTomorrow.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mRBAfterTom.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mBtnPay.setOnClickListener(mOnClickListener);
		mCBExchange.setOnCheckedChangeListener(mOnCheckedChangeListener);

		// 优惠折扣
		mPanelDiscount = view.findViewById(R.id.panel_discount);
		mTxtDiscountMoeny = (TextView) view
				.findViewById(R.id.txt_discount_money);
		mTxtDiscountRemark = (TextView) view
				.findViewById(R.id.txt_discount_remark);
		// 应付总额
		mTxtTotalMoeny = (TextView) view.findViewById(R.id.txt_total_moeny);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// 关闭线程; the loads, which start only once, run on until the screen is destroyed
		cancelTask(mloadTask);
		cancelTask(mGetOrderListNumTask);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelTask(mGetOrderTask);
		cancelTask(mGetDiscountTask);

	}

	private void getDiscountTask(boolean isHasExchange) {
		// Cancelling first means that, when the box is toggled quickly, only the request started
		// last applies its result.
		cancelTask(mGetDiscountTask);

		// 注意--------<<组团支付的应付金额只需要总金额 ， 因为需要作两个判断：1是否使用了积分， 2是否使用了优惠券的折扣>>
		// ---------
		float total = Float.valueOf(data.getTotalAmount());
		float exchange = Float.valueOf(data.getExchangeMoney());
		String handleAmount;
		if (isHasExchange) {
			handleAmount = total - exchange + "";
		} else {
			handleAmount = total + "";
		}

		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
				"/api/CtMall/GetDeductible");
		// The query string goes as the task's second argument. It is not appended to url, unlike
		// the POST requests below, which append their query to the URL.
		String query = "UserToken=" + Config.USER_TOKEN + "&handleAmount="
				+ handleAmount;
		mGetDiscountTask = new ADBaseActivity.MyAsyncTask(
				1, query, 1) {

			// The response replaces both discount fields on the shared mDiscount instead of
			// replacing the object. getOrderListNum later reads DeductibleAmount from it.
			protected void onSuccess(Map<?, ?> map) {

				Discount discount = new Gson().fromJson(map.get("data").toString(),
						Discount.class);

				mDiscount.setDeductibleAmount(discount.getDeductibleAmount());
				mDiscount.setDeductibleDescription(discount
						.getDeductibleDescription());

				// The test is an exact string match. A response of "0" or "0.0" counts as a
				// discount and shows the panel. Cash on delivery is offered only with no discount
				// and CashDelivery 1. Any other CashDelivery value leaves the radio as it was.
				if (mDiscount.getDeductibleAmount().equals("0.00")) {
					mPanelDiscount.setVisibility(View.GONE);

					if (data.getCashDelivery() == 1) {
						mRBHdfk.setVisibility(View.VISIBLE);
					} else if (data.getCashDelivery() == 0) {
						mRBHdfk.setVisibility(View.GONE);
					}
				}

				else {

					mRBHdfk.setVisibility(View.GONE);
					mPanelDiscount.setVisibility(View.VISIBLE);
					// setText resets each label before append, so toggling again does not pile up
					// old amounts. A failure or timeout leaves the previous discount and total on
					// screen.
					mTxtDiscountMoeny.setText("优惠金额：");
					mTxtDiscountRemark.setText("优惠说明：");
					mTxtDiscountMoeny.append(CommonUtil.appendString(
							mDiscount.getDeductibleAmount(),
							R.color.ad_color_black,
							EnterprisePaymentListActivity.this));
					mTxtDiscountRemark.append(CommonUtil.appendString(
							mDiscount.getDeductibleDescription(),
							R.color.ad_color_black,
							EnterprisePaymentListActivity.this));
				}

				// This runs after mDiscount is updated, so the payable sum uses the discount just
				// fetched.
				calculate(isHasExchange);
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
		mGetDiscountTask.execute(url);
	}

	/**
	 * Example: total 100, discount 10, exchange 5 gives 85 with points and 90 without, formatted
	 * by getDecimalN to two places.
	 */
	private void calculate(boolean isHasExchange) {

		// 注意--------<<组团支付的应付金额只需要总金额 ， 因为需要作两个判断：1是否使用了积分金额抵扣， 2是否使用了优惠券的折扣>>---------
		float total = Float.valueOf(data.getTotalAmount());
		float discount = Float.valueOf(mDiscount.getDeductibleAmount());
		float exchange = Float.valueOf(data.getExchangeMoney());

		if (isHasExchange) {
			mTxtCount.setText(CommonUtil.getDecimalN(2, (total - discount
					- exchange)
					+ ""));
		} else {

			mTxtCount.setText(CommonUtil.getDecimalN(2, (total - discount)
					+ ""));
		}
	}

	/**
	 * This one listener serves both date radios, all three pay-way radios and the points checkbox,
	 * and it tells them apart by view id.
	 */
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// A radio fires for both the button that became checked and the one that became
			// unchecked. Only the checked one acts here. The checkbox is the only view handled in
			// both states.
			if (isChecked) {
				switch (buttonView.getId()) {
				// Both date radios set the from-date from today's date through
				// ADUtils.getDateByDay: 2 days ahead here, 1 day ahead below.
				case R.id.rbtn_dayaftertom: {
					// 当前日期的后天
					String dayaftertom = ADUtils.getDateByDay(2);
					setFromDate(dayaftertom);
					break;
				}
				case R.id.rbtn_tomorrow: {
					String tomorrow = ADUtils.getDateByDay(1);
					setFromDate(tomorrow);
					break;
				}
				// Each toggle of the points box asks the server for the discount again, with or
				// without the points money taken off.
				case R.id.cb_exchange: {
					getDiscountTask(true);
					break;
				}
				case R.id.rb_weixin: {
					payway = WEIXIN_PAYWAY;
					tradeway = WEIXIN_TRADEWAY;
					orderPayWay = ORDER_WEIXIN_PAY;
					break;
				}
				case R.id.rb_zfb: {
					payway = ZFB_PAYWAY;
					tradeway = ZFB_TRADEWAY;
					orderPayWay = ORDER_ZFB_PAY;

					break;
				}
				// Cash on delivery changes only orderPayWay. payway and tradeway keep whatever the
				// last online radio set.
				case R.id.rb_hdfk:
					orderPayWay = ORDER_CASH;
					break;
				}
			} else {
				switch (buttonView.getId()) {
				case R.id.cb_exchange: {
					getDiscountTask(false);
					break;
				}
				}
			}
		}
	};
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Paying needs the order detail, which may still be loading or have failed.
			if (data != null)
				getOrderListNum();
		}
	};

	@Override
	public void onDateSwitchChanger(String starttime, String endtime) {
		// When CommonUtil.compareNow returns -1 for the picked date, a dialog resets the date to
		// tomorrow and checks rbtn_tomorrow. Any other picked date unchecks both quick-pick
		// radios, because it may match neither.
		if (CommonUtil.compareNow(starttime) == -1) {
			createCustomDialog("要货日期不能小于明天", "确定",
					new ADCustomDialog.onPositiveAction() {

						@Override
						public void onADDlgPositiveClick() {
							setFromDate(ADUtils.getDateByDay(1));
							mRBTomorrow.setChecked(true);
						}
					}, null, null);
		} else {
			mRBTomorrow.setChecked(false);
			mRBAfterTom.setChecked(false);
		}
	}

	/**
	 * Any way other than WeChat passes. For WeChat, the installed app's reported API level must be
	 * at least the threshold below. It is checked both before the order is submitted and before
	 * the prepay request.
	 */
	private boolean checkWXPay() {
		boolean isPaySupported = true;

		if (orderPayWay == ORDER_WEIXIN_PAY) {
			// 微信支持支付的最低 SDK 版本
			if (msgApi.getWXAppSupportAPI() >= 570425345)
				isPaySupported = true;
			else
				isPaySupported = false;
		}
		ADDebugger.LogDeb("" + isPaySupported);
		return isPaySupported;
	}

	private void getOrderDetail() {
		cancelTask(mGetOrderTask);

		String url = null;
		// The same "data" extra that onCreate parses as a cart array also picks the flow here. If
		// its text contains "Type", this is a group-buy order: the token and its Number go in the
		// URL query, and the Number is kept for paying. Otherwise it is a cart order, and the token
		// alone goes there. uploadPayOrder repeats this test, so both calls must agree on it.
		if (mExtraData.contains("Type")) {
			url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
					"/api/CtMall/GetGroupBuyOrderDetailByNumber");
			try {
				// If parsing the extra fails, the URL has no query and ZFNumber stays null, yet
				// the request is still sent.
				JSONObject object = new JSONObject(mExtraData);
				String number = object.getString("Number");

				url += "?UserToken=" + Config.USER_TOKEN + "&number="
						+ number;
				ZFNumber = number;
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
					"/api/CtMall/GetShippingCarByCOid");
			url += "?UserToken=" + Config.USER_TOKEN;

		}

		// Both flows post the cart list as the body. When the extra is a JSON object, onCreate's
		// array parse failed, so this list is empty.
		SubmitShippingCarDTO postData = new SubmitShippingCarDTO();
		postData.setList(mProductNumList);

		mGetOrderTask = new ADBaseActivity.MyAsyncTask(
				3, new Gson().toJson(postData), 1) {

			@Override
			protected void onSuccess(Map<?, ?> map) {
				// A data payload whose text contains "BizCode" is treated as a business error. Its
				// message is shown, and confirming closes the screen.
				if (map.get("data").toString().contains("BizCode")) {
					BizData bizData = new Gson().fromJson(map.get("data")
							.toString(), BizData.class);

					createCustomDialog(bizData.getBizMsg(), "确定",
							new ADCustomDialog.onPositiveAction() {
								@Override
								public void onADDlgPositiveClick() {
									finish();
								}
							}, null, null);
				} else {

					data = new Gson().fromJson(map.get("data").toString(),
							EnterpriseGroupOrderDetail.class);

					// SystemTime is split on the space, and the date part is set first.
					// setFromDate is then called again, below, with the day after.
					String[] date = data.getSystemTime().split(" ");
					setFromDate(date[0]);

					// 设置为距离当前日期一天的日期
					Calendar calendar = Calendar.getInstance();
					calendar.set(mYear, mMonth, mDay);
					calendar.add(Calendar.DAY_OF_MONTH, 1);

					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
					setFromDate(sf.format(calendar.getTime()));

					// clear plus addAll keeps the list object the adapter holds. Assigning a new
					// list here would leave the adapter showing the old one.
					mProductList.clear();
					mProductList.addAll(data.getList());
					// 计算非积分使用金额
					mTxtCount.setText(CommonUtil.getDecimalN(2,
							(Float.valueOf(data.getTotalAmount()) - Float
									.valueOf(data.getDeductibleAmount())) + ""));

					// append keeps whatever prefix text the layout gives the total label.
					mTxtTotalMoeny.append(CommonUtil.appendString(
							data.getTotalAmount(), R.color.ad_color_black,
							EnterprisePaymentListActivity.this));

					// An ExchangeIntegrate of 0 hides the points box. Otherwise its label states
					// how many points cover how much money.
					if (data.getExchangeIntegrate() == 0) {
						mCBExchange.setVisibility(View.GONE);
					} else {
						mCBExchange.setVisibility(View.VISIBLE);
						mCBExchange.setText("可使用"
								+ data.getExchangeIntegrate() + "积分抵"
								+ data.getExchangeMoney() + "元");
					}
					

					// Seeding mDiscount from the detail means getOrderListNum has a
					// DeductibleAmount even if the points box is never toggled.
					mDiscount.setDeductibleAmount(data.getDeductibleAmount());
					mDiscount.setDeductibleDescription(data
							.getDeductibleDescription());

					if (data.getDeductibleAmount().equals("0.00")) {
						mPanelDiscount.setVisibility(View.GONE);
						if (data.getCashDelivery()==1) {
							mRBHdfk.setVisibility(View.VISIBLE);
						} else if (data.getCashDelivery()==0) {
							mRBHdfk.setVisibility(View.GONE);
						}
					}

					else {
						mRBHdfk.setVisibility(View.GONE);
						mPanelDiscount.setVisibility(View.VISIBLE);

						// Unlike getDiscountTask, these appends do not reset the labels first, so
						// the amounts follow the layout's own text.
						mTxtDiscountMoeny.append(CommonUtil.appendString(
								data.getDeductibleAmount(),
								R.color.ad_color_black,
								EnterprisePaymentListActivity.this));
						mTxtDiscountRemark.append(CommonUtil.appendString(
								data.getDeductibleDescription(),
								R.color.ad_color_black,
								EnterprisePaymentListActivity.this));

					}

					mAdapter.notifyDataSetChanged();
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
		mGetOrderTask.execute(url);
	}

	/**
	 * This is step one of paying. The cart (or the group-buy order's Number) is submitted, and the
	 * order Number the server returns is kept in ZFNumber. uploadPayOrder, the next step, reads
	 * ZFNumber through getPayOrder. It must not run before this response arrives.
	 */
	private void getOrderListNum() {
		// The WeChat check runs before anything is submitted. A failure shows the undo_weixin_pay
		// message and sends no request.
		if (!checkWXPay()) {

			createCustomDialog(getResources().getString(
					R.string.undo_weixin_pay));

		} else {
			cancelTask(mGetOrderListNumTask);

			String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
					"/api/CtMall/ToPayShippingCarInnerFlashSale?");
			url += "UserToken=" + Config.USER_TOKEN;

			// Receiver, address and phone go out as empty strings. The date is whatever the date
			// label shows at tap time.
			ShippingCarSubmitOrderDTO postdata = new ShippingCarSubmitOrderDTO();
			postdata.setList(mProductNumList);
			postdata.setNumber(ZFNumber);
			postdata.setReceiptDate(mTxtDateFrom.getText().toString());
			postdata.setReceiver("");
			postdata.setReceiptAddress("");
			postdata.setReceiverPhone("");
			postdata.setRemark(mEdtRemark.getText().toString());
			postdata.setExchangeIntegrate(data.getExchangeIntegrate());
			postdata.setExchangeMoney(data.getExchangeMoney());
			// The discount comes from mDiscount, so it reflects the last discount fetch or, before
			// any toggle, the detail's value.
			postdata.setDeductibleAmount(mDiscount.getDeductibleAmount());

			// IsExchange is 1 when the points box is checked and 0 otherwise, read at tap time.
			if (mCBExchange.isChecked())
				postdata.setIsExchange(1);
			else
				postdata.setIsExchange(0);

			ADDebugger.LogInfo("cart upload-->"
					+ new Gson().toJson(postdata));

			mGetOrderListNumTask = new ADBaseActivity.MyAsyncTask(
					3,
					new Gson().toJson(postdata), 1) {

				protected void onSuccess(Map<?, ?> map) {
					if (map.get("data").toString().contains("BizCode")) {
						BizData bizData = new Gson()
								.fromJson(map.get("data").toString(),
										BizData.class);

						createCustomDialog(bizData.getBizMsg(), "确定",
								new ADCustomDialog.onPositiveAction() {

									@Override
									public void onADDlgPositiveClick() {
										finish();
									}
								}, null, null);

					} else {
						ShippingCarSubmitOrderDTO order = new Gson()
								.fromJson(map.get("data").toString(),
										ShippingCarSubmitOrderDTO.class);

						// The server's Number replaces ZFNumber before uploadPayOrder calls
						// getPayOrder, which is why the two requests must run in this order.
						ZFNumber = order.getNumber();

						uploadPayOrder();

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
			mGetOrderListNumTask.execute(url);
		}
	}

	/** 上传支付订单 */
	private void uploadPayOrder() {
		// Cancelling any earlier prepay task leaves only the latest response to act.
		cancelTask(mloadTask);
		// 判断是否支持微信
		if (!checkWXPay()) {
			createCustomDialog(getResources().getString(
					R.string.undo_weixin_pay));
		} else {
			String url;
			// 获取订单url
			if (mExtraData.contains("Type")) {
				url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/CtMall/GBPrePayOrder?");

			} else {
				url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/CtMall/PrePayShippingCarOrder?");
			}

			// Both endpoint paths end in "?", so the token is appended with no separator.
			url += "UserToken=" + Config.USER_TOKEN;

			// 获取post 类
			PayOrder payData = getPayOrder();

			Gson gson = new Gson();

			String content = gson.toJson(payData);

			// The way chosen when the request goes out, whatever the radio shows when it answers.
			final int payWay = orderPayWay;
			mloadTask = new ADBaseActivity.MyAsyncTask(
					3, content, 1) {

				@Override
				protected void onSuccess(Map<?, ?> map) {
					try {
						// A data payload of exactly "0" shows the submitted dialog before the pay
						// way is looked at, whatever way was chosen.
						if (map.get("data").toString().equals("0")) {

							createCustomDialog("提交成功", "返回首页",
									new ADCustomDialog.onPositiveAction() {

										@Override
										public void onADDlgPositiveClick() {
											Intent intent = new Intent(
													EnterprisePaymentListActivity.this,
													MainTabActivity.class);
											startActivity(intent);

											finish();
										}
									}, "我的订单",
									new ADCustomDialog.onNegativeAction() {

										@Override
										public void onADDlgNegativeClick() {
											Intent intent = new Intent(
													EnterprisePaymentListActivity.this,
													WebDetailActivity.class);
											intent.putExtra(
													"url",
													Config.PAGE_ADDRESS
															+ "/Shop/myorder.html");
											intent.putExtra("data", "00");
											intent.putExtra("title", "商城订单");
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);

											finish();
										}
									});

						} else {
							// A JSON answer without "retcode" is turned into a PayReq, field by
							// field. With "retcode", its retmsg is logged and toasted. A missing
							// key throws JSONException and falls to the catch below.
							if (payWay == ORDER_WEIXIN_PAY) {
								JSONObject json = new JSONObject(map
										.get("data").toString());

								if (json != null && !json.has("retcode")) {

									PayReq req = new PayReq();
									req.appId = json.getString("AppId");
									req.partnerId = json
											.getString("Mch_Id");
									req.prepayId = json
											.getString("Prepayid");
									req.nonceStr = json
											.getString("NonceStr");
									req.timeStamp = json
											.getString("TimeStamp");
									req.packageValue = json
											.getString("Package");
									req.sign = json.getString("Sign");

									req.extData = "app data";
									// The app is registered again with the AppId from the server
									// before the request is sent, so the PayReq is sent under the
									// server's AppId.
									msgApi.registerApp(json.getString("AppId"));
									msgApi.sendReq(req);// 启动支付
								} else {
									Log.d("PAY_GET",
											"返回错误"
													+ json.getString("retmsg"));
									ADToastS("返回错误"
											+ json.getString("retmsg"));
								}
							} else if (payWay == ORDER_ZFB_PAY) {
								// PayTask.pay blocks until the Alipay flow ends, so it runs on a
								// new thread. The result goes to mHandler as what 1 and is handled
								// on the main thread.
								final String content = map.get("data")
										.toString();
								Runnable payRunnable = new Runnable() {

									@Override
									public void run() {
										PayTask alipay = new PayTask(
												EnterprisePaymentListActivity.this);
										String result = alipay.pay(content);

										Message msg = new Message();
										msg.what = 1;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
								};

								Thread payThread = new Thread(payRunnable);
								payThread.start();
							} else if (payWay == ORDER_CASH) {
								createCustomDialog("提交成功", "返回首页",
									new ADCustomDialog.onPositiveAction() {

										@Override
										public void onADDlgPositiveClick() {
											Intent intent = new Intent(
													EnterprisePaymentListActivity.this,
													MainTabActivity.class);
											startActivity(intent);

											finish();
										}
									}, "我的订单",
									new ADCustomDialog.onNegativeAction() {

										@Override
										public void onADDlgNegativeClick() {
											Intent intent = new Intent(
													EnterprisePaymentListActivity.this,
													WebDetailActivity.class);
											intent.putExtra(
													"url",
													Config.PAGE_ADDRESS
															+ "/Shop/myorder.html");
											intent.putExtra("data", "00");
											intent.putExtra("title", "商城订单");
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);

											finish();
										}
									});
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
						AlertUtil.TostJsonErr(EnterprisePaymentListActivity.this);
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
	}

	/**
	 * PaymentMethod is read when this is called, which is when the prepay request is built. OpenID
	 * is sent empty.
	 */
	private PayOrder getPayOrder() {
		PayOrder result = new PayOrder();
		result.setNumber(ZFNumber);
		result.setPaymentMethod(orderPayWay);
		result.setOpenID("");
		return result;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which
	 * lets the Alipay thread's result reach the views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// PayResult parses the raw result string. The value getResult returns is not used,
				// and only resultStatus decides what happens.
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {

					// On success, WXPayEntryActivity gets resultCode 0 and this screen closes.
					Intent intent = new Intent(
							EnterprisePaymentListActivity.this,
							WXPayEntryActivity.class);
					intent.putExtra("resultCode", 0);
					startActivity(intent);
					finish();

				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(
								EnterprisePaymentListActivity.this,
								"支付结果确认中",
								Toast.LENGTH_SHORT).show();
					} else {

						Intent intent = new Intent(
								EnterprisePaymentListActivity.this,
								WXPayEntryActivity.class);
						// A status of "6001" maps to resultCode -2 and any other unknown status to
						// -1. This screen stays open in both cases.
						if (TextUtils.equals(resultStatus, "6001"))
							intent.putExtra("resultCode", -2);
						else
							intent.putExtra("resultCode", -1);
						startActivity(intent);
					}
				}
				break;
			case 2:
				Toast.makeText(EnterprisePaymentListActivity.this,
						("检查结果为：" + msg.obj), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	/*------------------------------------------------------ 数据类 -------------------------------------------------*/
	class ShippingCarSubmitOrderDTO {
		/**
		 * Gson uses these field names as JSON keys, so renaming one changes what is sent and what
		 * the response at the submit step fills in.
		 */
		private ArrayList<CartItem> List;
		private String Receiver;
		private String ReceiverPhone;
		private String ReceiptDate;
		private String ReceiptAddress;
		private String Remark;

		private String Number;

		private int ExchangeIntegrate;
		private String ExchangeMoney;

		private String DeductibleAmount;
		private int IsExchange;

		public ArrayList<CartItem> getList() {
			return List;
		}

		public void setList(ArrayList<CartItem> list) {
			List = list;
		}

		public String getReceiptAddress() {
			return ReceiptAddress;
		}

		public void setReceiptAddress(String receiptAddress) {
			ReceiptAddress = receiptAddress;
		}

		public String getReceiver() {
			return Receiver;
		}

		public void setReceiver(String receiver) {
			Receiver = receiver;
		}

		public String getReceiverPhone() {
			return ReceiverPhone;
		}

		public void setReceiverPhone(String receiverPhone) {
			ReceiverPhone = receiverPhone;
		}

		public String getRemark() {
			return Remark;
		}

		public void setRemark(String remark) {
			Remark = remark;
		}

		public String getNumber() {
			return Number;
		}

		public void setNumber(String number) {
			Number = number;
		}

		public String getReceiptDate() {
			return ReceiptDate;
		}

		public void setReceiptDate(String receiptDate) {
			ReceiptDate = receiptDate;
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

	/** 支付提交使用的订单信息数据类 */
	class PayOrder {
		/**
		 * Gson serializes these by field name as the prepay body.
		 */
		private String Number;
		private int PaymentMethod;
		private String OpenID;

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
	}

	// 组团支付订单
	class EnterpriseGroupOrderDetailList {
		/**
		 * Price arrives as a string while Amount is a float. The adapter formats both with
		 * getDecimalN.
		 */
		private String OId;

		private String Name;

		private String ImgUrl;

		private String Price;

		private int Qty;

		private float Amount;

		public float getAmount() {
			return Amount;
		}

		public void setAmount(float amount) {
			Amount = amount;
		}

		public String getImgUrl() {
			return ImgUrl;
		}

		public void setImgUrl(String imgUrl) {
			ImgUrl = imgUrl;
		}

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}

		public String getOId() {
			return OId;
		}

		public void setOId(String OId) {
			this.OId = OId;
		}

		public int getQty() {
			return Qty;
		}

		public void setQty(int qty) {
			Qty = qty;
		}

		public String getPrice() {
			return Price;
		}

		public void setPrice(String price) {
			Price = price;
		}
	}

	/** 订单支付页面数据用 */
	class EnterpriseGroupOrderDetail {
		private ArrayList<EnterpriseGroupOrderDetailList> List;
		// 注意，有总金额没应付金额

		private String TotalAmount;

		/**
		 * A CashDelivery of 1 shows the cash radio when there is no discount, and 0 hides it.
		 */
		private int CashDelivery;

		private int ExchangeIntegrate;
		/**
		 * ExchangeMoney is parsed with Float.valueOf in getDiscountTask and calculate, so a null
		 * or non-numeric value throws there.
		 */
		private String ExchangeMoney;
		// 系统时间，日期与时间以空格分隔
		private String SystemTime;

		/**
		 * DeductibleAmount is compared to "0.00" as text to decide whether the discount panel
		 * shows.
		 */
		private String DeductibleAmount;
		private String DeductibleDescription;

		public ArrayList<EnterpriseGroupOrderDetailList> getList() {
			return List;
		}

		public void setList(
				ArrayList<EnterpriseGroupOrderDetailList> list) {
			List = list;
		}

		public String getTotalAmount() {
			return TotalAmount;
		}

		public void setTotalAmount(String totalAmount) {
			TotalAmount = totalAmount;
		}

		public int getCashDelivery() {
			return CashDelivery;
		}

		public void setCashDelivery(int cashDelivery) {
			CashDelivery = cashDelivery;
		}

		public String getSystemTime() {
			return SystemTime;
		}

		public void setSystemTime(String systemTime) {
			SystemTime = systemTime;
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

		public String getDeductibleAmount() {
			return DeductibleAmount;
		}

		public void setDeductibleAmount(String deductibleAmount) {
			DeductibleAmount = deductibleAmount;
		}

		public String getDeductibleDescription() {
			return DeductibleDescription;
		}

		public void setDeductibleDescription(
				String deductibleDescription) {
			DeductibleDescription = deductibleDescription;
		}

	}

	/** 当前商品列表信息 */
	class SubmitShippingCarDTO {
		/**
		 * getOrderDetail posts this as {"List": [...]}, carrying the cart lines read in onCreate.
		 */
		private ArrayList<CartItem> List;

		public ArrayList<CartItem> getList() {
			return List;
		}

		public void setList(ArrayList<CartItem> list) {
			List = list;
		}

	}

	/** 当前商品信息 */
	class CartItem {

		/**
		 * The keys match those read in onCreate, so each line goes back under the same names.
		 */
		private String Oid;

		private String SCComeFrom;

		public String getOid() {
			return Oid;
		}

		public void setOid(String oid) {
			Oid = oid;
		}

		public String getSCComeFrom() {
			return SCComeFrom;
		}

		public void setSCComeFrom(String SCComeFrom) {
			this.SCComeFrom = SCComeFrom;
		}

	}

	/** 折扣 */
	class Discount {
		/**
		 * This class is the Gson target for the GetDeductible response and also the holder of the
		 * current discount in mDiscount.
		 */
		private String DeductibleAmount;
		private String DeductibleDescription;

		public String getDeductibleAmount() {
			return DeductibleAmount;
		}

		public void setDeductibleAmount(String deductibleAmount) {
			DeductibleAmount = deductibleAmount;
		}

		public String getDeductibleDescription() {
			return DeductibleDescription;
		}

		public void setDeductibleDescription(
				String deductibleDescription) {
			DeductibleDescription = deductibleDescription;
		}

	}

	/*------------------------------------------------------ 列表适配器 -------------------------------------------------*/

	class OrderDetailAdapter extends BaseCommonAdapter {

		@Override
		protected View getItemView(int position, View convertView,
				ViewGroup parent) {

			final ViewHolder vh;
			// A new row is inflated only when convertView is null. Recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.list_grouppay_child, null);

				vh = new ViewHolder();
				vh.img = (ImageView) convertView.findViewById(R.id.img_product);
				vh.name = (TextView) convertView
						.findViewById(R.id.txt_product_name);
				vh.price = (TextView) convertView
						.findViewById(R.id.txt_product_price);
				vh.num = (TextView) convertView
						.findViewById(R.id.txt_product_num);
				vh.sum = (TextView) convertView
						.findViewById(R.id.txt_product_sum);

				convertView.setTag(vh);

			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// This local data shadows the activity's field of the same name and refers only to the
			// row.
			EnterpriseGroupOrderDetailList data = mProductList.get(position);

			// Glide shows the dialog_img placeholder until the image loads. A recycled row gets
			// its new URL loaded into the same ImageView.
			Glide.with(EnterprisePaymentListActivity.this)
					.load(data.getImgUrl())
					.placeholder(R.drawable.dialog_img).crossFade().into(vh.img);

			ADDebugger.LogDeb("picurl=" + data.getImgUrl());
			vh.name.setText(data.getName());
			vh.num.setText(data.getQty() + "");
			// Price is concatenated with "" before formatting, so a null price is passed as the
			// text "null".
			vh.price.setText(CommonUtil.getDecimalN(2, data.getPrice() + ""));
			vh.sum.setText(CommonUtil.getDecimalN(2, data.getAmount() + ""));

			return convertView;
		}

	}

	/**
	 * It caches the row's views so a recycled row needs no findViewById calls.
	 */
	class ViewHolder {
		ImageView img;
		TextView name;
		TextView price;
		TextView num;
		TextView sum;
	}
}
