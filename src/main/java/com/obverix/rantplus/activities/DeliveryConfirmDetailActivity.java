/*
 * Shows one delivery receipt, passed as the serializable extra "data", in a web view and lets the
 * user confirm it. The "type" extra decides whether the confirm button shows. Pressing it runs
 * doSign, which either collects a signature through a PopupSign drawing onto mBitmap or goes
 * straight to uploadData, depending on the receipt's signature flag. uploadData posts a
 * ConfirmModel as JSON through a MyAsyncTask kept in mUploadDataTask, which onStop passes to
 * cancelTask, and reports the server's answer in a dialog.
 */
package com.obverix.rantplus.activities;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.zaltavo.base.ADBaseActivity;
import com.zaltavo.hyb_core.ADWebView;
import com.zaltavo.utils.ADDebugger;
import com.zaltavo.utils.ADUtils;
import com.zaltavo.widgets.ADCustomDialog;
import com.google.gson.Gson;
import com.obverix.rantplus.R;
import com.obverix.rantplus.base.BaseWebActivity;
import com.obverix.rantplus.commonutils.AlertUtil;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.BizData;
import com.obverix.rantplus.models.Confirm;
import com.obverix.rantplus.utils.CommonUtil;
import com.obverix.rantplus.widgets.PopupSign;

import java.util.Map;

public class DeliveryConfirmDetailActivity extends BaseWebActivity {
	private Confirm receipt;
	private ADWebView webview;
	private int type=0;
	private TextView mBtnConfirm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mBtnLeft.setVisibility(View.VISIBLE);
		
		mBtnConfirm=(TextView) findViewById(R.id.btn_confrim);
		mBtnConfirm.setOnClickListener(mOnClickListener);
		receipt = (Confirm) getIntent().getSerializableExtra("data");
		// Type 1 shows the confirm button and 2 hides it; any other value leaves the visibility
		// set by the layout.
		type=getIntent().getIntExtra("type", 0);
		if(type==1){
			mBtnConfirm.setVisibility(View.VISIBLE);
		}else if(type==2){
			mBtnConfirm.setVisibility(View.GONE);
		}
		
		// receipt has to be set by here, since its order id goes into the page URL below.
		webview = new ADWebView(this,mImgCache);
		// LOAD_NO_CACHE makes the page load from the network each time instead of from the WebView
		// cache.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		mADViewManager.add(webview); 
		mADViewManager.getElementsString();
		mRootView.addView(mADViewManager.getCurrent());
		webview.loadUrl(Config.PAGE_ADDRESS + "/Bowl/CollectDetail?UserToken="+ Config.USER_TOKEN +"&Oid=" + receipt.getOId());
		// The logged copy of the URL replaces the user token with asterisks.
		ADDebugger.LogDeb("url--"+Config.PAGE_ADDRESS + "/Bowl/CollectDetail?UserToken=***" + "&Oid=" + receipt.getOId());
	}

	@Override
	public void onPrepareData() {

	}
	
	private ADBaseActivity.MyAsyncTask mUploadDataTask;
	@Override
	protected void onStop() {
		super.onStop();
		cancelTask(mUploadDataTask);
	}
	/**
	 * Kept as a field so uploadData can turn the drawn signature into the photo string; it stays
	 * null when no signature is asked for.
	 */
	private Bitmap mBitmap;
	private void doSign() {
		// 弹出签名框
		if(receipt.getSignatureInspecte().equals("1")){//如果需要签名
			// A blank ARGB_8888 bitmap sized from the sign dialog dimensions, handed to PopupSign
			// to draw on.
			mBitmap = Bitmap.createBitmap((int)getResources().getDimension(R.dimen.dialog_sign_img_width), (int)getResources().getDimension(R.dimen.dialog_sign_img_height)-84-84, Bitmap.Config.ARGB_8888);
			// The upload starts only when the popup calls dosth, so a signed confirmation waits
			// for the popup.
			PopupSign mPopupSign = new PopupSign(DeliveryConfirmDetailActivity.this,mBitmap,new PopupSign.doDimss() {
				@Override
				public void dosth() {
					uploadData(receipt);
				}
			});
			mPopupSign.setWidth(mScreenWidth);
			mPopupSign.setHeight(mScreenHeight);
			mPopupSign.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupmsg_bg));
			
			mPopupSign.mPanelRoot.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.dialog_sign_img_height)-84;
			mPopupSign.show(findViewById(R.id.rootview));
		}else if(receipt.getSignatureInspecte().equals("0")){//验货不需要签名
			uploadData(receipt);
		}
	}
	
	private void uploadData(Confirm receipt) {
		// Only a task still RUNNING blocks a new upload; a finished or cancelled one is replaced.
		if(mUploadDataTask != null && mUploadDataTask.getStatus() == AsyncTask.Status.RUNNING){
			ADToastS("您有单据正在确认，请稍后...");
		}else{
			String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/Restaurant/PutGoodsReceipt?");
				url += "UserToken=" + Config.USER_TOKEN;
			// Confirm is always sent as true, with the receipt's order id and delivery number.
			ConfirmModel cfm = new ConfirmModel();
				cfm.setOId(receipt.getOId());
				cfm.setDeliveryNumber(receipt.getDeliveryNumber());
				cfm.setConfirm(true);
			String photoStr = "";
			// Without a signature, mBitmap is null and the photo string is sent empty.
			if(mBitmap != null){
				photoStr = CommonUtil.convertBitmapToString(mBitmap);
			}
				cfm.setPhoto64Str(photoStr);
			mUploadDataTask = new MyAsyncTask(3,new Gson().toJson(cfm),1) {
				
				@Override
				protected void onSuccess(Map<?, ?> map) {
					String data = map.get("data").toString();
					// A BizCode in the response marks a business error, and its message is shown.
					// Without one, the upload succeeded and the dialog closes the screen.
					if(data.contains("BizCode")){
						BizData mBizData = ADUtils.bindData(data, BizData.class);
						createCustomDialog(mBizData.getBizMsg());
					}else{
						createCustomDialog("验货成功","确定",new ADCustomDialog.onPositiveAction() {
							
							@Override
							public void onADDlgPositiveClick() {
								finish();
							}
						} ,null,null);
					}
				}
				
				@Override
				protected void onFailure(Map<?, ?> map) {
					// Failures show the "msg" entry of the result map in a dialog.
					String msg = map.get("msg").toString();
					createCustomDialog(msg);
				}

				@Override
				protected void onTimeoutError() {
					// Timeouts show a toast through AlertUtil instead of a dialog.
					AlertUtil.TostTimeOut(DeliveryConfirmDetailActivity.this);
				}
			};
			// The user token travels in the URL query; the JSON body reaches the task through its
			// constructor.
			mUploadDataTask.execute(url);
		}
	}
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_confrim:
				doSign();
				break;
			
			}
		}
	};

	/**
	 * Gson names JSON keys after the fields by default, so OId, DeliveryNumber, Confirm and
	 * photo64Str are the keys of the request body, and renaming a field changes what is sent.
	 */
	private class ConfirmModel{

		private String OId;
		private String DeliveryNumber;
		private boolean Confirm;
		private String photo64Str;

		public String getOId() {
			return OId;
		}

		public void setOId(String OId) {
			this.OId = OId;
		}

		public String getDeliveryNumber() {
			return DeliveryNumber;
		}

		public void setDeliveryNumber(String DeliveryNumber) {
			this.DeliveryNumber = DeliveryNumber;
		}

		public boolean isConfirm() {
			return Confirm;
		}

		public void setConfirm(boolean Confirm) {
			this.Confirm = Confirm;
		}

		public String getPhoto64Str() {
			return photo64Str;
		}

		public void setPhoto64Str(String photo64Str) {
			this.photo64Str = photo64Str;
		}
	}

}
