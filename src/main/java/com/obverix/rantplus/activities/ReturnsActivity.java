/*
 * Lets the user file an exchange request. Preparing data fetches the current exchange record,
 * builds one quantity row per product detail, and then fetches and lists the restaurant's stock.
 * Each stepper writes its value back into the ReturnsDetail object held as its tag, so
 * mDetailSource is itself the form state that is later uploaded. Three photo panels start camera
 * or gallery captures, and mCrtCaptureId remembers which panel started a capture until the result
 * comes back. Confirm checks the quantities, copies the reason and the chosen date into mReturns
 * and posts it as JSON; onStop cancels all three network tasks.
 */
package com.obverix.rantplus.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltavo.utils.ADDebugger;
import com.zaltavo.utils.ADUtils;
import com.zaltavo.widgets.ADCustomDialog;
import com.zaltavo.widgets.ADStepper;
import com.google.gson.reflect.TypeToken;
import com.obverix.rantplus.R;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.commonutils.AlertUtil;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.Returns;
import com.obverix.rantplus.models.ReturnsDetail;
import com.obverix.rantplus.models.Stock;
import com.obverix.rantplus.utils.CommonUtil;
import com.obverix.rantplus.utils.GsonHelper;
import com.obverix.rantplus.widgets.PhotoPanel;
import com.obverix.rantplus.widgets.PopupNumpadSimple;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 退货页面
 * */
public class ReturnsActivity extends BaseActivity implements PhotoPanel.onPhotoClickListener, View.OnClickListener {
	/**
	 * Last bitmap decoded from a camera capture, overwritten on every capture.
	 */
	public Bitmap mGoodsPic = null;// 拍照
	/**
	 * Absolute path of the latest camera temp file or gallery image; both capture routes set it.
	 */
	public String mGoodsImagePath;
	/**
	 * Maps a photo panel's view id to its image path; only camera captures add entries, and
	 * onPhotoDelete removes them.
	 */
	private Map<Integer, String> mBitmapRes = new HashMap<Integer, String>();

	/**
	 * View id of the panel that started the current capture; it is read back in onActivityResult
	 * because the request code only carries the source type.
	 */
	private int mCrtCaptureId;

	public Uri imageUri;
	/**
	 * Each request handle is kept so that a new request can cancel the previous one of its kind
	 * and onStop can cancel them all.
	 */
	private MyAsyncTask mGetDataTask;
	private MyAsyncTask mUploadTask;
	private MyAsyncTask mStockTask;
	private TextView mTxtRestaurantName;// 餐厅名
	private TextView returnDate;
	private EditText mEditReason;
	private LinearLayout mPanelItemList;
	private Button mBtnConfirm;
	private PhotoPanel mPanelImg01;
	private PhotoPanel mPanelImg02;
	private PhotoPanel mPanelImg03;
	private PopupNumpadSimple mEditPad;

	private int mScreenHeight;

	private LinearLayout mStockList;

	/**
	 * The same detail objects that the steppers edit and that uploadData puts back on mReturns.
	 */
	private ArrayList<ReturnsDetail> mDetailSource = new ArrayList<ReturnsDetail>();
	private ArrayList<Stock> mStockSource = new ArrayList<Stock>();
	/**
	 * Null until the exchange record request succeeds.
	 */
	private Returns mReturns;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBtnLeft.setVisibility(View.VISIBLE);
		mTxtTitleContent.setText("换货");
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText("换货跟踪");
		mBtnRight.setOnClickListener(mClickListener);

		// Used by the quantity touch handler to decide whether the numpad fits below the tapped
		// row.
		mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();

		mTxtRestaurantName = (TextView) findViewById(R.id.txt_restaurant);

		mPanelItemList = (LinearLayout) findViewById(R.id.panel_itemlist);

		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		mBtnConfirm.setOnClickListener(this);

		mEditReason = (EditText) findViewById(R.id.edit_reason);

		mPanelImg01 = (PhotoPanel) findViewById(R.id.img_panel01);
		mPanelImg01.setParentId(R.id.img_panel01);
		mPanelImg01.setTouchListener(this);
		mPanelImg01.setOnClickListener(mClickListener);

		mPanelImg02 = (PhotoPanel) findViewById(R.id.img_panel02);
		mPanelImg02.setParentId(R.id.img_panel02);
		mPanelImg02.setTouchListener(this);
		mPanelImg02.setOnClickListener(mClickListener);

		mPanelImg03 = (PhotoPanel) findViewById(R.id.img_panel03);
		mPanelImg03.setParentId(R.id.img_panel03);
		mPanelImg03.setTouchListener(this);
		mPanelImg03.setOnClickListener(mClickListener);
		mCrtCaptureId = 1;

		mStockList = (LinearLayout) findViewById(R.id.panel_stocklist);
		// Stays empty until getStock succeeds and setupStock fills it.
		mStockList.removeAllViews();

		// One numpad popup is shared by every quantity row.
		mEditPad = new PopupNumpadSimple(this);
		mEditPad.setOutsideTouchable(true);
		mEditPad.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_numpad_background));
		mEditPad.setWidth(getADDimen(R.dimen.numpad_width));
		mEditPad.setHeight(getADDimen(R.dimen.numpad_height));

		returnDate = (TextView) findViewById(R.id.txt_date);
		returnDate.setText(ADUtils.getCurrentDate());

		// Exchange date starts at today; taps go to the shared date listener and each chosen date
		// is checked in onDateSwitchChanger.
		mTxtDateFrom = (TextView) findViewById(R.id.txt_from_date);
		mTxtDateFrom.setText(ADUtils.getCurrentDate());
		mTxtDateFrom.setOnClickListener(mDateTimeClickListener);

	}

	/**
	 * On success the product details replace mDetailSource and the rows are rebuilt; failure and
	 * timeout use the base handling.
	 */
	@Override
	protected void onPrepareData() {
		cancelTask(mGetDataTask);

		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/Restaurant/GetExchangeBowl");
		String queryString = "UserToken=" + Config.USER_TOKEN;

		mGetDataTask = new MyAsyncTask(1, queryString) {

			protected void onSuccess(Map<?, ?> result) {
				// The response's "data" entry is a JSON string that is parsed into a Returns
				// record.
				mReturns = GsonHelper.getInstance().getGson().fromJson(result.get("data").toString(), Returns.class);
				mDetailSource.clear();
				mDetailSource.addAll(mReturns.getProductDetail());

				setupViews();

			}

			@Override
			protected void onFailure(Map<?, ?> result) {
				super.onFailure(result);
			}

			@Override
			protected void onTimeoutError() {
				super.onTimeoutError();
			}

		};
		mGetDataTask.execute(url);

	}

	/**
	 * Runs only after the record arrives; it rebuilds every product row from mDetailSource, then
	 * starts the stock request and refreshes the header.
	 */
	private void setupViews() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				getADDimen(R.dimen.activity_app_size42));
		mPanelItemList.removeAllViews();
		for (ReturnsDetail detail : mDetailSource) {
			final RelativeLayout itemchildview = (RelativeLayout) mLayoutInflater
					.inflate(R.layout.linear_items_child2, null);
			final TextView txtname = (TextView) itemchildview.findViewById(R.id.txt_itemtype);
			txtname.setText(detail.getProductName());

			final ADStepper stpquantity = (ADStepper) itemchildview.findViewById(R.id.stepper_itemquantity);
			stpquantity.setEditable(false);
			stpquantity.setValueChangeListener(new ADStepper.onStatusChangeListener() {

				@Override
				public void onValueChange(Object tag, int value) {
					final ReturnsDetail item = (ReturnsDetail) tag;
					// Quantities are stored as strings on the detail, so a stepper value of 3
					// becomes "3".
					item.setExchangeQty(String.valueOf(value));
				}

			});
			// 点击数量时在其下方（空间不足时在上方）弹出数字键盘
			stpquantity.getLabel().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Example: screen height 1920, stepper height 80 and label top y 1000 leave
					// 840 pixels below; a 600-pixel pad fits, so y becomes 1000 + 600 + 80 = 1680,
					// otherwise y stays at the label top.
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					int x = location[0];
					int y = location[1];
					final int stpperheight = stpquantity.getHeight();
					final int widgety = (mScreenHeight - stpperheight - y);
					if (widgety > mEditPad.getHeight()) {
						y = y + mEditPad.getHeight() + stpperheight;
					}

					mEditPad.show(stpquantity, v, x, y, new PopupNumpadSimple.onValueInputListener() {

						@Override
						public void onValueInput(StringBuffer input) {
							// Empty input resets the quantity to 0 instead of being parsed.
							if (input.length() > 0) {
								stpquantity.setValue(Integer.parseInt(input.toString()));
							} else {
								stpquantity.setValue(0);
							}
						}
					});
					// Returning false leaves the touch unconsumed, so the label's other touch
					// handling still runs.
					return false;
				}
			});
			// The value-change listener finds its detail through this tag.
			stpquantity.setTag(detail);
			// A missing or empty quantity shows as 0; otherwise the stored string is parsed.
			if (detail.getExchangeQty() == null || detail.getExchangeQty().equals("")) {
				stpquantity.setValue(0);
			} else {
				stpquantity.setValue(Integer.parseInt(detail.getExchangeQty()));
			}
			mPanelItemList.addView(itemchildview, params);

		}
		LinearLayout.LayoutParams paramsimg = new LinearLayout.LayoutParams(getADDimen(R.dimen.image_panel_outer_width),
				getADDimen(R.dimen.image_panel_outer_height));
		paramsimg.leftMargin = getADDimen(R.dimen.ad_widget_margin_left);

		// Stock is fetched only after the product rows exist; setupStock fills its own list when
		// that request succeeds.
		getStock();
		onRefresh();
	}

	/**
	 * Rebuilds the stock list from mStockSource; each row shows the product name with its unit
	 * name appended, and the stock quantity text.
	 */
	private void setupStock() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// These margins are raw pixels, not dimension resources.
		params.leftMargin = 5;
		params.rightMargin = 5;
		mStockList.removeAllViews();
		for (Stock item : mStockSource) {
			LinearLayout ll = (LinearLayout) mLayoutInflater.inflate(R.layout.list_confirm_child_item1, null);
			TextView itemname = (TextView) ll.findViewById(R.id.txt_confirm_itemname);
			TextView itemnum = (TextView) ll.findViewById(R.id.txt_confirm_itemnum);
			itemname.setText(item.getProductName());
			itemname.append(getUnitName(item.getProductUnit()));
			itemnum.setText(item.getStockQty());

			mStockList.addView(ll, params);
		}
	}

	/**
	 * 标题栏右按钮跳转换货跟踪，图片面板点击拍照
	 * */
	public View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Apart from the title's right button, only the three photo panels use this listener,
			// so the default branch records the panel id and starts a camera capture.
			switch (v.getId()) {
			case R.id.btn_title_right:
				startActivity(new Intent(ReturnsActivity.this, ExchangeTrackingActivity.class));
				break;
			default:
				mCrtCaptureId = v.getId();
				capturePicture(mCrtCaptureId, 1);
				break;
			}

		}
	};

	@Override
	public void onRefresh() {
		mTxtRestaurantName.setText(Config.RESTAURANT.getCompanyName2CT());
		// The free-mode check is made against the root view of this screen.
		checkFreeModeDialog(findViewById(R.id.root_view));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the numpad so the popup is not left showing when the screen leaves the
		// foreground.
		if (mEditPad != null && mEditPad.isShowing()) {
			mEditPad.dismiss();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		cancelTask(mGetDataTask);
		cancelTask(mUploadTask);
		cancelTask(mStockTask);
	}

	private void uploadData() {
		// Nothing is sent unless isDataEffective finds usable ExchangeQty values in the record's
		// details.
		if (!isDataEffective(mReturns.getProductDetail(), "ExchangeQty")) {
			createCustomDialog("您尚未填写换货数量!");
		} else {
			cancelTask(mUploadTask);
			mReturns.setProductDetail(mDetailSource);
			String reason = mEditReason.getText().toString();
			mReturns.setReason(reason);
			// The date text is converted to a timestamp and then to a Date for the record.
			mReturns.setExchangeDate(new Date(ADUtils.convertDateToStamp(mTxtDateFrom.getText().toString())));

			// 以下为通过json串请求
			String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/Restaurant/PutExchangeBowl?");
			// The path already ends in "?", so the token is appended directly as the query string.
			url += "UserToken=" + Config.USER_TOKEN;
			String postContent = GsonHelper.getInstance().getGson().toJson(mReturns);
			ADDebugger.LogDeb("content--" + postContent);
			mUploadTask = new MyAsyncTask(3, postContent, 1) {
				@Override
				protected void onSuccess(Map<?, ?> result) {
					// Either button closes this screen; the positive one first opens the exchange
					// tracking page.
					createCustomDialog(getADString(R.string.msg_operat_success), "查看结果", new ADCustomDialog.onPositiveAction() {

						@Override
						public void onADDlgPositiveClick() {
							startActivity(new Intent(ReturnsActivity.this, ExchangeTrackingActivity.class));
							finish();
						}

					}, "完成并返回", new ADCustomDialog.onNegativeAction() {

						@Override
						public void onADDlgNegativeClick() {
							finish();
						}
					});

				}

				@Override
				protected void onFailure(Map<?, ?> result) {
					// Shows the server's "msg" entry as the failure message.
					String msg = result.get("msg").toString();
					createCustomDialog(msg);
				}
				@Override
				protected void onTimeoutError() {
					AlertUtil.TostTimeOut(ReturnsActivity.this);
				}
			};
			mUploadTask.execute(url);
		}
	}

	// 日期选择改变后调用方法 date 为选择的日期
	@Override
	public void onDateSwitchChanger(String date,String endDate) {
		// Both dates are compared as timestamps, so any date before today is rejected.
		long choose = ADUtils.convertDateToStamp(date);
		long now = ADUtils.convertDateToStamp(ADUtils.getCurrentDate());
		if(choose <now){
			this.ADToastL(getADString(R.string.msg_date_switch_error));
			// The field and the picker's mYear, mMonth and mDay are reset to today, so the picker
			// reopens on today; a later date is left as chosen.
			mTxtDateFrom.setText(ADUtils.getCurrentDate());// 设置开始时间为现在时间
			String[] array = ADUtils.getCurrentDate().split("[-]");
			mYear = Integer.parseInt(array[0]);
			// The picker month is zero-based, so a month part of 5 becomes 4.
			mMonth = Integer.parseInt(array[1]) - 1;
			mDay = Integer.parseInt(array[2]);
		}
	}

	// 获取餐厅库存接口 最新库存
	public void getStock() {
		// Follows the same pattern as onPrepareData, but it shows its own timeout toast.
		cancelTask(mStockTask);

		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/Restaurant/GetRestaurantStockQuery");
		String queryString = "UserToken=" + Config.USER_TOKEN;

		mStockTask = new MyAsyncTask(1, queryString, 1) {
			@Override
			protected void onSuccess(Map<?, ?> result) {
				try{
					// If parsing throws, the list has already been cleared but setupStock is
					// skipped, so the rows already on screen stay.
					mStockSource.clear();
					mStockSource.addAll((Collection<Stock>) GsonHelper.getInstance().getGson().fromJson(result.get("data").toString(),
							new TypeToken<ArrayList<Stock>>() {
							}.getType()));
					
					setupStock();
				}catch (Exception e){
					AlertUtil.TostJsonErr(ReturnsActivity.this);
				}

			}
			
			@Override
			protected void onFailure(Map<?, ?> result) {
				super.onFailure(result);

			}
			@Override
			protected void onTimeoutError() {
				AlertUtil.TostTimeOut(ReturnsActivity.this);
			}

		};
		mStockTask.execute(url);
	}

	/**
	 * 拍照取图方法
	 * */
	private void capturePicture(int id, int type) {
		// The request code equals the type, which lets onActivityResult tell the camera (1) from
		// the gallery (4).
		if (type == 1) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The temp file is named after the panel id, so panel id N writes "N.jpg" and retaking
			// a photo on a panel overwrites its file.
			File photo = new File(CommonUtil.getTmpDirectoryPath(this), String.valueOf(id) + ".jpg"); // 创建固定拍照临时文件
			mGoodsImagePath = photo.getAbsolutePath();

			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)); // 将文件转换Uri为Intent参数用于照相
			imageUri = Uri.fromFile(photo);
			startActivityForResult(intent, 1); // 启动照相返回

		} else if (type == 4) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 4);
		}
	}

	/**
	 * 返回图片路径方法
	 * */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK is handled, so a cancelled capture leaves the panel unchanged; the target
		// panel comes from mCrtCaptureId.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				onCaptureCompleted(intent, 1, mCrtCaptureId);
			} else if (requestCode == 4) {
				onCaptureCompleted(intent, 4, mCrtCaptureId);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * 拍照或选图完成回调方法
	 * */
	public void onCaptureCompleted(Intent intent, int type, int id) {
		// The camera route ignores the intent and rebuilds the temp file path from the id, because
		// the camera wrote to the EXTRA_OUTPUT file.
		if (type == 1) {
			try {
				File file = new File(CommonUtil.getTmpDirectoryPath(this) + "/" + String.valueOf(id) + ".jpg");
				imageUri = Uri.fromFile(file);
				try {

					if (imageUri != null) {
						String imgPath = CommonUtil.getTmpDirectoryPath(this) + "/" + String.valueOf(id) + ".jpg";
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						// With inJustDecodeBounds set, this pass only fills outWidth and
						// outHeight; no pixels are decoded.
						mGoodsPic = BitmapFactory.decodeFile(imgPath, options);
						options.inJustDecodeBounds = false;
						// 按高度缩放到约160像素
						int be = (int) (options.outHeight / (float) 160);
						// Example: an outHeight of 3000 gives a sample size of 3000 / 160 = 18,
						// while a 120-pixel-high image gives 0, which is raised to 1 (full size).
						if (be <= 0)
							be = 1;
						options.inSampleSize = be;
						mGoodsPic = BitmapFactory.decodeFile(imgPath, options);
						// Only camera captures are recorded per panel.
						mBitmapRes.put(id, imgPath);
						setPreview(mCrtCaptureId, mGoodsPic);

					} else {
						ADToastS("操作出错");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (type == 4) {
			if (intent != null) {
				Uri uri = intent.getData();
				String uriStr = uri.toString();
				// URIs from the cloud photo provider are refused with a toast asking for a local
				// image.
				if (uriStr.contains("com.google.android.apps.photos.content")) {
					ADToastS("该图片存放于云端,请使用本地图片!");
				} else {
					// Other URIs are resolved to a file path through the MediaStore DATA column;
					// that image is decoded at full size and is not stored in mBitmapRes.
					Cursor cursor = getContentResolver().query(uri, null, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					String mImgPath = cursor.getString(columnIndex);
					mGoodsImagePath = mImgPath;
					Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeFile(mImgPath);
						setPreview(mCrtCaptureId, bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
		}

	}

	/**
	 * 删除图片调用方法
	 * */
	@Override
	public void onPhotoDelete(int parentid) {
		// Only the recorded path is dropped; the panel clears its own image.
		mBitmapRes.remove(parentid);
	}

	/**
	 * 图片预览单击方法
	 * */
	@Override
	public void onPhotoTouch(View v) {

	}

	/**
	 * 图片显示调用方法
	 * */
	private void setPreview(int id, Bitmap b) {
		// Ids that match none of the three panels are ignored.
		switch (id) {
		case R.id.img_panel01:
			mPanelImg01.setImage(b);
			break;
		case R.id.img_panel02:
			mPanelImg02.setImage(b);
			break;
		case R.id.img_panel03:
			mPanelImg03.setImage(b);
			break;
		}
	}

	/**
	 * 确认按钮点击事件
	 * */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// Uploads only when checkNoData returns false for the record.
			if (!checkNoData(mReturns)) {
				uploadData();
			}

			break;

		}

	}

}
