/*
 * Base activity that sets shared screen, preference, title-bar, date and dialog state in onCreate
 * for the screens built on it. Three click listeners turn date-picker and month-picker choices
 * into yyyy-MM-dd strings and pass them to onDateSwitchChanger. That hook is empty here, so a
 * subclass must override it to act on the chosen range. getDateString and getEndDataString write
 * each choice back into the mYear/mEndYear fields, so the next picker opens where the last one
 * closed. Other helpers build styled dialogs, read and clear login values in the "share_obverix"
 * preferences, and save and restore static Config values across instance-state changes.
 */
package com.obverix.rantplus.base;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltavo.hyb_core.ADBaseWebActivity;
import com.zaltavo.utils.ADDebugger;
import com.zaltavo.utils.ADUtils;
import com.zaltavo.widgets.ADCustomDialog;
import com.obverix.rantplus.activities.R;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.utils.CommonUtil;
import com.obverix.rantplus.widgets.ADProgressDialog;
import com.obverix.rantplus.widgets.MonthPickerDialog;
import com.obverix.rantplus.widgets.PopupNumpadSimple;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseWebActivity extends ADBaseWebActivity {

    // --------------------------日期设置----------------------------------
    public String mfromDate = "";// 选定起始日期
    public String mtoDate = "";// 选定终止日期
    /**
     * 获取年月日 *
     */
    public int mYear;
    public int mMonth;
    public int mDay;// 日期修改器
    /**
     * End-picker position, with the same zero-based month; only getEndDataString, onCreate and
     * resetTime write these.
     */
    public int mEndYear;
    public int mEndMonth;
    public int mEndDay;// 日期修改器
    // --------------------------全局变量----------------------------------
    // ---------------头部 的控件对象--------------------------------------
    public View mPanelTitle;
    public Button mBtnLeft;
    public Button mBtnRight;
    public TextView mTxtTitleContent;
    // ---------------body 的控件对象--------------------------------------
    public TextView mTxtDateFrom;
    public TextView mTxtDateTo;
    /**
     * setupMonthPicker sets mTxtMonth; mCrtMonth holds the shown month as yyyy-MM.
     */
    public TextView mTxtMonth;
    public String mCrtMonth;
    // -----------------------------------------------------------------------
    public ADProgressDialog mDialog;
    /**
     * Private "share_obverix" preferences opened in onCreate; getLoginInfo reads profilename,
     * profilepwd and Oid from them.
     */
    public SharedPreferences mShareProfile;
    // -----------------------------------------------------------------------
    // local 变量
    // -----------------------------------------------------------------------
    public View.OnClickListener mClickBackListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_title_left:
                    onBackClicked();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Installed by setupMonthPicker on the txt_from_date view. The dialog opens at mYear/mMonth,
     * and dayOfMonth is ignored because the day is forced to 1.
     */
    public View.OnClickListener mMonthPicker = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_from_date:
                    new MonthPickerDialog(BaseWebActivity.this,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view,
                                                      int year, int monthOfYear, int dayOfMonth) {
                                    // Zero-pads the 1-based month: year 2024 with monthOfYear 2
                                    // gives "2024-03", and monthOfYear 10 gives "2024-11".
                                    mCrtMonth = year + "-"
                                            + ((monthOfYear + 1 < 10) ? "0" + (monthOfYear + 1) : (monthOfYear + 1));
                                    mTxtMonth.setText(mCrtMonth);
                                    mYear = year;
                                    mMonth = monthOfYear;
                                    mDay = 1;
                                    // getDateString also overwrites mYear, mMonth and mDay, so for
                                    // the example above mCrtDate becomes "2024-03-01".
                                    mCrtDate = getDateString(mYear, mMonth, mDay);
                                    onDateSwitchChanger(mCrtDate, mtoDate);
                                }
                            }, mYear, mMonth).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Popup numpad that mScrollListener closes when a list is flung.
     */
    public PopupNumpadSimple mEditPad;
    /**
     * For the month picker this is the first day of the chosen month, as yyyy-MM-01.
     */
    public String mCrtDate;
    /**
     * Full-width row params whose height comes from the activity_app_size3x dimension;
     * mChildParams2x uses activity_app_size2x.
     */
    public LinearLayout.LayoutParams mChildParams;
    /**
     * Range listener that tolerates a reversed range. When ADUtils.isCorrectTimeQuantum reports
     * false, the two strings are swapped before the hook is called, while the text views keep what
     * the user picked.
     */
    public View.OnClickListener mDateTimeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_from_date:
                    // Opens at the last start choice, because getDateString below stores the
                    // picked values back into mYear, mMonth and mDay.
                    new DatePickerDialog(BaseWebActivity.this,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view,
                                                      int year, int monthOfYear, int dayOfMonth) {
                                    mTxtDateFrom.setText(getDateString(year,
                                            monthOfYear, dayOfMonth));
                                    String startTime = "", endTime = "";
                                    if (mTxtDateFrom != null) {
                                        startTime = mTxtDateFrom.getText()
                                                .toString();
                                        mfromDate = startTime;
                                    }
                                    if (mTxtDateTo != null) {
                                        endTime = mTxtDateTo.getText().toString();
                                        mtoDate = endTime;
                                    }
                                    // The order is checked only when both views exist. Otherwise
                                    // the hook gets whatever the reads above set, or the field's
                                    // earlier value.
                                    if (mTxtDateFrom != null
                                            && mTxtDateTo != null) {
                                        if (ADUtils.isCorrectTimeQuantum(
                                                startTime, endTime)) {
                                            mfromDate = startTime;
                                            mtoDate = endTime;
                                        } else {
                                            mfromDate = endTime;
                                            mtoDate = startTime;
                                        }
                                    }
                                    onDateSwitchChanger(mfromDate, mtoDate);
                                }
                            }, mYear, mMonth, mDay).show();
                    break;
                case R.id.txt_to_date:
                    // Opens at mEndYear/mEndMonth/mEndDay, which getEndDataString updates from
                    // each end-date choice.
                    new DatePickerDialog(BaseWebActivity.this,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view,
                                                      int year, int monthOfYear, int dayOfMonth) {
                                    mTxtDateTo.setText(getEndDataString(year,
                                            monthOfYear, dayOfMonth));
                                    String startTime = "", endTime = "";
                                    if (mTxtDateFrom != null) {
                                        startTime = mTxtDateFrom.getText()
                                                .toString();
                                        mfromDate = startTime;
                                    }
                                    if (mTxtDateTo != null) {
                                        endTime = mTxtDateTo.getText().toString();
                                        mtoDate = endTime;
                                    }
                                    if (mTxtDateFrom != null
                                            && mTxtDateTo != null) {
                                        if (ADUtils.isCorrectTimeQuantum(
                                                startTime, endTime)) {
                                            mfromDate = startTime;
                                            mtoDate = endTime;
                                        } else {
                                            mfromDate = endTime;
                                            mtoDate = startTime;
                                        }
                                    }
                                    onDateSwitchChanger(mfromDate, mtoDate);
                                }
                            }, mEndYear, mEndMonth, mEndDay).show();
                    break;
                default:
                    break;
            }
        }
    };
    public ListView mAlertDialogContentList;// 弹出对话框列表
    public boolean isListScrolling;
    public View mDialogContentView;
    public ImageButton mBtnSearchDlt;
    public View mPanelSearch;
    public EditText mEditSearch;
    // -----------------------------------------------------------------------
    // dismiss the number pad when the list is flung.
    // -----------------------------------------------------------------------
    public AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                    && mEditPad != null && mEditPad.isShowing()) {
                mEditPad.dismiss();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };
    public LinearLayout.LayoutParams mChildParams2x;
    /**
     * Screen size in pixels from the default display, filled once in onCreate.
     */
    public int mScreenWidth;
    public int mScreenHeight;
    public ProgressDialog mBlueDeviceCntDialog;
    /**
     * Range listener that rejects a reversed range instead of swapping it. When
     * CommonUtil.compareTime returns 1, a notice is shown, everything is reset to today, and the
     * hook is not called.
     */
    public View.OnClickListener mDateTimeClickCommonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.txt_from_date:
                    new DatePickerDialog(BaseWebActivity.this,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view,
                                                      int year, int monthOfYear, int dayOfMonth) {
                                    mTxtDateFrom.setText(getDateString(year,
                                            monthOfYear, dayOfMonth));
                                    String startTime = "", endTime = "";
                                    if (mTxtDateFrom != null) {
                                        startTime = mTxtDateFrom.getText()
                                                .toString();
                                        mfromDate = startTime;
                                    }
                                    if (mTxtDateTo != null) {
                                        endTime = mTxtDateTo.getText().toString();
                                        mtoDate = endTime;
                                    }
                                    if (mTxtDateFrom != null
                                            && mTxtDateTo != null) {
                                        if (CommonUtil.compareTime(startTime,
                                                endTime) == 1) {
                                            // The early return skips onDateSwitchChanger.
                                            // resetTime has already put both views, both range
                                            // strings and all picker fields back to today, so the
                                            // next picker opens on today.
                                            createCustomDialog(getResources().getString(R.string.msg_correct_time));
                                            resetTime();
                                            return;
                                        }
                                        mfromDate = startTime;
                                        mtoDate = endTime;
                                    }
                                    onDateSwitchChanger(mfromDate, mtoDate);
                                }
                            }, mYear, mMonth, mDay).show();
                    break;
                case R.id.txt_to_date:
                    new DatePickerDialog(BaseWebActivity.this,
                            new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view,
                                                      int year, int monthOfYear, int dayOfMonth) {
                                    mTxtDateTo.setText(getEndDataString(year,
                                            monthOfYear, dayOfMonth));
                                    String startTime = "", endTime = "";
                                    if (mTxtDateFrom != null) {
                                        startTime = mTxtDateFrom.getText()
                                                .toString();
                                        mfromDate = startTime;
                                    }
                                    if (mTxtDateTo != null) {
                                        endTime = mTxtDateTo.getText().toString();
                                        mtoDate = endTime;
                                    }
                                    if (mTxtDateFrom != null
                                            && mTxtDateTo != null) {

                                        // Same rejection as for the start date: only a result of
                                        // exactly 1 blocks the range, and any other result lets it
                                        // through unchanged.
                                        if (CommonUtil.compareTime(startTime,
                                                endTime) == 1) {
                                            createCustomDialog(getResources().getString(R.string.msg_correct_time));
                                            resetTime();
                                            return;
                                        }
                                        mfromDate = startTime;
                                        mtoDate = endTime;
                                    }
                                    onDateSwitchChanger(mfromDate, mtoDate);
                                }
                            }, mEndYear, mEndMonth, mEndDay).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Callback for a list item click that receives the usual AdapterView click arguments plus an
     * ADCustomDialog.
     */
    public interface AlertItemClick {
        public void ItemClick(AdapterView<?> parent, View view, int position, long id, ADCustomDialog dlg);
    }

    // -----------------------------------------------------------------------
    // local 方法
    // -----------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        mScreenWidth = size.x;
        mScreenHeight = size.y;
        mShareProfile = getSharedPreferences("share_obverix",
                Context.MODE_PRIVATE);
        // ------------------------------------------------------------------------
        // set up the title bar widgets when the layout includes them.
        // ------------------------------------------------------------------------
        if (findViewById(R.id.btn_title_left) != null) {
            try {
                // Reached only when the layout contains btn_title_left. The other title views are
                // looked up as-is and may stay null, so subclasses should check them before use.
                mPanelTitle = findViewById(R.id.cust_title);
                mBtnLeft = (Button) findViewById(R.id.btn_title_left);
                mBtnLeft.setOnClickListener(mClickBackListener);
                mBtnRight = (Button) findViewById(R.id.btn_title_right);
                mTxtTitleContent = (TextView) findViewById(R.id.txt_title_content);
            } catch (NullPointerException e) {
                e.printStackTrace();
                ADDebugger.LogInfo("title widgets are not included!");
            }
        }
        // ADUtils.getCurrentDate must return three dash-separated numbers. For "2024-03-15" this
        // gives mYear 2024, mMonth 2 (zero-based) and mDay 15, and the end fields get the same
        // values. Any other shape throws here.
        String[] time = ADUtils.getCurrentDate().split("-");
        mYear = Integer.parseInt(time[0]);
        mMonth = Integer.parseInt(time[1]) - 1;
        mDay = Integer.parseInt(time[2]);
        mEndYear = Integer.parseInt(time[0]);
        mEndMonth = Integer.parseInt(time[1]) - 1;
        mEndDay = Integer.parseInt(time[2]);
        // The dialog is made non-cancelable before it is registered, so the user cannot dismiss it
        // while it is shown.
        mDialog = new ADProgressDialog(this);
        mDialog.setCancelable(false);
        setProgressDialog(mDialog);

        // Both param objects are built once here and shared; each takes its height from a
        // dimension resource through getADDimen.
        mChildParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getADDimen(R.dimen.activity_app_size3x));

        mChildParams2x = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getADDimen(R.dimen.activity_app_size2x));

    }

    /**
     * Needs a layout that contains txt_from_date, so call it after the content view is set.
     * Dropping the last three characters turns "2024-03-15" into "2024-03", and mCrtDate becomes
     * "2024-03-01".
     */
    public void setupMonthPicker() {
        mTxtMonth = (TextView) findViewById(R.id.txt_from_date);
        String today = ADUtils.getCurrentDate();
        mCrtMonth = today.substring(0, today.length() - 3);
        this.mCrtDate = mCrtMonth + "-01";
        mTxtMonth.setText(mCrtMonth);
        mTxtMonth.setOnClickListener(mMonthPicker);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Left title button handler; subclasses can override it to do something other than finish.
     */
    public void onBackClicked() {
        this.finish();
    }

    // 恢复时间到默认
    private void resetTime() {
        // Puts both views, both range strings and all six picker fields back to today, using the
        // same date parsing as onCreate.
        mTxtDateFrom.setText(ADUtils.getCurrentDate());
        mTxtDateTo.setText(ADUtils.getCurrentDate());
        mfromDate = ADUtils.getCurrentDate();
        mtoDate = ADUtils.getCurrentDate();
        String[] time = ADUtils.getCurrentDate().split("-");
        mYear = Integer.parseInt(time[0]);
        mMonth = Integer.parseInt(time[1]) - 1;
        mDay = Integer.parseInt(time[2]);
        mEndYear = Integer.parseInt(time[0]);
        mEndMonth = Integer.parseInt(time[1]) - 1;
        mEndDay = Integer.parseInt(time[2]);
    }

    /**
     * Empty hook that receives every accepted or adjusted range from the pickers.
     */
    public void onDateSwitchChanger(String starttime, String endtime) {
    }

    /**
     * 获取可以查询的起始时间
     **/
    public String getDateString(int myear, int monthOfYear, int dayOfMonth) {
        // Besides formatting, this overwrites the start-picker fields. (2024, 0, 5) sets mMonth to
        // 0 and returns "2024-01-05"; months and days from 10 up are not padded.
        this.mYear = myear;
        mMonth = monthOfYear;
        mDay = dayOfMonth;


        String mSettingDate = new StringBuilder().append(mYear).append("-")
                .append((mMonth + 1 < 10) ? "0" + (mMonth + 1) : (mMonth + 1))
                .append("-").append((mDay < 10) ? "0" + (mDay) : (mDay))
                .toString();
        return mSettingDate;
    }

    /**
     * 获取可以查询的结束时间
     **/
    public String getEndDataString(int myear, int monthOfYear, int dayOfMonth) {
        // End-date twin of getDateString: it writes mEndYear, mEndMonth and mEndDay, so (2024, 11,
        // 31) returns "2024-12-31".
        this.mEndYear = myear;
        mEndMonth = monthOfYear;
        mEndDay = dayOfMonth;


        String mSettingDate = new StringBuilder().append(mEndYear).append("-")
                .append((mEndMonth + 1 < 10) ? "0" + (mEndMonth + 1) : (mEndMonth + 1))
                .append("-").append((mEndDay < 10) ? "0" + (mEndDay) : (mEndDay))
                .toString();
        return mSettingDate;
    }

    /**
     * Returns the text before the first space. "2024-03-15 08:30:00" gives "2024-03-15", while
     * input without a space gives the "1900-00-00" default rather than the input itself.
     */
    public String spliteDate(String datetime) {
        String date = "1900-00-00";
        String[] dates = datetime.split(" ");
        if (dates.length > 1) {
            date = dates[0];
        }
        return date;
    }

    /**
     * 检测指定数据集合是否有效：指定字段的值不能全为"0"；取值出错时视为无效
     *
     * @param sourceList 数据集合
     * @param fieldname  判断字段
     * @return 有效返回true，否则返回false
     */
    public <T> boolean isDataEffective(ArrayList<T> sourceList,
                                       String fieldname) {
        boolean result = false;
        if (!sourceList.isEmpty()) {
            try {
                // The getter is looked up once on the first element's class with
                // getDeclaredMethod, so it must be declared on that class itself, not inherited.
                // Elements of another class then fail on invoke.
                Method getterfunc = sourceList
                        .get(0)
                        .getClass()
                        .getDeclaredMethod(
                                ADUtils.ModelReflector.getGetterName(fieldname));
                for (T target : sourceList) {
                    // The value is compared as text. For values "0", "0", "3" the loop stops at
                    // the third and returns true. A null value makes toString throw, and the catch
                    // leaves result false. An empty list also returns false.
                    String value = getterfunc.invoke(target).toString();
                    if (!value.equals("0")) {
                        result = true;
                        break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /***
     * 提示成功对话框
     **/
    public void showImageDialog() {
        // Uses the base class's mLayoutInflater. The positive button has no listener, so pressing
        // it only closes the dialog.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setView(mLayoutInflater.inflate(R.layout.dialog_notice_view,
                null));
        mBuilder.setPositiveButton("好的", null);
        mBuilder.create().show();
    }

    /**
     * 获取登录用户名 密码
     **/
    public String[] getLoginInfo() {
        // Fixed order: [0] profile name, [1] password, [2] Oid. A missing key gives "". This
        // relies on mShareProfile, which exists only after onCreate.
        String[] logininfo = new String[3];
        String id = mShareProfile.getString("profilename", "");
        String pwd = mShareProfile.getString("profilepwd", "");
        String oid = mShareProfile.getString("Oid", "");
        logininfo[0] = id;
        logininfo[1] = pwd;
        logininfo[2] = oid;
        return logininfo;
    }

    /**
     * 注销通行证密码
     **/
    public void Logout() {
        // Clears only the saved password in the same "share_obverix" file; name and Oid are kept.
        // commit writes synchronously before returning.
        SharedPreferences sharedPreferences = getSharedPreferences("share_obverix", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("profilepwd", "");
        edit.commit();
    }

    /***
     * 获取精确时间
     **/
    public String getExactTime(String time) {
        // Trims the year from a "date time" string: "2024-03-15 08:30" gives "03-15 08:30". Input
        // without a space gives "", and a date part with fewer than two dashes throws.
        String spliteTime = "";
        String[] times = time.split(" ");
        if (times.length > 1) {
            String[] subDate = times[0].split("-");
            spliteTime = subDate[1] + "-" + subDate[2] + " " + times[1];
        }

        return spliteTime;

    }

    /**
     * 确定提示框
     ***/
    public void createCustomDialog(String msg) {
        // Single-button notice that is not cancelable. init() runs before the title, message and
        // button views are fetched and styled, and the button has no action.
        ADCustomDialog mBuilder = new ADCustomDialog(this);
        mBuilder.init();
        mBuilder.setCancelable(false);
        mBuilder.getTitleView().setTextColor(getResources().getColor(R.color.app_color_orange));
        mBuilder.setTitle("温馨提示");
        mBuilder.getMsgView().setTextColor(getResources().getColor(R.color.ad_color_gray));
        mBuilder.setMsg(msg);
        mBuilder.getPositiveButton().setBackgroundResource(R.drawable.app_btn_bg);
        mBuilder.setPositiveButton("确定", null);
        mBuilder.show();
    }

    /**
     * 确定|取消提示框
     **/
    public void createCustomDialog(String msg, String left, ADCustomDialog.onPositiveAction l, String right,
                                   ADCustomDialog.onNegativeAction r) {
        // Two-button version that is shown at once. The left label and action go to the positive
        // button with the app_btn_bg background; the right ones go to the negative button with
        // app_btn_bg_green.
        ADCustomDialog mBuilder = new ADCustomDialog(this);
        mBuilder.setCancelable(false);
        mBuilder.init();
        mBuilder.getTitleView().setTextColor(
                getResources().getColor(R.color.app_color_orange));
        mBuilder.setTitle("温馨提示");
        mBuilder.getMsgView().setTextColor(getResources().getColor(R.color.ad_color_gray));
        mBuilder.setMsg(msg);
        mBuilder.setPositiveButton(left, l);
        mBuilder.getPositiveButton().setBackgroundResource(R.drawable.app_btn_bg);
        mBuilder.setNegativeButton(right, r);
        mBuilder.getNegativeButton().setBackgroundResource(R.drawable.app_btn_bg_green);
        mBuilder.show();
    }

    /**
     * 确定|取消提示框，返回对话框而不显示
     **/
    public ADCustomDialog makeCustomDialog(String msg, String left, ADCustomDialog.onPositiveAction l, String right,
                                           ADCustomDialog.onNegativeAction r) {
        // Same setup as the two-button createCustomDialog but not shown, so the caller decides
        // when to call show() and can change the dialog first.
        ADCustomDialog mBuilder = new ADCustomDialog(this);
        mBuilder.setCancelable(false);
        mBuilder.init();
        mBuilder.getTitleView().setTextColor(
                getResources().getColor(R.color.app_color_orange));
        mBuilder.setTitle("温馨提示");
        mBuilder.getMsgView().setTextColor(getResources().getColor(R.color.ad_color_gray));
        mBuilder.setMsg(msg);
        mBuilder.setPositiveButton(left, l);
        mBuilder.getPositiveButton().setBackgroundResource(R.drawable.app_btn_bg);
        mBuilder.setNegativeButton(right, r);
        mBuilder.getNegativeButton().setBackgroundResource(R.drawable.app_btn_bg_green);
        return mBuilder;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Config values are static, so they are put back from the bundle here. The keys must match
        // those written in onSaveInstanceState, and followIpAddress runs only after IP_ADDRESS has
        // been restored.
        super.onRestoreInstanceState(savedInstanceState);
        ADDebugger.LogDeb("onRestoreInstanceState");
        Config.isDebug = savedInstanceState.getBoolean("debug");
        Config.IP_ADDRESS = savedInstanceState.getString("ip_address");
        Config.followIpAddress();
        Config.USER_TOKEN = savedInstanceState.getString("usertoken");
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        // Writes the static Config values under "debug", "ip_address" and "usertoken" so
        // onRestoreInstanceState can rebuild them.
        super.onSaveInstanceState(state);
        ADDebugger.LogDeb("onSaveInstanceState");
        state.putBoolean("debug", Config.isDebug);
        state.putString("ip_address", Config.IP_ADDRESS);
        state.putString("usertoken", Config.USER_TOKEN);
    }

    /**
     * 返回所在月份的第一天（yyyy-MM-01），并把起始日期设为该日
     **/
    public String getMonthFirstDay(String date) {
        // Besides returning the date, this moves the start-picker fields to day 1. "2024-03-15
        // 08:30" sets mYear 2024, mMonth 2 and mDay 1 and returns "2024-03-01". The month text is
        // reused as given, so "2024-3-15" returns "2024-3-01".
        String[] dateTime = date.split(" ");
        String[] content = dateTime[0].split("-");
        mYear = Integer.valueOf(content[0]);
        mMonth = (Integer.valueOf(content[1])) - 1;
        mDay = 1;
        return content[0] + "-" + content[1] + "-01";
    }

    /**
     * Each pair becomes one string key. A later pair with the same name replaces an earlier one,
     * and a null value removes the key. A JSONException on one pair skips only that pair, and no
     * arguments give "{}".
     */
    public String getJsonParams(NameValuePair... nameValuePairs) {
        JSONObject jObj = new JSONObject();
        for (int i = 0; i < nameValuePairs.length; i++) {
            try {
                jObj.put(nameValuePairs[i].getName(),
                        nameValuePairs[i].getValue());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return jObj.toString();
    }
}
