/*
 * Opens a full-screen signature popup for a hybrid web page and sends the drawn signature back to
 * that page. showSignView must run first, because it stores the JavaScript callback name and
 * creates mSignView. When the popup calls dosth through the doDimss interface, the bitmap is
 * converted to a string and delivered to that callback.
 */
package com.obverix.web.rantplus.plugin;

import android.graphics.Bitmap;

import com.zaltavo.hyb_core.ZaltavoHyb;
import com.zaltavo.hyb_plugin.ADPlugin;
import com.zaltavo.hyb_plugin.ADPluginResult;
import com.zaltavo.utils.ADDebugger;
import com.obverix.rantplus.activities.R;
import com.obverix.rantplus.utils.CommonUtil;
import com.obverix.rantplus.widgets.PopupSign;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 签字板插件
 */
public class SignPlugin extends ADPlugin implements PopupSign.doDimss {
	private PopupSign mSignView;
	private String callBack;

	@Override
	public void setContext(ZaltavoHyb ctx) {
		super.setContext(ctx);
	}

	@Override
	public void execute(String action, String jsonargs, ADPluginResult callback) {
		if (action.equals("showSignView")) {
			showSignView(jsonargs);
		}
	}

	public void showSignView(String jsonArgs) {
		ADDebugger.LogDeb("showSignView");
		try {
			JSONObject args = new JSONObject(jsonArgs);
			// Stored in a field because the result is delivered later, from dosth, not from this
			// call.
			callBack = args.getString("callback");
			int screenWidth = ctx.getWindowManager().getDefaultDisplay().getWidth();
			int screenHeight = ctx.getWindowManager().getDefaultDisplay().getHeight();
			// The bitmap is the dimension height minus 168 px. For example, 600 px gives 432 px.
			// The panel subtracts 84 only once.
			Bitmap bitmap = Bitmap.createBitmap(
					(int) ctx.getResources().getDimension(R.dimen.dialog_sign_img_width),
					(int) ctx.getResources().getDimension(R.dimen.dialog_sign_img_height) - 84 - 84,
					Bitmap.Config.ARGB_8888);

			mSignView = new PopupSign(ctx, bitmap, this);
			// The popup is sized to the full display so it covers the page.
			mSignView.setWidth(screenWidth);
			mSignView.setHeight(screenHeight);

			mSignView.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.popupmsg_bg));
			// The panel subtracts 84 from the pixel size, so for 600 px it is 516 px, 84 px taller
			// than the bitmap.
			mSignView.mPanelRoot.getLayoutParams().height = ctx.getResources()
					.getDimensionPixelSize(R.dimen.dialog_sign_img_height) - 84;
			mSignView.show(ctx.getContentView());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dosth() {
		// If no popup exists, the page still receives success with an empty string.
		String bitmapString = "";
		if (mSignView != null) {
			bitmapString = CommonUtil.convertBitmapToString(mSignView.getContentBitmap());
		}
		// Status "1" with message "success" is always sent, whatever the bitmap contains.
		ADPluginResult result = new ADPluginResult("1", "success", bitmapString);
		ctx.sendLocalScript(this.callBack, result);
	}
}
