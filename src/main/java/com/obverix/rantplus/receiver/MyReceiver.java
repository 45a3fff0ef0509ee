/*
 * Handles JPush broadcasts. It parses the push's extra JSON into a JpushMessage and, for count
 * messages, saves the unconfirmed count in shared preferences. When the user taps a notification,
 * it picks and starts a screen from the message type. onReceive first parses the extra into the
 * msg field, then branches on the intent action. The notification-opened branch reads that msg, so
 * the parse step must stay ahead of the action dispatch. printBundle only builds the debug log
 * text.
 */
package com.obverix.rantplus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.zaltavo.utils.ADDebugger;
import com.google.gson.Gson;
import com.obverix.rantplus.activities.FlashActivity;
import com.obverix.rantplus.activities.LoginActivity;
import com.obverix.rantplus.activities.cloud.CloudMallIndexActivity;
import com.obverix.rantplus.activities.cloud.CloudMallTabActivity;
import com.obverix.rantplus.activities.cloud.CloudOrderActivity;
import com.obverix.rantplus.config.Config;
import com.obverix.web.WebDetailActivity;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * Push type values are compared as strings because JpushMessage keeps type as a String. "1"
	 * carries an inventory count and "2" carries a reconciliation count.
	 */
	private static String INVENTORY = "1";
	private static String CONFIRM = "2";
	public SharedPreferences mSharedPreferences;
	/**
	 * Set only by the Gson parse in onReceive. If the intent carries no extra, or parsing throws,
	 * this keeps whatever value it held before, which is null for a fresh instance.
	 */
	private JpushMessage msg;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The counts written below go to this private "share_obverix" file, under the keys
		// "profileinventory" and "profileconfirm".
		mSharedPreferences = context.getSharedPreferences("share_obverix", Context.MODE_PRIVATE);
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		// 如果是消息推送不为空
		if (bundle.getString(JPushInterface.EXTRA_EXTRA) != null) {
			// If the JSON has no type, getType() returns null and the equals call throws. The
			// catch below swallows that, so nothing is stored and the action handling further down
			// still runs.
			try {

				/* 附加数据为 JSON，type 为 1 表示盘点信息，2 表示对账消息。
				 * 
				 * 注意：每次从Json中拿出的都是String，需要类型转化。
				 */
				String content = bundle.getString(JPushInterface.EXTRA_EXTRA);
				ADDebugger.LogDeb(content);
				Gson gson = new Gson();
				// Gson fills JpushMessage fields by matching JSON keys to field names. For
				// example, {"type":"2","unConfrimCount":"5"} gives type "2" and count "5", which
				// the else-if below stores under "profileconfirm".
				msg = gson.fromJson(content, JpushMessage.class);

				// 对盘点信息，对账消息，进行通知的数量显示。
				if (msg.getType().equals(INVENTORY)) {
					// commit() writes synchronously. The count is stored exactly as received, as a
					// string, and any earlier value is replaced.
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putString("profileinventory", msg.getUnConfrimCount());
					editor.commit();
				} else if (msg.getType().equals(CONFIRM)) {
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putString("profileconfirm", msg.getUnConfrimCount());
					editor.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Only the notification-opened action starts a screen. The other actions are just logged.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
			ADDebugger.LogDeb("regid--->" + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

			// A non-empty Config.USER_TOKEN is the test for a logged-in user. Without it, control
			// goes to the LoginActivity branch at the end, with msg attached.
			if (Config.USER_TOKEN != null && !Config.USER_TOKEN.equals("")) {
				// Types "1" and "2" and missing types skip the routing switch and only bring up
				// FlashActivity.
				if (msg != null && msg.getType() != null && !msg.getType().isEmpty() && !msg.getType().equals(INVENTORY) && !msg.getType().equals(CONFIRM)) {

					Intent openIntent = new Intent();
					// 根据推送类型决定打开的页面
					int type = Integer.valueOf(msg.getType());
					// Maps the numeric type to a target screen. Most cases open WebDetailActivity
					// with "url", "title", "data" and "baseUrl" extras, where "url" is
					// Config.PAGE_ADDRESS plus the message's relative url. For example, type "42"
					// with url "/a.html" gives PAGE_ADDRESS + "/a.html".
					switch (type) {
					case 20:
					// Because default shares this label with 20, any type number not listed below
					// also falls through to FlashActivity.
					default: // a type not listed opens the app as well
						openIntent.setClass(context, FlashActivity.class);
						break;

					case 21:
					case 22:
					case 23:
					case 24:
						openIntent.setClass(context, WebDetailActivity.class);
						openIntent.putExtra("url", Config.PAGE_ADDRESS + msg.getUrl());
						openIntent.putExtra("title", msg.getTitle());
						openIntent.putExtra("data", msg.getParams());
						openIntent.putExtra("baseUrl", Config.IP_ADDRESS);
						break;

					case 25:
						openIntent.setClass(context, WebDetailActivity.class);
						openIntent.putExtra("url", Config.PAGE_ADDRESS + msg.getUrl());
						openIntent.putExtra("title", msg.getTitle());
						openIntent.putExtra("data", msg.getParams());
						openIntent.putExtra("baseUrl", Config.IP_ADDRESS);
						break;

					case 26:
						openIntent.setClass(context, WebDetailActivity.class);

						// A url that starts with "http" is treated as absolute and used unchanged.
						// Anything else is joined to Config.PAGE_ADDRESS like the other cases.
						if (msg.getUrl().startsWith("http")) {
							openIntent.putExtra("url", msg.getUrl());
						} else {
							openIntent.putExtra("url", Config.PAGE_ADDRESS + msg.getUrl());
						}

						openIntent.putExtra("title", msg.getTitle());
						openIntent.putExtra("data", msg.getParams());
						openIntent.putExtra("baseUrl", Config.IP_ADDRESS);
						break;

					case 27:
						openIntent.setClass(context, WebDetailActivity.class);
						openIntent.putExtra("url", Config.PAGE_ADDRESS + msg.getUrl());
						openIntent.putExtra("title", "商城订单");
						openIntent.putExtra("data", msg.getParams());
						openIntent.putExtra("baseUrl", Config.IP_ADDRESS);
						break;

					case 30:
					case 29:
					case 33:
						// These types ignore the message's url and params. They always open the
						// fixed points page with data "00".
						openIntent = new Intent(context, WebDetailActivity.class);
						openIntent.putExtra("url", Config.PAGE_ADDRESS + "/Shop/myintegral.html");
						openIntent.putExtra("data", "00");
						openIntent.putExtra("title", "我的积分");
						openIntent.putExtra("baseUrl", Config.IP_ADDRESS);
						break;

					case 31:
					case 32:
						openIntent.setClass(context, WebDetailActivity.class);
						openIntent.putExtra("url", Config.PAGE_ADDRESS + "/shop/complaint.html");
						openIntent.putExtra("title", "处理详情");
						openIntent.putExtra("data", msg.getParams());
						openIntent.putExtra("baseUrl", Config.IP_ADDRESS);
						break;

					case 34:
					case 38:
					case 41:
					case 37:
					case 36:
					case 35:
					case 40:
					case 39:
						openIntent = new Intent(context, WebDetailActivity.class);
						openIntent.putExtra("url", Config.PAGE_ADDRESS + "/Shop/myintegral.html");
						openIntent.putExtra("data", "00");
						openIntent.putExtra("title", "我的积分");
						openIntent.putExtra("baseUrl", Config.IP_ADDRESS);
						break;

					case 42:
						openIntent.setClass(context, WebDetailActivity.class);
						openIntent.putExtra("url", Config.PAGE_ADDRESS + msg.getUrl());
						openIntent.putExtra("title", msg.getTitle());
						openIntent.putExtra("data", msg.getParams());
						openIntent.putExtra("baseUrl", Config.IP_ADDRESS);
						break;

					case 43:
						openIntent.setClass(context, WebDetailActivity.class);
						openIntent.putExtra("url", Config.PAGE_ADDRESS + msg.getUrl());
						openIntent.putExtra("title", "购物车");
						openIntent.putExtra("data", msg.getParams());
						openIntent.putExtra("baseUrl", Config.IP_ADDRESS);
						break;
					case 52:
					case 54:
						openIntent.setClass(context, CloudMallTabActivity.class);
						// These targets get their input through static fields instead of intent
						// extras, so the fields must be assigned before startActivity at the end
						// of the switch.
						CloudOrderActivity.PAGEURL = Config.PAGE_ADDRESS + msg.getUrl();
						CloudMallTabActivity.MCHECKTAB = 2;
						break;

					case 100:
					case 101:
					case 102:
						openIntent.setClass(context, CloudMallIndexActivity.class);
						// The raw params string is handed over as-is through a static field on
						// CloudMallIndexActivity.
						CloudMallIndexActivity.mNoticeParams = msg.getParams();
						break;
					case 103:
						openIntent = new Intent(context, WebDetailActivity.class);
						// data stays empty if the params JSON fails to parse or lacks any of the
						// five keys, because get() throws JSONException and the concatenation
						// below is then skipped.
						String data = "";
						try {
							JSONObject params = new JSONObject(msg.getParams());
							String oid = params.get("Oid").toString();
							String businessType = params.get("businessType").toString();
							String ontimeid = params.get("ontimeid").toString();
							String storeid = params.get("storeid").toString();
							String ontimeEntryOid = params.get("ontimeEntryOid").toString();
							// Produces a query-style string that starts with the bare Oid. For
							// example, Oid 9, businessType 1, ontimeid 5, storeid 3 and
							// ontimeEntryOid 7 give
							// "9&businessType=1&ontimeid=5&storeid=3&ontimeEntryOid=7".
							data = data + oid + "&businessType=" + businessType + "&ontimeid=" + ontimeid + "&storeid=" + storeid + "&ontimeEntryOid=" + ontimeEntryOid;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						openIntent.putExtra("url", Config.PAGE_ADDRESS + msg.getUrl());
						openIntent.putExtra("data", data);
						openIntent.putExtra("title", msg.getTitle());
						// Only this case uses the cloud base address. Every other web case passes
						// Config.IP_ADDRESS.
						openIntent.putExtra("baseUrl", Config.IP_ADDRESS_CLOUD);
						break;
					}

					// A BroadcastReceiver's context is not an Activity, so Android requires
					// NEW_TASK to start an activity from here.
					openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(openIntent);
				} else {
					// CLEAR_TOP removes any activities above an existing FlashActivity, so tapping
					// a count notification returns to that entry screen.
					Intent i = new Intent(context, FlashActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(i);
				}

			} else {
				// msg goes along as a Serializable extra under "push", so the login screen can
				// receive the tapped message.
				Intent i = new Intent(context, LoginActivity.class);
				i.putExtra("push", msg);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Builds one "\nkey:..., value:..." line per bundle entry and reads each value with the
		// getter for its expected type. The notification id is read as an int and the connection
		// flag as a boolean.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				// An empty extra string adds no line to the output and is only noted in the log.
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it = json.keys();

					// Adds one line per top-level JSON key. optString turns nested objects or
					// arrays into their JSON text instead of expanding them.
					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}

			} else {
				// Any other key is read with getString, which yields null for a value that is not
				// a String, and that null is printed as-is.
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * The Gson target for the push extra JSON. Field names must match the JSON keys exactly,
	 * including unConfrimCount and the capitalised SenderOid and SourceBillOid. All values are
	 * strings, so the receiver parses type with Integer.valueOf before the switch.
	 */
	public class JpushMessage implements Serializable {
		private String type;
		private String unConfrimCount;
		private String SenderOid;
		private String SourceBillOid;
		private String url;
		private String params;
		private String title;

		public String getSenderOid() {
			return SenderOid;
		}

		public void setSenderOid(String senderOid) {
			SenderOid = senderOid;
		}

		public String getSourceBillOid() {
			return SourceBillOid;
		}

		public void setSourceBillOid(String sourceBillOid) {
			SourceBillOid = sourceBillOid;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getUnConfrimCount() {
			return unConfrimCount;
		}

		public void setUnConfrimCount(String unConfrimCount) {
			this.unConfrimCount = unConfrimCount;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getParams() {
			return params;
		}

		public void setParams(String params) {
			this.params = params;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
}
