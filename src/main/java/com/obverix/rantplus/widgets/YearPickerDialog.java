/*
 * Reuses MonthPickerDialog with the yearpicker layout. That layout has no month picker, so the
 * month given here is passed back unchanged on OK.
 */
package com.obverix.rantplus.widgets;

import android.app.DatePickerDialog;
import android.content.Context;

import com.obverix.rantplus.activities.R;

/**
 * Picks a year (layout yearpicker). OK reports it with the month it was given and day 1.
 */
public class YearPickerDialog extends MonthPickerDialog {

    public YearPickerDialog(Context context, DatePickerDialog.OnDateSetListener listener,
                            int year, int month) {
        super(context, R.layout.yearpicker, listener, year, month);
    }
}
