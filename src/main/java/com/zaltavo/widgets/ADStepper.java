/*
 * Builds a horizontal stepper from a minus button, a number field and a plus button, and the
 * field's text is the only source of the value. Every change to that text goes through one text
 * watcher, whether typed, set through setValue or set by a button. The watcher parses the text
 * into mValue and reports it with the view's tag, so the buttons and setValue never call the
 * listener themselves.
 */
package com.zaltavo.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A quantity stepper: a "-" button, the value label and a "+" button. The buttons step the value
 * by one (not below 0); every new value is reported with the stepper's tag.
 */
public class ADStepper extends LinearLayout {

    /** Told of each value set, with the stepper's own tag. */
    public interface onStatusChangeListener {
        void onValueChange(Object tag, int value);
    }

    private final EditText mLabel;
    private int mValue;
    private onStatusChangeListener mListener;

    public ADStepper(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLabel = new EditText(context);
        mLabel.setGravity(Gravity.CENTER);
        mLabel.setInputType(InputType.TYPE_CLASS_NUMBER);
        // This is set before the watcher is attached, so construction reports nothing and mValue's
        // default of 0 already matches the shown text.
        mLabel.setText("0");
        // The label's text is the value: typed or set, it is parsed and reported.
        mLabel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field counts as 0 but stays blank. The listener hears every
                // keystroke, so typing 12 reports 1 and then 12.
                mValue = s.length() == 0 ? 0 : Integer.parseInt(s.toString());
                if (mListener != null) mListener.onValueChange(getTag(), mValue);
            }
        });
        // Children are added in the order minus, field, plus. The field has zero width and weight
        // 1, so it takes whatever width the wrapped buttons leave.
        addButton("-", -1);
        addView(mLabel, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addButton("+", 1);
    }

    private void addButton(String text, final int step) {
        Button b = new Button(getContext());
        b.setText(text);
        // narrow buttons leave the value its room
        b.setMinWidth(0);
        b.setMinimumWidth(0);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps from mValue, the last parsed text, and clamps at 0: pressing minus at 0
                // sets 0 again, which still reports 0.
                setValue(Math.max(0, mValue + step));
            }
        });
        addView(b, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Whether the value can be typed into the label; when not, the label only takes clicks. */
    public void setEditable(boolean editable) {
        mLabel.setFocusable(editable);
        mLabel.setFocusableInTouchMode(editable);
        mLabel.setCursorVisible(editable);
    }

    public void setValueChangeListener(onStatusChangeListener listener) {
        mListener = listener;
    }

    /** The label showing the value. */
    public EditText getLabel() {
        return mLabel;
    }

    /** Shows value and reports it to the listener. */
    public void setValue(int value) {
        mLabel.setText(String.valueOf(value));
    }
}
