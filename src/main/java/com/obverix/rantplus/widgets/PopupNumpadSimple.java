/*
 * Builds a 4 by 3 keypad in code and keeps the typed digits in one buffer that lasts across shows.
 * show decides whether the buffer starts empty and where the pad appears. onClick edits the buffer
 * and reports it after every key except OK. Keys are recognised by their label, so the labels in
 * the key array must match the DELETE and OK constants.
 */
package com.obverix.rantplus.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zaltavo.widgets.ADStepper;

/**
 * Numeric keypad popup for a quantity. Each digit or delete hands the digits typed so far to the
 * listener; "确定" closes the pad.
 */
public class PopupNumpadSimple extends PopupWindow implements View.OnClickListener {

    public interface onValueInputListener {
        void onValueInput(StringBuffer input);
    }

    private static final String DELETE = "删除";
    private static final String OK = "确定";
    /** Longest quantity that can be typed, so that it always parses as an int. */
    private static final int MAX_DIGITS = 5;

    /**
     * The listener gets this same buffer object on every key, so its contents change with later
     * keys; it is not a snapshot.
     */
    private final StringBuffer mInput = new StringBuffer();
    private ADStepper mStepper;
    private onValueInputListener mListener;

    public PopupNumpadSimple(Context context) {
        super(context);
        LinearLayout pad = new LinearLayout(context);
        pad.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (String key : new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", DELETE, "0", OK}) {
            // A new row starts at the first key and after every third key, giving the rows 1-2-3,
            // 4-5-6, 7-8-9 and delete-0-OK.
            if (row == null || row.getChildCount() == 3) {
                row = new LinearLayout(context);
                // A height of 0 with weight 1 gives the four rows equal shares of the pad's
                // height. The buttons split each row's width the same way.
                pad.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            }
            Button btn = new Button(context);
            btn.setText(key);
            btn.setOnClickListener(this);
            row.addView(btn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        setContentView(pad);
    }

    /**
     * Shows the pad with its bottom edge at screen row y, from x. Typing starts afresh unless the
     * pad is already open for the same stepper.
     */
    public void show(ADStepper stepper, View anchor, int x, int y, onValueInputListener listener) {
        if (!isShowing() || stepper != mStepper) {
            // Reopening for another stepper, or after the pad was closed, drops the earlier
            // digits. A second show for the same stepper while the pad is open keeps them.
            mInput.setLength(0);
        }
        mStepper = stepper;
        mListener = listener;
        if (isShowing()) {
            // When the pad is already open it is moved in place; -1 keeps the current width and
            // height.
            update(x, y - getHeight(), -1, -1);
        } else {
            // For example, y 900 with a pad height of 300 puts the top of the pad at 600.
            showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, x, y - getHeight());
        }
    }

    @Override
    public void onClick(View v) {
        String key = ((Button) v).getText().toString();
        if (key.equals(OK)) {
            dismiss();
            return;
        }
        if (key.equals(DELETE)) {
            if (mInput.length() > 0) {
                mInput.setLength(mInput.length() - 1);
            }
        } else if (mInput.length() < MAX_DIGITS) {
            mInput.append(key);
        }
        mListener.onValueInput(mInput);
    }
}
