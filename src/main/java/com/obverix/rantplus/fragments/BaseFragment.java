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
        super.onFragmentChildInit(savedInstanceState);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        mScreenWidth = display.getWidth();
        mScreenHeight = display.getHeight();
        setProgressDialog(new ADProgressDialog(getActivity()));
    }

    /** Loads the page's list for the period that starts on {@code date} (yyyy-MM-dd). */
    public abstract void getData(String date);

    /** Loads the current month, the period the pages start on. */
    public void getData() {
        String today = ADUtils.getCurrentDate();
        getData(today.substring(0, today.length() - 3) + "-01");
    }

    /** "(unit)" in gray at the unit text size. */
    public SpannableString getUnitName(String s) {
        return getUnitName(s, R.color.ad_color_gray);
    }

    public SpannableString getUnitName(String s, int colorRes) {
        SpannableString ss = new SpannableString("(" + s + ")");
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(colorRes)),
                0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size_unit), true),
                0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public void createCustomDialog(String msg) {
        ADCustomDialog dialog = noticeDialog(msg);
        dialog.getPositiveButton().setBackgroundResource(R.drawable.app_btn_bg);
        dialog.setPositiveButton("确定", null);
        dialog.show();
    }

    public void createCustomDialog(String msg, String positiveText, ADCustomDialog.onPositiveAction pAction,
            String negativeText, ADCustomDialog.onNegativeAction nAction) {
        ADCustomDialog dialog = noticeDialog(msg);
        dialog.setPositiveButton(positiveText, pAction);
        dialog.getPositiveButton().setBackgroundResource(R.drawable.app_btn_bg);
        dialog.setNegativeButton(negativeText, nAction);
        dialog.getNegativeButton().setBackgroundResource(R.drawable.app_btn_bg_green);
        dialog.show();
    }

    /** A notice that only its buttons close, titled "温馨提示". */
    private ADCustomDialog noticeDialog(String msg) {
        ADCustomDialog dialog = new ADCustomDialog(getActivity());
        dialog.init();
        dialog.setCancelable(false);
        dialog.getTitleView().setTextColor(getResources().getColor(R.color.app_color_orange));
        dialog.setTitle("温馨提示");
        dialog.getMsgView().setTextColor(getResources().getColor(R.color.ad_color_gray));
        dialog.setMsg(msg);
        return dialog;
    }
}
