/*
 * Bottom popup offering a row of share targets, each an icon with a label, all built once in the
 * constructor. A subclass supplies doshare, which runs when an icon is tapped, and then the popup
 * closes. The tapped view's tag tells which target was picked. show sets the title label and
 * displays the window, so call it each time the popup should appear.
 */
package com.obverix.rantplus.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverix.rantplus.activities.R;

public abstract class PopupShare extends PopupWindow {
	private Context mContext;

	private TextView mTxtName;

	private ImageView mIvClose;

	private LayoutInflater mInflater;

	private LinearLayout mll;

	/**
	 * Parallel to text, since entry i of each fills item i. picID's length sets how many items are
	 * built, so text must have at least as many entries.
	 */
	private int picID[] = new int[] { R.drawable.ic_sendaddress_qq,
			R.drawable.ic_sendaddress_msg,};

	private String text[] = new String[] { "QQ分享", "短信分享"};

	private View rootView;

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The share action runs first and the popup then closes, whatever doshare did.
			doshare(v);
			dismiss();
		}
	};

	public abstract void doshare(View v);
	
	public PopupShare(Context c) {

		mContext = c;

		initView();

	}

	private void initView() {

		setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.popupmsg_bg));

		setAnimationStyle(R.style.mypopwindow_anim_style);

		setTouchable(true);

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		rootView = mInflater.inflate(R.layout.dialog_share_view, null);
		rootView.setFocusableInTouchMode(true);
		mll = (LinearLayout) rootView.findViewById(R.id.pop_panel);
		// Clears anything the layout put in the panel, so only the items from setupView remain.
		mll.removeAllViews();

		setupView();

		setContentView(rootView);

		setFocusable(true);

		mIvClose = (ImageView) rootView.findViewById(R.id.btn_close_pop);

		mIvClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});

	}

	private void setupView() {

		for (int i = 0; i < picID.length; i++) {

			RelativeLayout itemPanel = (RelativeLayout) mInflater.inflate(
					R.layout.dialog_share_view_item, null);
			ImageView imgbtn = (ImageView) itemPanel
					.findViewById(R.id.image_item);
			TextView txt = (TextView) itemPanel.findViewById(R.id.text_item);
			imgbtn.setImageResource(picID[i]);
			// The tag is the item index as a string, "0" for the first item and "1" for the
			// second, which doshare can read to tell targets apart.
			imgbtn.setTag(String.valueOf(i));
			txt.setText(text[i]);
			imgbtn.setOnClickListener(mOnClickListener);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// These margins are raw pixels, not scaled for screen density.
			params.setMargins(50, 10, 50, 10);
			mll.addView(itemPanel, params);

		}

	}

	public void show(View parent,String labelName) {
		mTxtName = (TextView) rootView.findViewById(R.id.txt_sharename);
		mTxtName.setText(labelName);
		showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}
}
