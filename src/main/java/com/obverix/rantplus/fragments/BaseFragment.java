/*
 * Base for the app's pager pages. On init it records the screen size and installs the progress
 * dialog; subclasses then load their list through getData(date). Host screens call getData() to
 * load the current month, or getData(date) for another period. The dialog helpers pass the
 * fragment's activity to DialogUtil, so they must run while the fragment is attached.
 */
package com.obverix.rantplus.fragments;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;

import com.zaltavo.base.ADBaseFragment;
import com.zaltavo.utils.ADUtils;
import com.zaltavo.widgets.ADCustomDialog;
import com.obverix.rantplus.activities.R;
import com.obverix.rantplus.commonutils.DialogUtil;
import com.obverix.rantplus.widgets.ADProgressDialog;

/**
 * Base of the app's list pages (support fragments in a pager): screen size, the progress dialog,
 * unit labels, the app's notice dialogs and the reload by date that the host screens call.
 */
public abstract class BaseFragment extends ADBaseFragment {

    public int mScreenWidth;
    public int mScreenHeight;

    @Override
    protected void onFragmentChildInit(Bundle savedInstanceState) {
        // The parent's init runs first; the fields set below are ready once a subclass's own init
        // has called this method.
        super.onFragmentChildInit(savedInstanceState);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Display.getWidth and getHeight are deprecated, but they still give the display size in
        // pixels.
        mScreenWidth = display.getWidth();
        mScreenHeight = display.getHeight();
        // Every page gets the app's own progress dialog in place of the base class's.
        setProgressDialog(new ADProgressDialog(getActivity()));
    }

    /** Loads the page's list for the period that starts on {@code date} (yyyy-MM-dd). */
    public abstract void getData(String date);

    /** Loads the current month, the period the pages start on. */
    public void getData() {
        String today = ADUtils.getCurrentDate();
        // Drops the last three characters, the "-dd" of today's date, and puts "-01" in their
        // place, so a yyyy-MM-dd date becomes the first day of its month.
        getData(today.substring(0, today.length() - 3) + "-01");
    }

    /** "(unit)" in gray at the unit text size. */
    public SpannableString getUnitName(String s) {
        return getUnitName(s, R.color.ad_color_gray);
    }

    public SpannableString getUnitName(String s, int colorRes) {
        SpannableString ss = new SpannableString("(" + s + ")");
        // The color span covers the whole label, brackets included.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(colorRes)),
                0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size_unit), true),
                0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public void createCustomDialog(String msg) {
        DialogUtil.createCustomDialog(getActivity(), msg);
    }

    public void createCustomDialog(String msg, String positiveText, ADCustomDialog.onPositiveAction pAction,
            String negativeText, ADCustomDialog.onNegativeAction nAction) {
        DialogUtil.createCustomDialog(getActivity(), msg, positiveText, pAction, negativeText, nAction);
    }
}
