/*
 * Runs a form for requesting a product exchange. onPrepareData fetches a Returns record, and its
 * product lines fill mDetailSource. setupViews draws those lines as rows with quantity steppers,
 * and each stepper writes its amount back into its ReturnsDetail. After the rows are built,
 * getStock fetches the restaurant stock and setupStock lists it. Three photo panels share one
 * camera flow: the tapped panel's view id is kept in mCrtCaptureId until the camera result returns
 * and a scaled preview is set on that panel. Confirm copies the rows, the reason and the chosen
 * date into mReturns and posts it as JSON, and a successful post closes the screen.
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the PhotoPanel callback for its panels and as the click listener for the confirm
 * button.
 */
public class ExchangeTrackingDetailActivity extends BaseActivity implements PhotoPanel.onPhotoClickListener, View.OnClickListener {

    private TextView mTxtRestaurantName;
    private LinearLayout mPanelItemList;
    private PopupNumpadSimple mEditPad;
    private int mScreenHeight;
    private PhotoPanel mPanelImg01;
    private PhotoPanel mPanelImg02;
    private PhotoPanel mPanelImg03;
    private MyAsyncTask mUploadTask;
    private MyAsyncTask mGetDataTask;
    /**
     * Null until the GetExchangeBowl request succeeds, which is why the confirm handler checks it
     * before calling uploadData.
     */
    private Returns mReturns;

    public String mGoodsImagePath;// 照片路径
    public Uri imageUri;
    public Bitmap mGoodsPic = null;
    private Button mBtnConfirm;
    private EditText mEditReason;
    private TextView returnDate;

    private LinearLayout mStockList;
    private MyAsyncTask mStockTask;

    /**
     * Maps a photo panel's view id to the file path of its camera capture; entries are added in
     * onCaptureCompleted and removed by onPhotoDelete.
     */
    private Map<Integer, String> mBitmapRes = new HashMap<Integer, String>();
    private int mCrtCaptureId;// 正在拍照的ID
    private ArrayList<ReturnsDetail> mDetailSource = new ArrayList<ReturnsDetail>();
    private ArrayList<Stock> mStockSource = new ArrayList<Stock>();

    /**
     * Shared by the title bar's right button and all three photo panels: the right button opens
     * the tracking list, and any other view is treated as a photo panel.
     */
    public View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_title_right:
                    startActivity(new Intent(ExchangeTrackingDetailActivity.this, ExchangeTrackingActivity.class));

                    break;
                default:
                    // The id has to be kept in a field because the camera result comes back later
                    // in onActivityResult, which only receives the request code, not the panel.
                    mCrtCaptureId = v.getId();
                    capturePicture(mCrtCaptureId, 1);
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBtnLeft.setVisibility(View.VISIBLE);
        mTxtTitleContent.setText("换货");
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setText("换货跟踪");
        mBtnRight.setOnClickListener(mClickListener);

        // Full display height in pixels, used by each stepper's touch handler to decide where the
        // numpad is placed.
        mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // 餐厅
        mTxtRestaurantName = (TextView) findViewById(R.id.txt_restaurant);
        // 数据集
        mPanelItemList = (LinearLayout) findViewById(R.id.panel_itemlist);
        /* 订单提交 */
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(this);
        /* 换货原因 */
        mEditReason = (EditText) findViewById(R.id.edit_reason);
        /* 照片1 */
        mPanelImg01 = (PhotoPanel) findViewById(R.id.img_panel01);
        // Each panel is given its own view id, the same id that mBitmapRes uses as its key for
        // that panel's capture.
        mPanelImg01.setParentId(R.id.img_panel01);
        mPanelImg01.setTouchListener(this);
        mPanelImg01.setOnClickListener(mClickListener);

        /* 照片2 */
        mPanelImg02 = (PhotoPanel) findViewById(R.id.img_panel02);
        mPanelImg02.setParentId(R.id.img_panel02);
        mPanelImg02.setTouchListener(this);
        mPanelImg02.setOnClickListener(mClickListener);

        /* 照片3 */
        mPanelImg03 = (PhotoPanel) findViewById(R.id.img_panel03);
        mPanelImg03.setParentId(R.id.img_panel03);
        mPanelImg03.setTouchListener(this);
        mPanelImg03.setOnClickListener(mClickListener);

        // Placeholder only; the click listener overwrites it with the tapped panel's view id
        // before any capture starts.
        mCrtCaptureId = 1;
        /* stock */
        mStockList = (LinearLayout) findViewById(R.id.panel_stocklist);
        mStockList.removeAllViews();

        // One numpad popup is built here and reused by every quantity row created in setupViews.
        mEditPad = new PopupNumpadSimple(this);
        mEditPad.setOutsideTouchable(true);
        mEditPad.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_numpad_background));
        mEditPad.setWidth(getADDimen(R.dimen.numpad_width));
        mEditPad.setHeight(getADDimen(R.dimen.numpad_height));

        // 设置当前时间
        returnDate = (TextView) findViewById(R.id.txt_date);
        returnDate.setText(ADUtils.getCurrentDate());

        // 绑定日期控件
        mTxtDateFrom = (TextView) findViewById(R.id.txt_from_date);
        mTxtDateFrom.setText(ADUtils.getCurrentDate());
        mTxtDateFrom.setOnClickListener(mDateTimeClickListener);
    }

    /**
     * Cancels any pending fetch first so that two responses cannot both rebuild the list. On
     * success, the response's data entry is parsed as one Returns object, its product lines
     * replace mDetailSource, and setupViews redraws the rows.
     */
    protected void onPrepareData() {
        cancelTask(mGetDataTask);

        String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/Restaurant/GetExchangeBowl");
        String queryString = "UserToken=" + Config.USER_TOKEN;

        mGetDataTask = new MyAsyncTask(1, queryString) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                mReturns = GsonHelper.getInstance().getGson().fromJson(map.get("data").toString(),
                        Returns.class);
                mDetailSource.clear();
                mDetailSource.addAll(mReturns.getProductDetail());
                setupViews();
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

        mGetDataTask.execute(url);
    }

    /**
     * Rebuilds the item panel with one fixed-height row per ReturnsDetail, then starts the stock
     * request and refreshes the restaurant name, so stock is only loaded after the exchange record
     * has arrived.
     */
    private void setupViews() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, getADDimen(R.dimen.activity_app_size42));
        mPanelItemList.removeAllViews();

        RelativeLayout itemchildview;

        for (final ReturnsDetail detail : mDetailSource) {

            itemchildview = (RelativeLayout) mLayoutInflater.inflate(R.layout.linear_items_child2, null);

            TextView txtname = (TextView) itemchildview.findViewById(R.id.txt_itemtype);
            txtname.setText(detail.getProductName());

            final ADStepper stpquantity = (ADStepper) itemchildview.findViewById(R.id.stepper_itemquantity);
            // Direct typing is turned off; quantities are entered through the numpad popup opened
            // from the label.
            stpquantity.setEditable(false);
            stpquantity
                    .setValueChangeListener(new ADStepper.onStatusChangeListener() {

                        @Override
                        public void onValueChange(Object tag, int value) {
                            // The row's ReturnsDetail comes from the stepper's tag, so every
                            // change is written straight into the mDetailSource entry that
                            // uploadData later sends.
                            ReturnsDetail item = (ReturnsDetail) tag;
                            item.setExchangeQty(String.valueOf(value));
                        }
                    });

            stpquantity.getLabel().setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int[] location = new int[2];

                    v.getLocationOnScreen(location);

                    int x = location[0];
                    int y = location[1];
                    int stpperheight = stpquantity.getHeight();
                    // widgety is the space from the stepper's bottom edge to the screen bottom.
                    // Example: screen 1280, label top at 300 and stepper 60 tall give 920. With a
                    // 400-high pad that space is enough, so y becomes 400 + 300 + 60 = 760;
                    // otherwise y stays at the label's top.
                    int widgety = mScreenHeight - stpperheight - y;
                    if (widgety > mEditPad.getHeight()) {
                        y = mEditPad.getHeight() + y + stpperheight;
                    }

                    mEditPad.show(stpquantity, v, x, y,
                            new PopupNumpadSimple.onValueInputListener() {
                                @Override
                                public void onValueInput(StringBuffer buffer) {
                                    // An empty buffer means the entry was cleared, so the quantity
                                    // resets to 0; otherwise the typed digits are parsed as an
                                    // int.
                                    if (buffer.length() > 0)
                                        stpquantity.setValue(Integer.parseInt(buffer
                                                .toString()));
                                    else
                                        stpquantity.setValue(0);

                                }
                            });

                    // Returning false leaves the touch unconsumed, so the label's own touch
                    // handling still runs after the popup is shown.
                    return false;
                }
            });
            // The tag is set before the initial setValue below, so if setValue fires the change
            // listener, its cast of the tag to ReturnsDetail has an object to work on.
            stpquantity.setTag(detail);
            // A null or empty stored quantity is shown as 0; any other text must parse as an int.
            if (detail.getExchangeQty() == null || detail.getExchangeQty().equals(""))
                stpquantity.setValue(0);
            else
                stpquantity.setValue(Integer
                        .parseInt(detail.getExchangeQty()));

            mPanelItemList.addView(itemchildview, params);
        }

        LinearLayout.LayoutParams paramsimg = new LinearLayout.LayoutParams(getADDimen(R.dimen.image_panel_outer_width), getADDimen(R.dimen.image_panel_outer_height));
        paramsimg.leftMargin = getADDimen(R.dimen.ad_widget_margin_left);

        getStock();
        onRefresh();
    }

    // 设置库存
    private void setupStock() {

        // Replaces the stock panel with one row per Stock item, showing the product name followed
        // by its unit name, and the stock quantity text; the margins are raw pixels rather than
        // dimension resources.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 5;
        params.rightMargin = 5;
        mStockList.removeAllViews();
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

            mStockList.addView(ll, params);

        }
    }

    public void onRefresh() {
        mTxtRestaurantName.setText(Config.RESTAURANT.getCompanyName2CT());
    }

    @Override
    public void onPause() {
        // The numpad is dismissed on pause so the popup does not stay showing while the activity
        // is not in the foreground.
        super.onPause();
        // 销毁numpad
        if (mEditPad != null) {
            if (mEditPad.isShowing()) {
                mEditPad.dismiss();
            }
        }
    }

    public void onStop() {
        // Cancels all three network requests when the screen stops, so a late response does not
        // rebuild views or post results for a hidden screen.
        super.onStop();
        cancelTask(mGetDataTask);
        cancelTask(mUploadTask);
        cancelTask(mStockTask);
    }

    /**
     * Reached only from the confirm handler once mReturns is loaded. Before posting, it copies the
     * current rows with their stepper quantities, the reason text and the date into mReturns, then
     * serializes the whole object with Gson.
     */
    private void uploadData() {
        cancelTask(mUploadTask);
        mReturns.setProductDetail(mDetailSource);
        String reason = mEditReason.getText().toString();
        mReturns.setReason(reason);
        // The label text is turned into a timestamp by ADUtils and wrapped in a Date, so the label
        // must hold text that convertDateToStamp accepts.
        mReturns.setExchangeDate(new Date(ADUtils.convertDateToStamp(mTxtDateFrom.getText().toString())));

        // The path ends in a question mark because the user token goes in the URL query, while the
        // JSON goes in the request body.
        String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/Restaurant/PutExchangeBowl?");

        url += "UserToken=" + Config.USER_TOKEN;

        String postContent = GsonHelper.getInstance().getGson().toJson(mReturns);

        ADDebugger.LogDeb("content--" + postContent);

        mUploadTask = new MyAsyncTask(3, postContent, 1) {

            @Override
            protected void onSuccess(Map<?, ?> arg0) {
                // The screen finishes only on success; on failure or timeout the form stays open
                // with its entries, so the user can retry.
                ADToastS("操作成功!");
                finish();
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                super.onFailure(map);
            }

            @Override
            protected void onTimeoutError() {
                AlertUtil.TostTimeOut(ExchangeTrackingDetailActivity.this);
            }
        };

        mUploadTask.execute(url);

    }

    /**
     * Fetches the restaurant stock list. Parse errors inside onSuccess are caught and shown as a
     * JSON error toast, and setupStock runs only after parsing succeeds.
     */
    public void getStock() {
        cancelTask(mStockTask);

        String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/Restaurant/GetRestaurantStockQuery");

        String queryString = "UserToken=" + Config.USER_TOKEN;

        mStockTask = new MyAsyncTask(1, queryString, 1) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                try {

                    mStockSource.clear();
                    // The TypeToken keeps the ArrayList<Stock> element type, which a plain class
                    // literal would lose to erasure, so Gson builds Stock objects.
                    mStockSource.addAll(GsonHelper
                            .getInstance().getGson()
                            .<ArrayList<Stock>>fromJson(map.get("data").toString(),
                                    new TypeToken<ArrayList<Stock>>() {
                                    }.getType()));
                    setupStock();
                } catch (Exception e) {
                    AlertUtil.TostJsonErr(ExchangeTrackingDetailActivity.this);
                }
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                super.onFailure(map);
            }

            @Override
            protected void onTimeoutError() {
                AlertUtil.TostTimeOut(ExchangeTrackingDetailActivity.this);
            }
        };

        mStockTask.execute(url);
    }

    /*
     * 拍照或选择图片
     */
    private void capturePicture(int id, int type) {
        // Type 1 starts the camera and makes it write to tmp/<id>.jpg, so each panel has its own
        // file and a retake replaces it. Type 4 opens the gallery picker. The request code equals
        // the type, which onActivityResult relies on to route the result.
        if (type == 1) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            java.io.File photo = new File(CommonUtil.getTmpDirectoryPath(this), String.valueOf(id) + ".jpg");
            mGoodsImagePath = photo.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            imageUri = Uri.fromFile(photo);
            startActivityForResult(intent, 1);
        } else if (type == 4) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 4);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only successful results are handled; a cancelled capture leaves the panel and mBitmapRes
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                onCaptureCompleted(intent, 1, mCrtCaptureId);
            } else if (requestCode == 4) {
                onCaptureCompleted(intent, 4, mCrtCaptureId);
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void onCaptureCompleted(Intent intent, int type, int id) {
        if (type == 1) {
            try {
                // The path is rebuilt from the panel id exactly as in capturePicture, because the
                // camera writes to that file and does not return the image in the intent.
                java.io.File file = new File(CommonUtil.getTmpDirectoryPath(this) + "/" + String.valueOf(id) + ".jpg");
                imageUri = Uri.fromFile(file);
                try {
                    if (imageUri != null) {
                        String imgPath = CommonUtil.getTmpDirectoryPath(this) + "/" + String.valueOf(id) + ".jpg";
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first decode reads only the dimensions into options. The sample size
                        // is outHeight / 160, truncated. For a 3000-pixel-tall photo that gives
                        // 18, which the decoder rounds down to the power of two 16, so the preview
                        // is about 187 pixels tall. Images under 160 pixels give 0, which is
                        // raised to 1 for full size.
                        options.inJustDecodeBounds = true;
                        mGoodsPic = BitmapFactory.decodeFile(imgPath, options);
                        options.inJustDecodeBounds = false;
                        int sampleSize = (int) (options.outHeight / (float) 160);
                        if (sampleSize <= 0)
                            sampleSize = 1;
                        options.inSampleSize = sampleSize;
                        mGoodsPic = BitmapFactory.decodeFile(imgPath, options);
                        // Only camera captures are recorded in mBitmapRes; a gallery pick shows a
                        // preview but adds no entry.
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
                // 得到图片的路径
                if (uriStr.contains("com.google.android.apps.photos.content")) {
                    ADToastS("该图片存放于云端,请使用本地图片!");
                } else {
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    String mImgPath = cursor.getString(columnIndex);
                    this.mGoodsImagePath = mImgPath;
                    try {
                        // Gallery images are decoded at full resolution, unlike the sampled camera
                        // preview above.
                        Bitmap bitmap = BitmapFactory.decodeFile(mImgPath);
                        // 显示图片
                        setPreview(mCrtCaptureId, bitmap);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /*
     * 滑动事件
     */
    @Override
    public void onPhotoTouch(View v) {
    }

    /*
     * 删除事件
     */
    @Override
    public void onPhotoDelete(int parentid) {
        // 根据id移除图片
        mBitmapRes.remove(parentid);
    }

    /**
     * Sends a bitmap to the panel whose view id matches; an id that matches none of the three
     * panels is ignored.
     */
    private void setPreview(int id, Bitmap b) {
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

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Nothing to send until the exchange lines have loaded.
                if (mReturns != null)
                    uploadData();
                break;
            default:
                break;
        }

    }

	/**
	 * Callback from the base class date picker, which checks only starttime. A day before today is
	 * refused: a toast is shown, the label is reset to today, and the picker fields are reset to
	 * today, with the month kept zero-based, so a month part of 03 gives mMonth 2.
	 */
	@Override
	public void onDateSwitchChanger(String starttime, String endtime) {
		long choose = ADUtils.convertDateToStamp(starttime);
		long now = ADUtils.convertDateToStamp(ADUtils.getCurrentDate());
		if (choose < now) {// 判断日期是否超出
			ADToastL(getADString(R.string.msg_date_switch_error));
			mTxtDateFrom.setText(ADUtils.getCurrentDate());
			String[] array = ADUtils.getCurrentDate().split("-");
			mYear = Integer.parseInt(array[0]);
			mMonth = Integer.parseInt(array[1]) - 1;
			mDay = Integer.parseInt(array[2]);
		}
	}

}
