/*
 * Serves named actions from the hybrid web layer. execute maps each action string to a handler
 * that parses its JSON argument and then does one of four things: opens an activity, shows a
 * dialog, answers a script through ctx.sendLocalScript, or sends a broadcast. The handlers share
 * only the host ctx and static Config values such as USER_TOKEN, IP_ADDRESS and isJustHaveLook.
 * JSON failures are printed and then swallowed or leave default values. Several handlers cast ctx
 * to a specific activity class, so they depend on which screen called them.
 */
package com.obverix.web.rantplus.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zaltavo.hyb_core.ADBaseWebActivity;
import com.zaltavo.hyb_core.ZaltavoHyb;
import com.zaltavo.hyb_plugin.ADPlugin;
import com.zaltavo.hyb_plugin.ADPluginResult;
import com.zaltavo.utils.ADDebugger;
import com.zaltavo.utils.ADUtils;
import com.zaltavo.widgets.ADCustomDialog;
import com.google.gson.Gson;
import com.obverix.rantplus.activities.LoginActivity;
import com.obverix.rantplus.activities.R;
import com.obverix.rantplus.activities.SecuritySettingActivity;
import com.obverix.rantplus.activities.cloud.CloudMallIndexActivity;
import com.obverix.rantplus.activities.cloud.CloudMallTabActivity;
import com.obverix.rantplus.activities.cloud.CloudCartActivity;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.utils.CommonUtil;
import com.obverix.web.WebDetailActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonPlugin extends ADPlugin {

	@Override
	public void setContext(ZaltavoHyb ctx) {
		super.setContext(ctx);
	}

	@Override
	public void execute(String action, String jsonargs, ADPluginResult callback) {
		// Action names are matched exactly and case-sensitively, so an unknown action passes every
		// branch and does nothing. Only getToken reads the callback object; every other handler
		// replies, if at all, through fixed script names or a name carried in its own JSON.
		if (action.equals("makeDialog")) {
			this.makeDialog(jsonargs);
		} else if (action.equals("makeDialog2")) {
			this.makeDialog2(jsonargs);
		} else if (action.equals("startController")) {
			this.startController(jsonargs);
		} else if (action.equals("startWebPage")) {
			this.startWebpage(jsonargs);
		} else if (action.equals("getToken")) {
			this.getToken(callback);
		} else if (action.equals("showProgress")) {
			this.showProgress();
		} else if (action.equals("hideProgress")) {
			this.hideProgress();
		} else if (action.equals("finishController")) {
			this.finishController();
		} else if (action.equals("startPaymentPage")) {
			this.startPaymentPage(jsonargs);
		} else if (action.equals("makeDialogRenew")) {
			this.makeDialogRenew(jsonargs);
		} else if (action.equals("startSBController")) {
			this.startSBController(jsonargs);
		} else if (action.equals("makephonecall")) {
			this.makePhoneCall(jsonargs);
		} else if (action.equals("logout")) {
			this.Logout();
		} else if (action.equals("finish")) {
			this.finishPage();
		} else if (action.equals("shareGoodsLink")) {
			this.shareGoodsLink(jsonargs);
		} else if (action.equals("getsetting")) {
			this.getSetting(jsonargs);
		} else if (action.equals("redirectUrl")) {
			this.redirectUrl(jsonargs);
		} else if (action.equals("selectTabByIndex")) {
			this.selectTabByIndex(jsonargs);
		} else if (action.equals("getCurrentAddress")) {
			getCurrentAddress();
		} else if (action.equals("updateCartCount")){
			updateCartCount(jsonargs);
		} else if (action.equals("reloadCarsData")) {
            reloadCarsData();
        } else if (action.equals("jumpToCarsPage")) {
            jumpToCarsPage();
        }
	}

	/**
	 * If the JSON has no "content" key or cannot be parsed, content stays empty and an empty toast
	 * is still shown.
	 */
	public void makeToast(String jsonArgs) {
		String content = "";
		try {
			JSONObject args = new JSONObject(jsonArgs);
			content = args.getString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Toast.makeText(this.ctx, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Takes the script function name from the result's adcallback field and removes that field so
	 * it is not sent back, then adds a msg field. The script is called only when a name was found,
	 * so a missing adcallback sends nothing.
	 */
	public void sendInfo(ADPluginResult result) {
		JSONObject resultJson = result.getPluginResult();
		String method = "";
		try {
			method = resultJson.getString("adcallback");
			resultJson.remove("adcallback");
			resultJson.put("msg", "this is js callback!");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!method.equals("")) {
			this.ctx.sendLocalScript(method, result);
		}
	}

	/**
	 * Appends Activity to target and resolves the result in com.obverix.web, so target WebDetail
	 * gives com.obverix.web.WebDetailActivity. The relative url is prefixed with
	 * Config.PAGE_ADDRESS. url, data, target and title are all required: a missing key throws
	 * JSONException before any intent is built, so nothing opens.
	 */
	public void startController(String jsonArgs) {
		try {
			JSONObject jObj = new JSONObject(jsonArgs);
			String url = jObj.getString("url");
			String data = jObj.getString("data");
			String target = jObj.getString("target");
			String title = jObj.getString("title");
			String type = null;
			if (jObj.has("type")) { // 如果json对象中有"type"
				if (jObj.isNull("type")) {
					type = "0";
				} else {
					type = jObj.getString("type");
				}
			}
			target += "Activity";
			Class clz = this.getClassByName("com.obverix.web." + target);
			String pageurl = Config.PAGE_ADDRESS + url;
			Intent intent = new Intent(this.ctx, clz);
			intent.putExtra("url", pageurl);
			intent.putExtra("data", data);
			intent.putExtra("title", title);
			// A missing type (null), a JSON null (mapped to "0") and "0" itself all choose
			// IP_ADDRESS; any other value, such as "1", chooses IP_ADDRESS_CLOUD.
			if (type != null && !type.equals("0")) {
				intent.putExtra("baseUrl", Config.IP_ADDRESS_CLOUD);
			} else {
				intent.putExtra("baseUrl", Config.IP_ADDRESS);
			}
			this.ctx.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves the activity the same way as startController, but passes url through without
	 * Config.PAGE_ADDRESS and always uses IP_ADDRESS as baseUrl.
	 */
	public void redirectUrl(String jsonArgs) {
		try {
			JSONObject jObj = new JSONObject(jsonArgs);
			String url = jObj.getString("url");
			String data = jObj.getString("data");
			String target = jObj.getString("target");
			String title = jObj.getString("title");
			target += "Activity";
			Class clz = this.getClassByName("com.obverix.web." + target);
			Intent intent = new Intent(this.ctx, clz);
			intent.putExtra("url", url);
			intent.putExtra("data", data);
			intent.putExtra("title", title);
			intent.putExtra("baseUrl", Config.IP_ADDRESS);
			this.ctx.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a fixed native screen chosen by name, and names other than PWDReset and ShopCart are
	 * ignored. data is read even for ShopCart, so the key must be present or nothing opens.
	 */
	public void startSBController(String jsonArgs) {
		try {
			JSONObject jObj = new JSONObject(jsonArgs);
			String activityname = jObj.getString("name");
			String data = jObj.getString("data");

			if (activityname.equals("PWDReset")) {
				// When Config.isJustHaveLook is set, an alert replaces the password screen and
				// data goes unused.
				if (Config.isJustHaveLook) {
					this.ctx.createAlertDialog("亲，目前您是游客身份，没有权限进行此操作哦！", this.ctx, false);
				} else {
					Intent intent = new Intent(this.ctx, SecuritySettingActivity.class);
					intent.putExtra("username", data);
					this.ctx.startActivity(intent);
				}

			} else if (activityname.equals("ShopCart")) {
				Intent intent = new Intent(this.ctx, CloudCartActivity.class);
				this.ctx.startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves target in com.obverix.rantplus.activities instead of com.obverix.web, so it reaches
	 * native activities; url is passed unchanged.
	 */
	public void startPaymentPage(String jsonArgs) {
		try {
			JSONObject jObj = new JSONObject(jsonArgs);
			String url = jObj.getString("url");
			String data = jObj.getString("data");
			String target = jObj.getString("target");
			String title = jObj.getString("title");
			target += "Activity";
			Class clz = this.getClassByName("com.obverix.rantplus.activities." + target);
			Intent intent = new Intent(this.ctx, clz);
			intent.putExtra("url", url);
			intent.putExtra("data", data);
			intent.putExtra("title", title);
			intent.putExtra("baseUrl", Config.IP_ADDRESS);
			this.ctx.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the page into the current web view in place instead of opening an activity. The query
	 * is built by plain concatenation: url a.html with data 5 becomes
	 * a.html?usertoken=<token>&data=5&baseUrl=<IP_ADDRESS>. ctx must be an ADBaseWebActivity,
	 * because a failed cast is not caught by the JSONException handler.
	 */
	public void startWebpage(String jsonArgs) {
		try {
			JSONObject jObj = new JSONObject(jsonArgs);
			String url = jObj.getString("url");
			String data = jObj.getString("data");
			url = url + "?usertoken=" + Config.USER_TOKEN + "&data=" + data + "&baseUrl=" + Config.IP_ADDRESS;
			((ADBaseWebActivity) this.ctx).getViewManager().getCurrent().loadUrl(url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls hideAlert(2) on the host first, then shows a notice whose single button has no
	 * listener and only closes it. A missing msg leaves the message empty.
	 */
	public void makeDialog(String jsonArgs) {
		this.ctx.hideAlert(2);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.ctx);
		String content = "";
		try {
			JSONObject args = new JSONObject(jsonArgs);
			content = args.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		builder.setTitle("温馨提示");
		builder.setPositiveButton("确定", null);
		builder.setMessage(content).create().show();
	}

	/**
	 * Both buttons send the same success result, so the script learns the choice only from which
	 * fixed function runs: confirm or cancel.
	 */
	public void makeDialog2(String jsonArgs) {
		this.ctx.hideAlert(2);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.ctx);
		String content = "";
		try {
			JSONObject args = new JSONObject(jsonArgs);
			content = args.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ADPluginResult result = new ADPluginResult("1", "success", "");
				CommonPlugin.this.ctx.sendLocalScript("confirm", result);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ADPluginResult result = new ADPluginResult("1", "success", "");
				CommonPlugin.this.ctx.sendLocalScript("cancel", result);
			}
		});
		builder.setTitle("温馨提示");
		builder.setMessage(content).create().show();
	}

	// 退出登录方法
	public void Logout() {
		// Only the stored password is blanked; other entries in share_obverix stay. commit writes
		// synchronously, before LoginActivity is started.
		SharedPreferences.Editor editor = this.ctx.getSharedPreferences("share_obverix", Context.MODE_PRIVATE).edit();
		editor.putString("profilepwd", "");// 清空密码
		editor.commit();

		Intent intent = new Intent(this.ctx, LoginActivity.class);
		this.ctx.startActivity(intent);
		
		// 取消JPush绑定的Alias
		JPushInterface.setAlias(this.ctx,"", new TagAliasCallback(){

			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				ADDebugger.LogDeb("cleanAlias done");
			}
			
		});
		// Finishing this screen last leaves LoginActivity on top; the alias callback may arrive
		// later and only logs.
		this.ctx.finish();
	}

	public void finishPage() {
		this.ctx.finish();
	}
	
	public void makeDialogAddCar(String json) {
	}

	public void makeDialogRenew(String json) {
		String content = "";
		try {
			JSONObject args = new JSONObject(json);
			content = args.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The dialog cannot be cancelled from outside, so the user must press one of its two
		// buttons.
		ADCustomDialog dialog = new ADCustomDialog(this.ctx);
		// 设置点击页面其他位置对话框不消失
		dialog.setCancelable(false);
		dialog.init();
		dialog.getTitleView().setTextColor(this.ctx.getResources().getColor(R.color.app_color_orange));

		Drawable drawable = this.ctx.getResources().getDrawable(R.drawable.ic_xiaowan);
		// setCompoundDrawables draws with the bounds already set on the drawable, so the icon
		// appears at 128 by 128 pixels.
		drawable.setBounds(0, 0, 128, 128);
		dialog.getTitleView().setCompoundDrawables(drawable, null, null, null);
		dialog.setTitle("小碗提示");
		dialog.getMsgView().setTextColor(this.ctx.getResources().getColor(R.color.ad_color_gray));
		dialog.setMsg(content);
		// Both button handlers are empty, so neither button sends anything back to the script.
		dialog.setPositiveButton("确定", new ADCustomDialog.onPositiveAction() {

			@Override
			public void onADDlgPositiveClick() {
			}
		});
		dialog.getPositiveButton().setBackgroundResource(R.drawable.app_btn_bg);
		dialog.setNegativeButton("续费", new ADCustomDialog.onNegativeAction() {

			@Override
			public void onADDlgNegativeClick() {
			}
		});
		dialog.getNegativeButton().setBackgroundResource(R.drawable.app_btn_bg_green);
		dialog.show();

	}
	
	

	/**
	 * Checks isShowing so that a repeated showProgress does not call show again; hideProgress
	 * applies the same check before dismiss.
	 */
	private void showProgress() {
		if (!this.ctx.mProgressDialog.isShowing()) {
			this.ctx.mProgressDialog.show();
		}
	}

	private void hideProgress() {
		if (this.ctx.mProgressDialog.isShowing())
			this.ctx.mProgressDialog.dismiss();
	}

	/**
	 * Has the same effect as finishPage; both actions close the host screen.
	 */
	private void finishController() {
		this.ctx.finish();
	}

	/**
	 * Reads the reply function name from the adcallback field of the incoming callback and returns
	 * Config.USER_TOKEN as the data. If adcallback is missing, method stays empty and
	 * sendLocalScript is still called with an empty name.
	 */
	public void getToken(ADPluginResult callback) {

		String method = "";
		try {
			JSONObject jObj = new JSONObject(callback.getPluginResult().toString());
			method = jObj.getString("adcallback");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ADPluginResult result = new ADPluginResult("1", "success", Config.USER_TOKEN);

		this.ctx.sendLocalScript(method, result);

	}

	/**
	 * Unlike getToken, this takes the reply function name from the "callback" key of the argument
	 * JSON. The data is AppSetting as Gson text, for example
	 * {"isDebug":"0","Version":"12","UserToken":"…"}. If callback is missing, the exception skips
	 * the settings and an empty string goes to an empty function name.
	 */
	public void getSetting(String jsonArgs) {
		String method = "";
		String settingContent = "";
		try {
			JSONObject jObj = new JSONObject(jsonArgs);
			method = jObj.getString("callback");

			AppSetting setting = new AppSetting();
			setting.setIsDebug(Config.isDebug ? "1" : "0");
			setting.setVersion(String.valueOf(ADUtils.getVersionCode(this.ctx)));
			setting.setUserToken(Config.USER_TOKEN);

			Gson gson = new Gson();
			settingContent = gson.toJson(setting);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ADPluginResult result = new ADPluginResult("1", "success", settingContent);

		this.ctx.sendLocalScript(method, result);
	}

	/**
	 * Gson serializes this holder by its field names, not its getters, so the capitalized Version
	 * and UserToken keep their capitals in the JSON.
	 */
	class AppSetting {
		private String isDebug;

		public String getIsDebug() {
			return isDebug;
		}

		public void setIsDebug(String isDebug) {
			this.isDebug = isDebug;
		}

		private String Version;

		public String getVersion() {
			return Version;
		}

		public void setVersion(String version) {
			Version = version;
		}

		private String UserToken;

		public String getUserToken() {
			return UserToken;
		}

		public void setUserToken(String userToken) {
			UserToken = userToken;
		}
	}

	/**
	 * Resolves the class by full name and logs its simple name. An unknown name throws
	 * ClassNotFoundException, which every caller catches, so no screen opens.
	 */
	private Class getClassByName(String clazz) throws ClassNotFoundException {
		Class c = null;
		if (c == null) {

			c = Class.forName(clazz);
			ADDebugger.LogDeb("PluginName--" + c.getSimpleName());
		}

		return c;
	}

	private void makePhoneCall(String jsonArgs) {
		try {
			JSONObject args = new JSONObject(jsonArgs);
			// data holds a nested JSON string, so it is parsed a second time to reach number.
			final JSONObject jsonData = new JSONObject(args.getString("data"));
			final String phonenumber = jsonData.getString("number");
			// An empty number, or the literal text null in any case, shows a notice through
			// makeDialog instead of calling.
			if (phonenumber.equals("") || phonenumber.equalsIgnoreCase("null")) {
				// makeDialog 需要 {"msg": ...} 格式的参数
				this.makeDialog(new JSONObject().put("msg", "没有对应的电话号码，请联系客服人员").toString());
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this.ctx);
				builder.setTitle("温馨提示");
				builder.setMessage("确定拨打该号码？");
				builder.setPositiveButton("拨打电话", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL places the call directly instead of opening the dialer, so
						// this dialog is the only confirmation step. It needs the CALL_PHONE
						// permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phonenumber));
						CommonPlugin.this.ctx.startActivity(intent);

					}
				});
				builder.setNeutralButton("取消", null);
				// 通过AlertDialog的构造器Builder里面的Create()方法穿件一个AlertDialog的实例对象
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void shareGoodsLink(String jsonArgs) {
		try {
			JSONObject jObj = new JSONObject(jsonArgs);
			// data is a nested JSON string holding title, desc, url, scene and a base64 thumbnail.
			JSONObject jsonData = new JSONObject(jObj.getString("data"));
			String title = jsonData.getString("title");
			String desc = jsonData.getString("desc");
			String webpageurl = jsonData.getString("url");
			// scene is sent as text and parsed here; a value that is not numeric throws
			// NumberFormatException out of this method.
			int scene = Integer.parseInt(jsonData.getString("scene"));
			String base64 = jsonData.getString("thumbstr");
			Bitmap thumb = CommonUtil.StringToBitmap(base64);
			SendMessageToWX.Req sendReq = new SendMessageToWX.Req();
			WXMediaMessage wxMsg = new WXMediaMessage();
			wxMsg.title = title;
			wxMsg.description = desc;
			wxMsg.setThumbImage(thumb);
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = webpageurl;
			wxMsg.mediaObject = webpage;
			sendReq.message = wxMsg;
			sendReq.scene = scene;
			// 通过WXAPIFactory工厂，获取IWXAPI的实例
			IWXAPI msgApi = WXAPIFactory.createWXAPI(this.ctx, "YOUR_WX_APP_ID");
			// If WeChat is not installed, a toast is shown and the request is dropped.
			if (msgApi.isWXAppInstalled()) {
				msgApi.sendReq(sendReq);
			} else {
				this.ctx.ADToastL("请先安装微信!");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void selectTabByIndex(String jsonArgs) {
		try {
			// The index is read as an int, so a numeric string such as "2" is also accepted.
			int index = new JSONObject(jsonArgs).getInt("data");
			Intent intent = new Intent(this.ctx, CloudMallTabActivity.class);
			// The tab index is passed through the static CloudMallTabActivity.MCHECKTAB rather
			// than an intent extra. It is set before startActivity and stays for every later
			// launch until something overwrites it.
			CloudMallTabActivity.MCHECKTAB = index;
			this.ctx.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works only when the host is a WebDetailActivity; any other host makes the cast throw.
	 */
	private void getCurrentAddress() {
		((WebDetailActivity) this.ctx).doGetLocation();
	}
	
	/**
	 * type selects which count is forwarded, and the others are sent as "-1". For example, type 1
	 * with ordernumber 4 broadcasts cartcount -1, ordercount 4 and recyclecount -1. All three
	 * counts are read for every type, so each key must exist. A type outside 0 to 3 matches no
	 * case, and the broadcast goes out without count extras.
	 */
	private void updateCartCount(String countJsonArgs) {
        try {
            JSONObject jObj = new JSONObject(countJsonArgs);
            JSONObject counts = new JSONObject(jObj.get("data").toString());
            int type = counts.getInt("type");
            String cartnumber = counts.get("cartnumber").toString();
            String ordernumber = counts.get("ordernumber").toString();
            String recyclenumber = counts.get("recyclenumber").toString();
            Intent intent = new Intent();
            intent.setAction("action_update_cart_count");
            switch (type) {
            case 0:     // 只更新购物车数量
                intent.putExtra("cartcount",cartnumber);
                intent.putExtra("ordercount","-1");
                intent.putExtra("recyclecount","-1");
                break;
                
            case 1:
                intent.putExtra("cartcount","-1");
                intent.putExtra("ordercount",ordernumber);
                intent.putExtra("recyclecount","-1");
                break;
                
            case 2:
                intent.putExtra("cartcount","-1");
                intent.putExtra("ordercount","-1");
                intent.putExtra("recyclecount",recyclenumber);
                break;
                
            case 3: // 全部更新
                intent.putExtra("cartcount",cartnumber);
                intent.putExtra("ordercount",ordernumber);
                intent.putExtra("recyclecount",recyclenumber);
                break;
            }
            this.ctx.sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	private void jumpToCarsPage() {
        Intent intent = new Intent(this.ctx,CloudMallIndexActivity.class);
        this.ctx.startActivity(intent);
    }

    /**
     * 当前界面为CloudMallIndexActivity时，刷新其数据
     */
    private void reloadCarsData() {
        ((CloudMallIndexActivity)this.ctx).getCarsData();
    }

}
