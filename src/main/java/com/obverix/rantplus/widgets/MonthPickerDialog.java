/*
 * Shows NumberPickers from a layout and converts between the caller's zero-based month and the
 * picker's 1 to 12 display. The package-private constructor takes the layout, so YearPickerDialog
 * reuses all of this with a layout that has no month picker. In that case the month given in is
 * reported back unchanged.
 */
package com.obverix.rantplus.widgets;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import com.obverix.rantplus.activities.R;

/**
 * Picks a year and a month (layout monthpicker). OK reports them to the listener as day 1 of that
 * month, with the month zero-based as DatePickerDialog does.
 */
public class MonthPickerDialog extends Dialog implements View.OnClickListener {
    private final DatePickerDialog.OnDateSetListener mListener;
    private final NumberPicker mYear;
    /** Null in a layout without a month picker (YearPickerDialog). */
    private final NumberPicker mMonth;
    private final int mMonthIn;

    public MonthPickerDialog(Context context, DatePickerDialog.OnDateSetListener listener,
                             int year, int month) {
        this(context, R.layout.monthpicker, listener, year, month);
    }

    MonthPickerDialog(Context context, int layout, DatePickerDialog.OnDateSetListener listener,
                      int year, int month) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        mListener = listener;
        mMonthIn = month;
        mYear = (NumberPicker) findViewById(R.id.tmp);
        // The year picker spans only the years 2000 to 2100.
        mYear.setMinValue(2000);
        mYear.setMaxValue(2100);
        mYear.setValue(year);
        mMonth = (NumberPicker) findViewById(R.id.tmp01);
        if (mMonth != null) {
            mMonth.setMinValue(1);
            mMonth.setMaxValue(12);
            // The month comes in zero-based and is shown one-based: month 0 shows 1, and month 11
            // shows 12.
            mMonth.setValue(month + 1);
        }
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            // Converts back to zero-based, so a picker value of 12 is reported as 11. The
            // DatePicker argument is null because this dialog has no DatePicker.
            mListener.onDateSet(null, mYear.getValue(),
                    mMonth == null ? mMonthIn : mMonth.getValue() - 1, 1);
        }
        // Both buttons close the dialog, but only OK calls the listener.
        dismiss();
    }
}
