/*
 * Builds the loading dialog entirely in code. The window has no title, and its content is a
 * horizontal row holding an indeterminate spinner followed by a text label.
 */
package com.obverix.rantplus.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obverix.rantplus.utils.CommonUtil;

/**
 * The app's progress dialog: a spinner beside a "loading" text, shown while a request runs.
 */
public class ADProgressDialog extends Dialog {

    public ADProgressDialog(Context context) {
        super(context);
        // requestWindowFeature has to run before setContentView at the end of the constructor,
        // because the window rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The same pad value, from CommonUtil.dip2px(context, 16), is used on all four sides of
        // the row and as the gap to the left of the text.
        int pad = CommonUtil.dip2px(context, 16);
        LinearLayout panel = new LinearLayout(context);
        panel.setGravity(Gravity.CENTER_VERTICAL);
        panel.setPadding(pad, pad, pad, pad);
        panel.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("加载中...");
        text.setPadding(pad, 0, 0, 0);
        panel.addView(text);
        setContentView(panel);
    }
}
