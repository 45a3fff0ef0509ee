/*
 * Popup signature pad: finger strokes are drawn in black onto a bitmap shown in an ImageView, with
 * buttons to clear, save or cancel. Each constructor sets the bitmap, then initView builds the
 * views and initDraw attaches a canvas and touch handler. initDraw must come second because it
 * uses mIVimg. isDoPaint records whether anything was drawn since the last clear. save checks it
 * before asking for confirmation, and the optional doDimss callback runs only after the user
 * confirms.
 */
package com.obverix.rantplus.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zaltavo.widgets.ADCustomDialog;
import com.obverix.rantplus.activities.R;
import com.obverix.rantplus.commonutils.DialogUtil;
import com.obverix.rantplus.utils.CommonUtil;

public class PopupSign extends PopupWindow {
	public View mPanelRoot;

	public ImageView mIVimg;

	public Button mBtnClear, mBtnSave, mBtnCancel;

	public Canvas canvas;

	public Paint paint;

	public Context mContext;

	public Bitmap mPic;

	public doDimss mAfter;

	/**
	 * Set by any move stroke and reset by clean; save refuses to continue while it is false.
	 */
	private boolean isDoPaint = false;

	public interface doDimss {
		public void dosth();
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {

			case (R.id.btn_clear):
				clean();
				break;

			case (R.id.btn_save):
				save();
				break;
			case (R.id.btn_cancel):
				// Cancel wipes the drawing before closing, so the bitmap is left blank.
				clean();
				dismiss();
				break;

			}
		}
	};

	public PopupSign(Context c) {
		mContext = c;
		// The bitmap the other callers hand in: the dialog image size, 168 px shorter.
		mPic = Bitmap.createBitmap((int) c.getResources().getDimension(R.dimen.dialog_sign_img_width),
				(int) c.getResources().getDimension(R.dimen.dialog_sign_img_height) - 84 - 84,
				Bitmap.Config.ARGB_8888);
		initView();
		initDraw();
	}

	/**
	 * img must be mutable, because new Canvas(img) in initDraw throws for an immutable bitmap.
	 */
	public PopupSign(Context c, Bitmap img, doDimss after) {
		mContext = c;
		mPic = img;
		mAfter = after;
		initView();
		initDraw();
	}

	private void initView() {
		setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.popupmsg_bg));

		setAnimationStyle(R.style.mypopwindow_anim_style);

		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rootView = mInflater
				.inflate(R.layout.dialog_sign_view, null);

		mPanelRoot = rootView.findViewById(R.id.pop_panel);

		mIVimg = (ImageView) rootView.findViewById(R.id.iv);
		mBtnClear = (Button) rootView.findViewById(R.id.btn_clear);
		mBtnSave = (Button) rootView.findViewById(R.id.btn_save);
		mBtnCancel = (Button) rootView.findViewById(R.id.btn_cancel);

		mBtnClear.setOnClickListener(mOnClickListener);
		mBtnSave.setOnClickListener(mOnClickListener);
		mBtnCancel.setOnClickListener(mOnClickListener);

		setContentView(rootView);

		setFocusable(true);

	}

	private void initDraw() {
		canvas = new Canvas(mPic);
		// Fills the whole bitmap white, which also wipes any picture a caller passed in.
		canvas.drawColor(Color.WHITE);
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(5);
		paint.setAntiAlias(true);
		paint.setDither(true);
		canvas.drawBitmap(mPic, new Matrix(), paint);
		mIVimg.setImageBitmap(mPic);
		mIVimg.setOnTouchListener(new View.OnTouchListener() {
			int startX, startY;// 起始的X和Y坐标

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					// A down event only records where the stroke starts; nothing is drawn until
					// the finger moves.
					startX = (int) event.getX();
					startY = (int) event.getY();

					break;

				case MotionEvent.ACTION_MOVE:

					int stopX = (int) event.getX();
					int stopY = (int) event.getY();

					// Draws one segment from the previous point to the current one, with every
					// coordinate passed through CommonUtil.px2dip first.
					canvas.drawLine(CommonUtil.px2dip(mContext,startX),
							CommonUtil.px2dip(mContext,startY),
							CommonUtil.px2dip(mContext,stopX),
							CommonUtil.px2dip(mContext,stopY), paint);

					// Moving the start to the current point chains the segments into one
					// continuous stroke.
					startX = (int) event.getX();
					startY = (int) event.getY();

					mIVimg.setImageBitmap(mPic);

					isDoPaint = true;

					break;

				case MotionEvent.ACTION_UP:

					break;
				}
				// Returning true consumes the down event, so the move events that draw the stroke
				// keep arriving.
				return true;
			}
		});

	}

	/**
	 * Returns the live bitmap the canvas draws into, so later strokes or a clear change what the
	 * caller holds.
	 */
	public Bitmap getContentBitmap() {
		return mPic;
	}

	public void clean() {
		canvas.drawColor(Color.WHITE);
		mIVimg.setImageBitmap(mPic);
		isDoPaint = false;
	}

	public void save() {
		if (!isDoPaint) {
			DialogUtil.createCustomDialog(mContext,
					"亲，你没有签名，无法提交哦");
		} else {
			DialogUtil.createCustomDialog(mContext,
					"是否确定保存签名", "确定", new ADCustomDialog.onPositiveAction() {

						
						@Override
						public void onADDlgPositiveClick() {
							// The popup closes before the callback runs, and the callback can then
							// read the finished bitmap through getContentBitmap.
							dismiss();
							if (mAfter != null) {
								mAfter.dosth();
							}
						}
					},"取消",null);
		}

	}

	public void show(View parent) {
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);

	}
}
