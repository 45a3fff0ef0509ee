/*
 * Shows a focusable popup centred over the parent's window and ties every way of closing it to one
 * callback. The close button only dismisses the popup; the dismiss listener then calls doClose.
 */
package com.obverix.rantplus.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.obverix.rantplus.activities.R;

/**
 * Full-screen notice that the restaurant is in free mode (layout dialog_free_mode_view). However
 * it closes (its close button or back), ActionClose.doClose runs.
 */
public class PopupFreeMode extends PopupWindow {

    public interface ActionClose {
        void doClose();
    }

    public PopupFreeMode(Context context, ActionClose action) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_free_mode_view, null);
        root.findViewById(R.id.btn_close_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
        // The popup is focusable so that it receives the back key. Back dismisses it and so also
        // reaches doClose.
        setFocusable(true);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This runs after every dismissal, whatever caused it, including a dismiss()
                // called from outside this class.
                action.doClose();
            }
        });
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
