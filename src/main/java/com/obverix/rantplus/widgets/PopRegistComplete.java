/*
 * Wraps an inflated layout in a PopupWindow and wires its two buttons straight to the listener
 * given at construction. The window never closes itself when a button is pressed, so closing is
 * left to the listener. Each button's text and background can be changed afterwards.
 */
package com.obverix.rantplus.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.obverix.rantplus.activities.R;

/**
 * "Registration complete" popup with two buttons (pop_button1, pop_button2 in the given layout),
 * each reported to the onPopButtonClick listener.
 */
public class PopRegistComplete extends PopupWindow {

    public interface onPopButtonClick {
        void onButton01ClickListener();

        void onButton02ClickListener();
    }

    private final Button mBtn01;
    private final Button mBtn02;

    public PopRegistComplete(Context context, int layoutRes, onPopButtonClick listener) {
        super(context);
        // The layout passed in must contain both pop_button1 and pop_button2.
        View root = LayoutInflater.from(context).inflate(layoutRes, null);
        mBtn01 = (Button) root.findViewById(R.id.pop_button1);
        mBtn02 = (Button) root.findViewById(R.id.pop_button2);
        mBtn01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onButton01ClickListener();
            }
        });
        mBtn02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onButton02ClickListener();
            }
        });
        // Button 1 only ever calls onButton01ClickListener and button 2 only ever calls
        // onButton02ClickListener. Neither one dismisses the window.
        setContentView(root);
    }

    /** Background drawable of button index 1 or 2. */
    public void setButtonRes(int index, int drawableRes) {
        (index == 1 ? mBtn01 : mBtn02).setBackgroundResource(drawableRes);
    }

    public void setBtn01Text(String text) {
        mBtn01.setText(text);
    }

    public void setBtn02Text(String text) {
        mBtn02.setText(text);
    }
}
