/*
 * Routes payment requests from the hybrid web layer either to native settlement screens or to the
 * Alipay and WeChat Pay SDKs. execute dispatches on the action name. startPayment and
 * startCartPayment forward the page's "data" string to an activity started for a result, while
 * commonPayment picks Alipay (type "2") or WeChat (type "1"). The Alipay path first asks the
 * server to confirm the order, then runs PayTask.pay on a background thread and posts the outcome
 * to mHandler, which maps the status to a WXPayEntryActivity launch or a toast.
 */
package com.obverix.web.rantplus.plugin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zaltavo.base.ADBaseActivity;
import com.zaltavo.hyb_core.ZaltavoHyb;
import com.zaltavo.hyb_plugin.ADPlugin;
import com.zaltavo.hyb_plugin.ADPluginResult;
import com.zaltavo.utils.ADUtils;
import com.google.gson.Gson;
import com.obverix.rantplus.activities.SettlementWayActivity;
import com.obverix.rantplus.activities.mall.EnterprisePaymentListActivity;
import com.obverix.rantplus.activities.wxapi.WXPayEntryActivity;
import com.obverix.rantplus.alipay.PayResult;
import com.obverix.rantplus.commonutils.AlertUtil;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.BizData;
import com.obverix.rantplus.models.WXPayPreRecord;
import com.obverix.web.WebDetailActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.talvedex.paydemo.wxapi.Constants;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 支付插件
 */
public class PaymentPlugin extends ADPlugin {

	/**
	 * In-flight confirm-payment request, kept so a repeated Alipay call cancels the previous
	 * request before starting a new one.
	 */
	private ADBaseActivity.MyAsyncTask mGetAlipayTask;

	@Override
	public void setContext(ZaltavoHyb ctx) {
		super.setContext(ctx);
	}

	@Override
	public void execute(String action, String jsonargs, ADPluginResult callback) {
		// The callback argument is not used, and unrecognized actions do nothing.
		if (action.equals("startPayment")) {
			startPayment(jsonargs);
		} else if (action.equals("startCartPayment")) {
			startCartPayment(jsonargs);
		} else if (action.equals("commonPayment")) {
			commonPayment(jsonargs);
		}
	}

	public void startPayment(String jsonArgs) {
		try {
			JSONObject args = new JSONObject(jsonArgs);
			String content = args.getString("data");
			Intent intent = new Intent(ctx, SettlementWayActivity.class);
			intent.putExtra("data", content);
			// Sets a static field shared with WXPayEntryActivity; the cart path does not set it,
			// so there it keeps whatever value was last assigned.
			WXPayEntryActivity.TYPE = WXPayEntryActivity.SC;
			// Both settlement paths use the same request code, so a result cannot be told apart by
			// code alone.
			ctx.startActivityForResult(intent, WebDetailActivity.ENTERPRISEORDER);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void startCartPayment(String jsonArgs) {
		try {
			JSONObject args = new JSONObject(jsonArgs);
			String content = args.getString("data");
			Intent intent = new Intent(ctx, EnterprisePaymentListActivity.class);
			intent.putExtra("data", content);
			ctx.startActivityForResult(intent, WebDetailActivity.ENTERPRISEORDER);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void commonPayment(String jsonArgs) {
		try {
			JSONObject args = new JSONObject(jsonArgs);
			// Reading with get().toString() lets both a numeric 2 and the string "2" match.
			String type = args.get("type").toString();
			if (type.equals("2")) {
				// 调用支付宝
				ctx.cancelTask(mGetAlipayTask);
				String orderNumber = args.getString("data");
				String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS_CLOUD,
						"/api/Restaurant/PutConfirmPayment?");
				// Values are appended without URL encoding; PaymentWay=2 matches the Alipay type
				// code above.
				url += "UserToken=" + Config.USER_TOKEN + "&orderNumbers=" + orderNumber + "&PaymentWay=2";
				mGetAlipayTask = Objects.requireNonNull(ctx).new MyAsyncTask(3,
						"", 1) {

					@Override
					protected void onSuccess(Map<?, ?> map) {
						// When data contains BizCode it is parsed as a status and only 10011 shows
						// the success dialog; any other code shows nothing. Otherwise data is
						// taken as the signed order string for doAliPay.
						if (map.get("data").toString().contains("BizCode")) {
							BizData bizData = new Gson().fromJson(map.get("data").toString(),
									BizData.class);
							if (bizData != null && bizData.getBizCode().equals("10011")) {
								PaymentPlugin.this.ctx.createDialog("支付成功!", PaymentPlugin.this.ctx, true);
							}
						} else {
							PaymentPlugin.this.doAliPay(map.get("data").toString());
						}

					}

					@Override
					protected void onFailure(Map<?, ?> map) {
						super.onFailure(map);
					}

					@Override
					protected void onTimeoutError() {
						// A timeout only shows a toast; no payment is attempted.
						AlertUtil.TostTimeOut(PaymentPlugin.this.ctx);
					}

				};
				mGetAlipayTask.execute(url);
			} else if (type.equals("1")) {
				// The check runs on the whole raw JSON text, not just data, so BizCode anywhere in
				// the arguments selects this branch.
				if (jsonArgs.contains("BizCode")) {
					try {
						args = new JSONObject(jsonArgs);
						BizData bizData = ADUtils.bindData(args.get("data").toString(),
								BizData.class);
						if (bizData.getBizCode().equals("10011")) {
							ctx.createDialog("支付成功!", ctx, true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Otherwise data is the server's prepay record; if binding yields null,
					// doWXPay reports the error.
					WXPayPreRecord wxPayPreRecord = ADUtils.bindData(
							new JSONObject(jsonArgs).get("data").toString(), WXPayPreRecord.class);
					doWXPay(wxPayPreRecord);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用支付宝支付功能
	 */
	private void doAliPay(final String sign) {
		/**
		 * 完整的符合支付宝参数规范的订单信息 来自服务端返回的data
		 */
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(ctx);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(sign);
				// The result goes through mHandler because this runs off the main thread and the
				// handling below touches the UI.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在后台线程中调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Created without an explicit Looper, so it delivers on the looper of the thread that
	 * constructs the plugin.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((String) msg.obj);
					String resultInfo = payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					Intent intent;
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						intent = new Intent(ctx,
								WXPayEntryActivity.class);
						// Codes 0, -2 and -1 follow the numbering of the WeChat result constants,
						// and resultType marks the source as Alipay.
						intent.putExtra("resultCode", 0);
						intent.putExtra("resultType", "Ali");
						ctx.startActivity(intent);
						// Only success finishes the host activity; cancel and failure leave it
						// open.
						ctx.finish();

					} else if (TextUtils.equals(resultStatus, "8000")) {
						// Status 8000 shows a toast only, with no result screen.
						Toast.makeText(ctx, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else if (TextUtils.equals(resultStatus, "6001")) {
						intent = new Intent(ctx,
								WXPayEntryActivity.class);
						intent.putExtra("resultCode", -2);
						intent.putExtra("resultType", "Ali");
						ctx.startActivity(intent);
					} else {
						intent = new Intent(ctx,
								WXPayEntryActivity.class);
						intent.putExtra("resultCode", -1);
						intent.putExtra("resultType", "Ali");
						ctx.startActivity(intent);
					}
					break;
				}
				case 2: {
					Toast.makeText(ctx, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}

				default:
					break;
			}
		}
	};

	private void doWXPay(WXPayPreRecord model) {
		if (model != null) {
			IWXAPI msgApi = WXAPIFactory.createWXAPI(ctx, null);
			msgApi.registerApp(Constants.APP_ID);
			PayReq req = new PayReq();
			// Every field, including the sign, is copied unchanged from the server record.
			req.appId = model.getAppId();
			req.partnerId = model.getMch_Id();
			req.prepayId = model.getPrepayid();
			req.nonceStr = model.getNonceStr();
			req.timeStamp = model.getTimeStamp();
			req.packageValue = model.getPackage();
			req.sign = model.getSign();
			req.extData = "app data"; // optional
			// Registers again with the server-supplied app id, which is the same id placed in
			// req.appId.
			msgApi.registerApp(model.getAppId());

			// If WeChat is missing, the request is dropped after a long toast, with no retry.
			if (msgApi.isWXAppInstalled()) {
				msgApi.sendReq(req);
			} else {
				ctx.ADToastL("请先安装微信!");
			}
		} else {
			// A null record is only logged and shown as a short toast.
			Log.d("PAY_GET", "返回错误");
			ctx.ADToastS("支付出错!");
		}
	}
}
