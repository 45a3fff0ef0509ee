/*
 * Shows a restaurant's supplier profile: the company, customer-service and delivery contacts, each
 * with a call button. onPrepareData picks one of two endpoints, depending on whether the
 * configured restaurant has a company name. Either request parses the response's data entry with
 * Gson into mSupplier and then calls onRefresh, which fills every view from it. The call buttons
 * read mSupplier only when tapped, so before a supplier with that phone number has loaded they
 * show an apology dialog instead. onStop cancels whichever request is pending.
 */
package com.obverix.rantplus.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltavo.base.ADBaseActivity;
import com.zaltavo.utils.ADImageLoader;
import com.zaltavo.widgets.ADCustomDialog;
import com.google.gson.Gson;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.commonutils.AlertUtil;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.Supplier;

import java.util.Map;

/**
 * <p>
 * 商家信息
 * </p>
 */
public class SupplierActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set only by the two request callbacks and read by onRefresh and the call handlers; it stays
	 * null until a response arrives.
	 */
	private Supplier mSupplier;

	private ImageView mImgMainPic;// 供应商图标
	private TextView mTxtCompanyName;// 公司名称
	private TextView mTxtCompanyAddress;// 公司地址
	private TextView mTxtCompanyContacts;// 公司联系人
	private TextView mTxtCompanyContactTel;// 公司电话
	private ImageButton mBtnCompanyCall;

	private TextView mTxtServerName;// 客服人员名称
	private TextView mTxtServerContact;// 客服人员电话
	private ImageButton mBtnServerCall;

	private TextView mTxtDeliveryName;// 送货人员
	private TextView mTxtDeliveryContact;// 送货人员电话
	private ImageButton mBtnDeliveryCall;

	private ImageButton mBtnCompalin;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The left title button is shown and the title text comes from a string resource.
		mBtnLeft.setVisibility(View.VISIBLE);
		mTxtTitleContent.setText(getADString(R.string.content_supplier));

		mImgMainPic = (ImageView) findViewById(R.id.img_supplier);
		mTxtCompanyName = (TextView) findViewById(R.id.txt_suppliername);
		mTxtCompanyAddress = (TextView) findViewById(R.id.txt_company_address);
		mTxtCompanyContactTel = (TextView) findViewById(R.id.txt_company_tel);

		mTxtCompanyContacts = (TextView) findViewById(R.id.txt_contacts);

		mBtnCompanyCall = (ImageButton) findViewById(R.id.btn_company_contact);
		mBtnCompanyCall.setOnClickListener(this);

		mTxtServerName = (TextView) findViewById(R.id.txt_server_name);
		mTxtServerContact = (TextView) findViewById(R.id.txt_server_mobile);
		mBtnServerCall = (ImageButton) findViewById(R.id.btn_server_contact);
		mBtnServerCall.setOnClickListener(this);

		mTxtDeliveryName = (TextView) findViewById(R.id.txt_delivery_clerk);
		mTxtDeliveryContact = (TextView) findViewById(R.id.txt_delivery_mobile);
		mBtnDeliveryCall = (ImageButton) findViewById(R.id.btn_delivery_contact);
		mBtnDeliveryCall.setOnClickListener(this);

	}

	@Override
	protected void onPrepareData() {
		super.onPrepareData();
		// A non-empty company name selects GetMyCXCompany; null or "" falls back to
		// GetCXCompany_YL.
		if (Config.RESTAURANT.getCXCompanyName() != null
				&& !Config.RESTAURANT.getCXCompanyName().isEmpty()
				&& !"".equals(Config.RESTAURANT.getCXCompanyName())) {

			getSupplierData();
		} else {
			getSupplierDataYL();
		}
	}

	/**
	 * Pending request for the company-name case, kept so that a new request or onStop can cancel
	 * it.
	 */
	private ADBaseActivity.MyAsyncTask mGetDataTask;
	@Override
    public void onStop() {
    	super.onStop();
    	// Both tasks are cancelled because the activity cannot tell which branch onPrepareData
    	// took.
    	cancelTask(mGetDataTask);
		cancelTask(mGetDataTaskYL);
    }
	
	@Override
	protected void onRefresh() {

		ADImageLoader loader = new ADImageLoader(this);

		// The photo is requested with a callback, so the image may be set twice: once from the
		// returned drawable and again when the callback fires.
		Drawable mImg = loader.getImage(new ADImageLoader.ImageLoaderCallBack() {

			@Override
			public void imageLoaded(Drawable imageDrawable) {
				// Free mode keeps its background, set below (no company name).
				if (Config.RESTAURANT.getCXCompanyName() == null
						|| Config.RESTAURANT.getCXCompanyName().isEmpty()) {
					return;
				}
				if (imageDrawable != null) {
					try {
						mImgMainPic.setImageDrawable(imageDrawable);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					mImgMainPic
							.setImageResource(R.drawable.supplier_default);
				}
			}
		}, mSupplier.getPhotoUrl(), "");
		// A null return shows the default supplier picture until the callback supplies one.
		if (mImg != null) {
			try {
				mImgMainPic.setImageDrawable(mImg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			mImgMainPic.setImageResource(R.drawable.supplier_default);
		}

		// Each text field is copied straight from mSupplier, so null fields show as empty text.
		mTxtCompanyName.setText(mSupplier.getCxCompanyName());
		mTxtCompanyAddress.setText(mSupplier.getAddress());
		mTxtCompanyContacts.setText(mSupplier.getContacts());
		mTxtCompanyContactTel.setText(mSupplier.getPhone());

		mTxtServerName.setText(mSupplier.getService());
		mTxtServerContact.setText(mSupplier.getServicePhone());

		mTxtDeliveryName.setText(mSupplier.getDelivery());
		mTxtDeliveryContact.setText(mSupplier.getDeliveryPhone());

		// In free mode (no company name) the background replaces whatever image was set above; the
		// callback's early return keeps a late load from overwriting it.
		if (Config.RESTAURANT.getCXCompanyName() == null
				|| Config.RESTAURANT.getCXCompanyName().isEmpty()
				|| "".equals(Config.RESTAURANT.getCXCompanyName())) {

			mImgMainPic.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_bg_freemode));
		}
	}

	private void getSupplierData() {

		// Cancelling first means repeated calls leave only the newest request alive.
		cancelTask(mGetDataTask);

		final String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
				"/api/Restaurant/GetMyCXCompany");
		String httpArg = "UserToken=" + Config.USER_TOKEN;
		mGetDataTask = new ADBaseActivity.MyAsyncTask(1, httpArg, 1) {
			@Override
			@SuppressWarnings("unchecked")
			protected void onSuccess(Map<?, ?> jsonObj) {
				Gson gson = new Gson();
				// The data entry is turned back into a string and parsed again as a Supplier;
				// onRefresh then runs on the new value.
				mSupplier = gson.fromJson(jsonObj.get("data").toString(),
						Supplier.class);
				onRefresh();
			}

			@Override
			protected void onFailure(Map<?, ?> jsonObj) {
				super.onFailure(jsonObj);
			}

			// A timeout only shows a toast, so mSupplier keeps its previous value.
			protected void onTimeoutError() {
				AlertUtil.TostTimeOut(SupplierActivity.this);
			};
		};
		mGetDataTask.execute(new String[] { url });
	}

	private ADBaseActivity.MyAsyncTask mGetDataTaskYL;

	/**
	 * Same flow as getSupplierData, but against the endpoint used when the restaurant has no
	 * company name, with its own task field.
	 */
	private void getSupplierDataYL() {
		
		cancelTask(mGetDataTaskYL);
		final String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
				"/api/Restaurant/GetCXCompany_YL");
		String httpArg = "UserToken=" + Config.USER_TOKEN;
		mGetDataTaskYL = new ADBaseActivity.MyAsyncTask(1, httpArg, 1) {
			@Override
			@SuppressWarnings("unchecked")
			protected void onSuccess(Map<?, ?> jsonObj) {
				Gson gson = new Gson();
				mSupplier = gson.fromJson(jsonObj.get("data").toString(),
						Supplier.class);
				onRefresh();
			}

			@Override
			protected void onFailure(Map<?, ?> jsonObj) {
				super.onFailure(jsonObj);
			}

			protected void onTimeoutError() {
				AlertUtil.TostTimeOut(SupplierActivity.this);
			};
		};
		mGetDataTaskYL.execute(new String[] { url });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_company_contact:
			// A missing supplier, or a null or empty phone, gets an apology dialog; otherwise a
			// confirm dialog is shown first.
			if (mSupplier == null || mSupplier.getPhone() == null
					|| mSupplier.getPhone().equals("")) {
				createCustomDialog("很抱歉,未能为您联系上餐消人员");
			} else {
				createCustomDialog("您确定需要联系餐消人员吗?",
						getString(R.string.msg_ok),
						new ADCustomDialog.onPositiveAction() {
							@Override
							public void onADDlgPositiveClick() {
								// The number is read again when the dialog is confirmed, and
								// ACTION_CALL dials it directly with a tel: URI.
								String number = mSupplier.getPhone();
								Intent callIntent = new Intent(
										Intent.ACTION_CALL,
										Uri.parse("tel:" + number));
								startActivity(callIntent);
							}
						}, getString(R.string.action_cancel), null);
			}
			break;

		case R.id.btn_server_contact:
			// Same pattern for the customer-service phone.
			if (mSupplier == null || mSupplier.getServicePhone() == null
					|| mSupplier.getServicePhone().equals("")) {
				createCustomDialog("很抱歉,未能为您联系上客服人员");
			} else {
				createCustomDialog("您确定需要联系客服人员吗?",
						getString(R.string.msg_ok),
						new ADCustomDialog.onPositiveAction() {
							@Override
							public void onADDlgPositiveClick() {
								String number = mSupplier.getServicePhone();
								Intent callIntent = new Intent(
										Intent.ACTION_CALL,
										Uri.parse("tel:" + number));
								startActivity(callIntent);
							}
						}, getString(R.string.action_cancel), null);
			}

			break;

		case R.id.btn_delivery_contact:
			// Same pattern for the delivery phone.
			if (mSupplier == null || mSupplier.getDeliveryPhone() == null
					|| mSupplier.getDeliveryPhone().equals("")) {
				createCustomDialog("很抱歉,未能为您联系上送货人员");
			} else {
				createCustomDialog("您确定需要联系送货人员吗?",
						getString(R.string.msg_ok),
						new ADCustomDialog.onPositiveAction() {
							@Override
							public void onADDlgPositiveClick() {
								String number = mSupplier.getDeliveryPhone();
								Intent callIntent = new Intent(
										Intent.ACTION_CALL,
										Uri.parse("tel:" + number));
								startActivity(callIntent);
							}
						}, getString(R.string.action_cancel), null);
			}

			break;

		default:
			break;
		}


	}
}
