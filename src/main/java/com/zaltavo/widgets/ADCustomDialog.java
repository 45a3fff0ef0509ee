/*
 * Builds a prompt dialog in code rather than from a layout file. init creates a vertical panel of
 * title, message, a frame for a custom view and a row of two equal-width buttons; the setters then
 * fill in and show those parts. The message and the buttons start hidden, so only what the caller
 * sets appears. Every setter uses the views made by init, so calling one before init fails on a
 * null view. Each button click dismisses the dialog before its action runs.
 */
package com.zaltavo.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltavo.activities.R;

/**
 * The framework's prompt dialog: a title, a message or a custom view, and up to two buttons
 * (positive on the left, negative on the right). Call init() before the other setters.
 */
public class ADCustomDialog extends Dialog {

    /** Run when the positive button is clicked, after the dialog is dismissed. */
    public interface onPositiveAction {
        void onADDlgPositiveClick();
    }

    /** Run when the negative button is clicked, after the dialog is dismissed. */
    public interface onNegativeAction {
        void onADDlgNegativeClick();
    }

    private TextView mTitleView;
    private TextView mMsgView;
    private FrameLayout mCustomPanel;
    private Button mPositiveButton;
    private Button mNegativeButton;

    public ADCustomDialog(Context context) {
        super(context);
        // A window feature must be requested before content is set, so this runs in the
        // constructor rather than in init.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Builds the views; the message and both buttons stay hidden until they are set. */
    public void init() {
        Context ctx = getContext();
        // 12 density-independent pixels in screen pixels, 36 on a density of 3.0. The value is
        // reused for padding and button margins.
        int pad = (int) (12 * ctx.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        mTitleView = new TextView(ctx);
        mTitleView.setId(R.id.ad_custom_dlg_title);
        // setTextSize with a plain float counts in scaled pixels, so the title follows the user's
        // font size.
        mTitleView.setTextSize(18);
        mTitleView.setCompoundDrawablePadding(pad);
        root.addView(mTitleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mMsgView = new TextView(ctx);
        mMsgView.setId(R.id.ad_custom_dlg_msg);
        mMsgView.setPadding(0, pad, 0, pad);
        mMsgView.setVisibility(View.GONE);
        root.addView(mMsgView);

        mCustomPanel = new FrameLayout(ctx);
        mCustomPanel.setId(R.id.ad_custom_dlg_view);
        // The custom panel always sits in the layout, but it takes no height while empty.
        root.addView(mCustomPanel);

        LinearLayout buttons = new LinearLayout(ctx);
        mPositiveButton = addButton(buttons, R.id.ad_dlg_btn_positive, pad);
        mNegativeButton = addButton(buttons, R.id.ad_dlg_btn_negative, pad);
        root.addView(buttons);
        setContentView(root);
    }

    private Button addButton(LinearLayout row, int id, int pad) {
        Button b = new Button(getContext());
        b.setId(id);
        b.setVisibility(View.GONE);
        // Width 0 with weight 1 splits the row evenly between the visible buttons, so a single
        // visible button takes the whole row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        // Half a pad on each side leaves one full pad between the two buttons.
        lp.setMargins(pad / 2, 0, pad / 2, 0);
        row.addView(b, lp);
        return b;
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setMsg(String msg) {
        mMsgView.setText(msg);
        mMsgView.setVisibility(View.VISIBLE);
    }

    /** Shows view in place of the message area. */
    public void setCustomView(View view) {
        // Old content is removed first, so a second call replaces the view rather than adding
        // another.
        mCustomPanel.removeAllViews();
        mCustomPanel.addView(view);
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getMsgView() {
        return mMsgView;
    }

    public Button getPositiveButton() {
        return mPositiveButton;
    }

    public Button getNegativeButton() {
        return mNegativeButton;
    }

    /** Shows the positive button with text (hidden when empty); a click dismisses, then runs action if any. */
    public void setPositiveButton(String text, final onPositiveAction action) {
        // A null action still gets a click listener, so the button still closes the dialog.
        setButton(mPositiveButton, text, action == null ? null : new Runnable() {
            @Override
            public void run() {
                action.onADDlgPositiveClick();
            }
        });
    }

    /** Shows the negative button with text (hidden when empty); a click dismisses, then runs action if any. */
    public void setNegativeButton(String text, final onNegativeAction action) {
        setButton(mNegativeButton, text, action == null ? null : new Runnable() {
            @Override
            public void run() {
                action.onADDlgNegativeClick();
            }
        });
    }

    private void setButton(Button button, String text, final Runnable action) {
        button.setText(text);
        // An empty or null text hides the button; setNegativeButton("", null) leaves only the
        // positive one.
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means an action that opens another dialog or closes the screen
                // runs after this dialog was dismissed.
                dismiss();
                if (action != null) action.run();
            }
        });
    }
}
