/*
 * Shows the restaurant's unconfirmed goods receipts for the current month in an animated list,
 * with a collapsible stock panel, and lets the user confirm each receipt. On init, two requests
 * fill mDataSource and mStockSource from JSON replies. ReceiptesAdapter binds mDataSource and
 * builds each row's delivery, recovery, return and free-goods panels. Confirming a row first asks
 * for agreement, may collect a signature into the shared mBitmap through PopupSign, and then
 * uploadData posts a ConfirmModel as JSON. The row is removed when the reply holds no BizCode, and
 * the row count drives both the empty hint panel and the total shown by the host
 * DeliveryConfirmActivity.
 */
package com.obverix.rantplus.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltavo.base.ADAniViewHolder;
import com.zaltavo.base.ADBaseAniAdapter;
import com.zaltavo.base.ADBaseFragment;
import com.zaltavo.utils.ADUtils;
import com.zaltavo.widgets.ADCustomDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obverix.rantplus.activities.DeliveryConfirmActivity;
import com.obverix.rantplus.activities.DeliveryConfirmDetailActivity;
import com.obverix.rantplus.activities.R;
import com.obverix.rantplus.commonutils.AlertUtil;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.BizData;
import com.obverix.rantplus.models.CfmDelivery;
import com.obverix.rantplus.models.CfmFree;
import com.obverix.rantplus.models.CfmRecycle;
import com.obverix.rantplus.models.CfmReturn;
import com.obverix.rantplus.models.Confirm;
import com.obverix.rantplus.models.Stock;
import com.obverix.rantplus.utils.CommonUtil;
import com.obverix.rantplus.utils.GsonHelper;
import com.obverix.rantplus.widgets.PopupSign;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Acts as the adapter's item-changed listener, so the empty hint follows the row count after rows
 * are deleted.
 */
public class UnconfirmFragment extends BaseFragment implements
		ADBaseAniAdapter.onItemChangedListener {
	private ReceiptesAdapter mAdapter;
	private ListView mReceiptList;
	private View mPanelRoot;
	/**
	 * Each request task is kept in a field so that a new request of the same kind, or onStop, can
	 * hand the previous one to cancelTask.
	 */
	private MyFragmentAsyncTask mGetDataTask;
	private MyFragmentAsyncTask mUploadDataTask;
	private TextView mTxtLableStock;
	private MyFragmentAsyncTask mStockTask;
	private LinearLayout mStockList;
	private View mPanelShow;
	private ImageView mImbShow;
	/**
	 * Signature bitmap shared between two places: the row's confirm dialog, which creates or
	 * clears it, and uploadData, which encodes it into the request.
	 */
	private Bitmap mBitmap;
	private LinearLayout mLayoutShowStock;

	/**
	 * The adapter is given this same list instance, so loads clear and refill it in place rather
	 * than replacing it.
	 */
	private ArrayList<Confirm> mDataSource = new ArrayList<Confirm>();
	private ArrayList<Stock> mStockSource = new ArrayList<Stock>();

	
	@Override
	protected void onFragmentChildInit(Bundle savedInstanceState) {
		super.onFragmentChildInit(savedInstanceState);
		mReceiptList = (ListView) findViewById(R.id.list_main);
		mPanelRoot = findViewById(R.id.panel_alert);

		mAdapter = new ReceiptesAdapter();
		mAdapter.setOnItemChangedListener(this);
		mAdapter.setDataSource(mDataSource);
		mAdapter.setAniDuration(300);
		mReceiptList.setAdapter(mAdapter);

		mTxtLableStock = (TextView) findViewById(R.id.lable_stock);
		mTxtLableStock.setAlpha(0.7f);

		mStockList = (LinearLayout) findViewById(R.id.panel_stocklist);
		mStockList.removeAllViews();

		mPanelShow = findViewById(R.id.panel_showpanel);
		mPanelShow.setOnClickListener(mOnClickListener);
		mImbShow = (ImageView) findViewById(R.id.btn_showpanel);
		mLayoutShowStock = (LinearLayout) findViewById(R.id.panel_stock);
		String date = ADUtils.getCurrentDate();
		// Drops the last three characters of the current date string and appends "-01". A
		// ten-character year-month-day string keeps its first seven characters and becomes the
		// first day of that month, which is sent as sMonth.
		date = date.substring(0,date.length()-3)+"-01";
		getData(date);
		getStock();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	// 销毁自己的控件
	protected void onFragmentChildDestroy() {
		super.onFragmentChildDestroy();

	}

	@Override
	// 数据刷新
	protected void onFragmentRefresh() {
		super.onFragmentRefresh();
		// Redraws the list, then reports the row count to the host. The cast requires the host
		// activity to be a DeliveryConfirmActivity.
		mAdapter.refresh();
		((DeliveryConfirmActivity) getActivity()).setTotal(String
				.valueOf(mDataSource.size()));
	}

	@Override
	// 获取数据
	protected void onFragmentPrepareData() {
		super.onFragmentPrepareData();
		getData();
	}
	/**
	 * Toggles the stock panel between shown and gone and swaps the arrow icon to match, driven by
	 * the panel's current visibility.
	 */
	OnClickListener mOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mLayoutShowStock.getVisibility() == View.VISIBLE) {
				mLayoutShowStock.setVisibility(View.GONE);
				mImbShow.setImageResource(R.drawable.btn_status_close);
			} else {
				mLayoutShowStock.setVisibility(View.VISIBLE);
				mImbShow.setImageResource(R.drawable.btn_status_open);
			}
			
		}
	};
	@Override
	
	public void onStop() {
		super.onStop();

		// Each of the three request fields goes through cancelTask, the same helper used before
		// starting a new request.
		cancelTask(mGetDataTask);
		cancelTask(mStockTask);
		cancelTask(mUploadDataTask);
	}

	@Override
	public void getData(String date) {

		// The empty-hint panel is hidden before each load and shown again only when the reply
		// holds no receipts.
		mPanelRoot.setVisibility(View.GONE);
		cancelTask(mGetDataTask);

		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
				"/api/Restaurant/GetGoodsReceiptsData");
		String queryString = "UserToken=" + Config.USER_TOKEN
				+ "&IsConfirm=false&sMonth="+date;

		// On success the whole list is replaced: the data field is parsed as a Confirm array, and
		// each item gets mergeData before the empty check and the refresh.
		mGetDataTask = new MyFragmentAsyncTask(1, queryString, 1) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				mDataSource.clear();
				mDataSource.addAll((Collection<? extends Confirm>) new Gson()
						.fromJson(
								map.get("data").toString(),
								new TypeToken<ArrayList<Confirm>>() {
								}.getType()));
				for (Confirm cfm : mDataSource) {
					cfm.mergeData();
				}
				if (mDataSource.size() == 0) {
					showHint();
				}
				onFragmentRefresh();
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				super.onFailure(map);

			}

			protected void onTimeoutError() {
			}

		};
		mGetDataTask.execute(url);

	}

	/**
	 * Builds one row per stock item, showing the name with its unit label and then the quantity.
	 * Rows are appended to mStockList, which is emptied only in onFragmentChildInit.
	 */
	private void setupStock() {
		for (Stock item : mStockSource) {
			LinearLayout ll = (LinearLayout) mLayoutInflater.inflate(
					R.layout.list_confirm_child_item1, null);
			TextView itemname = (TextView) ll
					.findViewById(R.id.txt_confirm_itemname);
			TextView itemnum = (TextView) ll
					.findViewById(R.id.txt_confirm_itemnum);
			itemname.setText(item.getProductName());
			itemname.append(getUnitName(item.getProductUnit()));

			itemnum.setText(item.getStockQty());
			mStockList.addView(ll);
		}
	}

	public void getStock() {
		cancelTask(mStockTask);

		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,
				"/api/Restaurant/GetRestaurantStockQuery");
		String queryString = "UserToken=" + Config.USER_TOKEN;

		mStockTask = new MyFragmentAsyncTask(1, queryString, 1) {
			@Override
			protected void onSuccess(Map<?, ?> map) {
				// Any exception from parsing or from building rows is caught and printed, so the
				// callback does not throw.
				try {
					mStockSource.clear();
					mStockSource.addAll((Collection<? extends Stock>) GsonHelper
							.getInstance().getGson()
							.fromJson(
									map.get("data").toString(),
									new TypeToken<ArrayList<Stock>>() {
									}.getType()));
					setupStock();
				} catch (Exception e) {
					e.printStackTrace();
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
		mStockTask.execute(url);

	}

	private void uploadData(final Confirm receipt, final View cellView,
			final int position) {
		// Allows only one upload at a time. While the previous upload task is still running, the
		// user gets a toast and this call does nothing. A finished task does not block a new one.
		if (mUploadDataTask != null
				&& mUploadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			ADToastS("您有单据正在确认，请稍后...");
			return;
		}
		String url = ReqUtil
				.makeRequestUrl(Config.IP_ADDRESS,
						"/api/Restaurant/PutGoodsReceipt?");
		// The token goes into the URL after the trailing "?". The JSON form of ConfirmModel is
		// passed to the task as its query string.
		url = url + "UserToken=" + Config.USER_TOKEN;

		ConfirmModel cfm = new ConfirmModel();
		cfm.setOId(receipt.getOId());
		cfm.setDeliveryNumber(receipt.getDeliveryNumber());
		// Confirm is always true here. The only difference between a signed and an unsigned
		// confirmation is the photo.
		cfm.setConfirm(true);
		// When no signature bitmap exists, an empty string is sent as the photo. mBitmap holds
		// this receipt's signature only: an unsigned confirm clears it first.
		String photo = "";
		if (mBitmap != null) {
			photo = CommonUtil.convertBitmapToString(mBitmap);
		}
		cfm.setPhoto64Str(photo);

		String queryString = new Gson().toJson(cfm);

		mUploadDataTask = new MyFragmentAsyncTask(3, queryString, 1) {

			@Override
			protected void onSuccess(Map<?, ?> map) {

				String data = map.get("data").toString();
				// A reply containing "BizCode" is a business result, and its message is shown.
				// For every BizCode reply the row stays in the list.
				if (data.contains("BizCode")) {
					BizData bizData = ADUtils.bindData(data, BizData.class);
					createCustomDialog(bizData.getBizMsg());
				} else {
					// The success dialog offers two choices: switch the host to tab index 1, or
					// refresh this list. Either way, deleteCell below has already run by the time
					// the user picks.
					createCustomDialog(getResources().getString(
							R.string.msg_confirm_success), "去看看",
							new ADCustomDialog.onPositiveAction() {
								@Override
								public void onADDlgPositiveClick() {
									((DeliveryConfirmActivity) getActivity())
											.setSelected(1);
								}
							}, "不用了", new ADCustomDialog.onNegativeAction() {
								@Override
								public void onADDlgNegativeClick() {
									UnconfirmFragment.this.onFragmentRefresh();
								}
							});
					// Uses the row view and position captured when the row's confirm button was
					// bound.
					mAdapter.deleteCell(cellView, position);
				}
			}

			@Override
			protected void onFailure(Map<?, ?> map) {
				super.onFailure(map);
			}

			// A timeout on upload shows a toast, whereas the list load's timeout handler is empty.
			protected void onTimeoutError() {
				AlertUtil.TostTimeOut(getActivity());
			};
		};
		mUploadDataTask.execute(url);

	}

	public void showHint() {
		mPanelRoot.setVisibility(View.VISIBLE);
	}

	public void hideHint() {
		mPanelRoot.setVisibility(View.GONE);
	}

	@Override
	public void onItemChanged(int count) {
		// A count of zero shows the hint panel, and any other count hides it.
		if (count == 0) {
			showHint();
		} else {
			hideHint();
		}
	}

	/**
	 * Holds one row's views. inflateViews fills it and stores it as the row view's tag.
	 */
	class ViewHolder extends ADAniViewHolder {
		TextView date;
		TextView order;
		TextView sender;
		Button btnConfirm;

		LinearLayout mPanelSend; // 配送面板
		TextView txtSendTag; // 配送面板显示标签
		LinearLayout mPanelRecycle; // 回收面板
		TextView txtRecycleTag; // 回收面板显示标签
		LinearLayout mPanelReturn; // 退货面板
		TextView txtReturnTag; // 退货面板显示标签
		LinearLayout mPanelFree;
		TextView txtFreeTag; // 赠品面板显示标签
	}

	/**
	 * Serialized with Gson, which uses the field names as JSON keys, so renaming a field changes
	 * the request body.
	 */
	private class ConfirmModel {
		private String OId;
		private String DeliveryNumber;
		private boolean Confirm;
		private String photo64Str;

		public String getOId() {
			return OId;
		}

		public void setOId(String oId) {
			OId = oId;
		}

		public String getDeliveryNumber() {
			return DeliveryNumber;
		}

		public void setDeliveryNumber(String deliveryNumber) {
			DeliveryNumber = deliveryNumber;
		}

		public boolean isConfirm() {
			return Confirm;
		}

		public void setConfirm(boolean confirm) {
			Confirm = confirm;
		}

		public String getPhoto64Str() {
			return photo64Str;
		}

		public void setPhoto64Str(String photo64Str) {
			this.photo64Str = photo64Str;
		}

	}

	class ReceiptesAdapter extends ADBaseAniAdapter {

		@Override
		protected void refresh() {
			super.refresh();
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			// The holder comes from the tag set in inflateViews. The handlers below capture
			// receipt, convertView and position from this binding.
			final Confirm receipt = mDataSource.get(position);
			final ViewHolder mHolder = (ViewHolder) convertView.getTag();
			mHolder.date.setText(receipt.getDeliveryDate());
			mHolder.sender.setText(receipt.getDriverName());

			mHolder.btnConfirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping confirm opens a yes/cancel dialog. Only the positive action goes on
					// to the signature check and the upload.
					createCustomDialog("是否确定验货", "确定",
							new ADCustomDialog.onPositiveAction() {
								@Override
								public void onADDlgPositiveClick() {
									// A SignatureInspecte of "1" requires a signature: a blank
									// bitmap is created, PopupSign draws into it, and its dismiss
									// callback uploads. A value of "0" uploads without a
									// signature. Any other value does nothing after the dialog.
									if (receipt.getSignatureInspecte().equals(
											"1")) {
										// Width is the sign image width dimension. Height is the
										// sign image height dimension minus 84 twice, so a 500 px
										// dimension gives 332. getDimension returns a float, which
										// the int cast truncates.
										mBitmap = Bitmap
												.createBitmap(
														(int) getResources()
																.getDimension(
																		R.dimen.dialog_sign_img_width),
														(int) getResources()
																.getDimension(
																		R.dimen.dialog_sign_img_height)
																- 84 - 84,
														Bitmap.Config.ARGB_8888);
										PopupSign mPopupSign = new PopupSign(
												getActivity(), mBitmap,
												new PopupSign.doDimss() {
													@Override
													public void dosth() {
														uploadData(receipt,
																convertView,
																position);
													}
												});
										// The popup is sized to the full screen and is anchored on
										// the activity's rootview.
										mPopupSign.setWidth(mScreenWidth);
										mPopupSign.setHeight(mScreenHeight);
										mPopupSign
												.setBackgroundDrawable(getResources()
														.getDrawable(
																R.drawable.popupmsg_bg));
										// Takes the height dimension in pixels and subtracts 84. A
										// 500 px dimension becomes 416.
										mPopupSign.mPanelRoot
												.getLayoutParams().height = getResources()
																.getDimensionPixelSize(
																		R.dimen.dialog_sign_img_height) - 84;
										mPopupSign.show(getActivity()
												.findViewById(R.id.rootview));
									} else if (receipt.getSignatureInspecte()
											.equals("0")) {
										mBitmap = null;
										uploadData(receipt, convertView,
												position);
									}
								}

							}, "取消", null);
				}
			});

			// Each bind clears all four panels before filling them, because a recycled row view
			// still holds the previous receipt's child views.
			HashMap<String, ArrayList<CfmDelivery>> source = receipt
					.getmDlyMap();
			mHolder.mPanelSend.removeAllViews();
			if (!source.isEmpty()) { // 配送面板
				mHolder.txtSendTag.setVisibility(View.VISIBLE);
				// Builds one block per map key: the key as the heading plus the unit of the
				// group's first item, then one line per delivery with its type label and quantity.
				// The get(0) call needs every group list to have at least one item.
				for (Entry<String, ArrayList<CfmDelivery>> entry : source
						.entrySet()) { // 外层循环分组
					if (mHolder.mPanelSend != null) {
						LinearLayout senditem = (LinearLayout) mLayoutInflater
								.inflate(R.layout.list_confirm_send_item, null);
						TextView txtname = (TextView) senditem
								.findViewById(R.id.txt_confirm_sendname);
						txtname.setText(entry.getKey());
						txtname.append(getUnitName(entry.getValue().get(0)
								.getWorkUnit()));
						LinearLayout panelitems = (LinearLayout) senditem
								.findViewById(R.id.item_confirm_sendlist);
						panelitems.removeAllViews();
						for (CfmDelivery it : entry.getValue()) { // 内层循环送货清单
							LinearLayout ll = (LinearLayout) mLayoutInflater
									.inflate(R.layout.list_confirm_child_item,
											null);
							TextView type = (TextView) ll
									.findViewById(R.id.txt_confirm_itemname);
							TextView num = (TextView) ll
									.findViewById(R.id.txt_confirm_itemnum);
							type.setText(getDlyType(it.getDeliveryType()));
							num.setText(it.getDeliveryQty());
							panelitems.addView(ll);
						}
						mHolder.mPanelSend.addView(senditem);
					}
				}
			} else {
				mHolder.txtSendTag.setVisibility(View.GONE);
			}

			mHolder.mPanelRecycle.removeAllViews();
			// Builds one line per recovery item with its name, unit and quantity. The tag is
			// hidden when the list is empty.
			if (!receipt.getRecoveryDetail().isEmpty()) { // 回收面板
				mHolder.txtRecycleTag.setVisibility(View.VISIBLE);
				ArrayList<CfmRecycle> rclSource = receipt.getRecoveryDetail();
				for (int i = 0; i < rclSource.size(); i++) {
					CfmRecycle item = rclSource.get(i);
					LinearLayout senditem = (LinearLayout) mLayoutInflater
							.inflate(R.layout.list_confirm_recycle_item, null);
					TextView txtname = (TextView) senditem
							.findViewById(R.id.txt_confirm_returntype);
					txtname.setText(item.getProductName());
					txtname.append(getUnitName(item.getWorkUnit()));
					TextView txtrclquantity = (TextView) senditem
							.findViewById(R.id.txt_confirm_returnnum);
					txtrclquantity.setText(item.getRecoveryQty());
					mHolder.mPanelRecycle.addView(senditem);
				}
			} else {
				mHolder.txtRecycleTag.setVisibility(View.GONE);
			}

			mHolder.mPanelReturn.removeAllViews();
			if (!receipt.getReturnDetail().isEmpty()) { // 退货面板
				mHolder.txtReturnTag.setVisibility(View.VISIBLE);
				ArrayList<CfmReturn> rtnSource = receipt.getReturnDetail();
				for (int i = 0; i < rtnSource.size(); i++) {
					CfmReturn item = rtnSource.get(i);
					LinearLayout returnitem = (LinearLayout) mLayoutInflater
							.inflate(R.layout.list_confirm_return_item, null);
					TextView txtname = (TextView) returnitem
							.findViewById(R.id.txt_confirm_returnname);
					TextView txttype = (TextView) returnitem
							.findViewById(R.id.txt_confirm_returntype);
					txtname.setText(item.getProductName());
					// A PakeageType of "0" is labelled 散装, with its unit in red. Any other value
					// is labelled 整装, with the default unit colour.
					if (item.getPakeageType().equals("0")) {
						txttype.setText("散装");
						txttype.append(getUnitName(item.getProductUnit(),
								com.zaltavo.activities.R.color.ad_color_red));
					} else {
						txttype.setText("整装");
						txttype.append(getUnitName(item.getProductUnit()));
					}

					TextView txtnum = (TextView) returnitem
							.findViewById(R.id.txt_confirm_returnnum);
					txtnum.setText(item.getQty());

					mHolder.mPanelReturn.addView(returnitem);
				}
			} else {
				mHolder.txtReturnTag.setVisibility(View.GONE);
			}

			// Type 0 sets the send tag to 送货 and type 1 sets it to 商城. Any other value keeps
			// whatever text the recycled row view already had.
			if (receipt.getDeliveryType() == 0) { // 配送面板
				mHolder.txtSendTag.setText("送货");
			} else if (receipt.getDeliveryType() == 1) {
				mHolder.txtSendTag.setText("商城");
			}

			mHolder.mPanelFree.removeAllViews();
			if (!receipt.getFreeList().isEmpty()) { // 赠品面板
				mHolder.txtFreeTag.setVisibility(View.VISIBLE);
				ArrayList<CfmFree> freeSource = receipt.getFreeList();
				for (int i = 0; i < freeSource.size(); i++) {
					CfmFree item = freeSource.get(i);
					LinearLayout freeitem = (LinearLayout) mLayoutInflater
							.inflate(R.layout.list_confirm_free_item, null);
					TextView txtname = (TextView) freeitem
							.findViewById(R.id.txt_confirm_freetype);
					txtname.setText(item.getName());
					txtname.append(getUnitName(item.getPriceUnit()));
					TextView txtrqty = (TextView) freeitem
							.findViewById(R.id.txt_confirm_freenum);
					// Concatenating "" hands setText a String, whatever type getQty returns.
					txtrqty.setText(item.getQty() + "");
					mHolder.mPanelFree.addView(freeitem);
				}
			} else {
				mHolder.txtFreeTag.setVisibility(View.GONE);
			}
			
			// Tapping the row body opens the detail screen, with the receipt as the "data" extra
			// and type 1. putExtra accepts the receipt only because Confirm is Serializable or
			// Parcelable.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(getActivity(),
							DeliveryConfirmDetailActivity.class);
					mIntent.putExtra("data", receipt);
					mIntent.putExtra("type", 1);
					startActivity(mIntent);
				}
			});

			return convertView;
		}

		@Override
		protected View inflateViews(View convertView, ViewGroup arg1) {
			// Inflates a fresh row and caches its views in a ViewHolder tag. getItemView
			// dereferences every holder field it uses, so each of those must be looked up here.
			View view = mLayoutInflater.inflate(R.layout.list_confirm_child,
					null);
			ViewHolder vh = new ViewHolder();
			vh.date = (TextView) view.findViewById(R.id.txt_confirm_date);
			vh.sender = (TextView) view.findViewById(R.id.txt_confirm_sender);
			vh.btnConfirm = (Button) view.findViewById(R.id.btn_confirm_sure);

			vh.txtSendTag = (TextView) view.findViewById(R.id.txt_send_tag);
			vh.txtRecycleTag = (TextView) view
					.findViewById(R.id.txt_recycle_tag);
			vh.txtReturnTag = (TextView) view.findViewById(R.id.txt_return_tag);
			vh.txtFreeTag = (TextView) view.findViewById(R.id.txt_free_tag);

			vh.mPanelSend = (LinearLayout) view.findViewById(R.id.panel_send);
			vh.mPanelRecycle = (LinearLayout) view
					.findViewById(R.id.panel_recycle);
			vh.mPanelReturn = (LinearLayout) view
					.findViewById(R.id.panel_return);
			vh.mPanelFree = (LinearLayout) view.findViewById(R.id.panel_free);

			view.setTag(vh);
			return view;
		}

	}

	/**
	 * Maps delivery type codes "0", "1" and "2" to their labels, and anything else to 未定义.
	 * typecode must not be null, because equals is called on it.
	 */
	public String getDlyType(String typecode) {
		return typecode.equals("0") ? "日常" : typecode.equals("1") ? "加单"
				: typecode.equals("2") ? "换货" : "未定义";
	}

}
