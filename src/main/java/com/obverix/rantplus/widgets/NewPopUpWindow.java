/*
 * Inflates a two-item menu into a PopupWindow and routes each item's tap to the matching method of
 * the listener. setItemClickListener has to be called before an item can be tapped, because the
 * click handlers call the listener directly.
 */
package com.obverix.rantplus.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.obverix.rantplus.activities.R;

/**
 * Drop-down that switches platform (layout new_pupupwindow): the small-bowl mall or the supplier
 * platform. A tap on either item closes it and goes to the listener.
 */
public class NewPopUpWindow extends PopupWindow {

    public interface PopUpWindowItemClickListener {
        void smallBowlClick(View view);

        void supplierClick(View view);
    }

    private PopUpWindowItemClickListener mListener;

    public NewPopUpWindow(Context context) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.new_pupupwindow, null);
        root.findViewById(R.id.small_bowl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window closes first, so the listener runs with the menu already gone.
                dismiss();
                mListener.smallBowlClick(v);
            }
        });
        root.findViewById(R.id.supplier).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.supplierClick(v);
            }
        });
        setContentView(root);
        // A dismissal that does not come from tapping an item never reaches the listener, since no
        // dismiss listener is set.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setItemClickListener(PopUpWindowItemClickListener listener) {
        mListener = listener;
    }
}
