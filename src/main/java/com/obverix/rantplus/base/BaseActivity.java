/*
 * Gives the app's screens a shared base activity. onCreate turns off the window title, records the
 * screen size, opens the private preferences and looks up the optional title-bar widgets. It also
 * sets both picker dates to today and registers a progress dialog. Login state lives in the
 * preference keys profilename, profilepwd and Oid. The date-range listeners share the start fields
 * mYear/mMonth/mDay and the end fields mEndYear/mEndMonth/mEndDay with getDateString,
 * getEndDataString, setFromDate, setToDate and resetTime. Subclasses assign
 * mTxtDateFrom/mTxtDateTo, attach a listener and override onDateSwitchChanger to receive each
 * chosen range.
 */
package com.obverix.rantplus.base;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltavo.base.ADBaseActivity;
import com.zaltavo.utils.ADDebugger;
import com.zaltavo.utils.ADUtils;
import com.zaltavo.widgets.ADCustomDialog;
import com.obverix.rantplus.activities.MainActivity;
import com.obverix.rantplus.activities.R;
import com.obverix.rantplus.activities.cloud.CloudMallTabActivity;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.utils.CommonUtil;
import com.obverix.rantplus.widgets.ADProgressDialog;
import com.obverix.rantplus.widgets.PopupFreeMode;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Base for the app's screens. Holds the title bar, screen size, the "share_obverix" preferences,
 * the shared date-range pickers and the common dialogs.
 */
public class BaseActivity extends ADBaseActivity {
	
	/**
	 * Looked up in onCreate. If the layout in place lacks the left button, the
	 * NullPointerException from setOnClickListener is caught and logged, and the lookups after it
	 * are skipped, so those fields stay null.
	 */
	public View mTitlePanel;
	public Button mBtnLeft;
	public Button mBtnRight;
	public TextView mTxtTitleContent;
	
	/**
	 * Pixel size of the default display, taken once in onCreate; checkFreeModeDialog uses it to
	 * make its popup fill the screen.
	 */
	public int mScreenWidth;
	public int mScreenHeight;
	
	/**
	 * Full-width params whose height comes from the activity_app_size36 dimension, built once in
	 * onCreate for reuse.
	 */
	public LinearLayout.LayoutParams LinearParams;
	
	//保存个人信息，如：登录帐号、密码
		public SharedPreferences mShareProfile;
		
	/** 时间日期控件，参与时间条件的查询 */
	public TextView mTxtDateFrom;
	/**
	 * Neither date field is assigned here. Subclasses must set them before resetTime, setFromDate,
	 * setToDate or a picker callback runs, since those call setText on them.
	 */
	public TextView mTxtDateTo;
	//时间条件参数(yyyy-mm-dd)
	public String mfromDate = "";
	/**
	 * The last range handed to onDateSwitchChanger; both start empty.
	 */
	public String mtoDate = "";
	private ADProgressDialog mDialog;
	
	/**
	 * Initial date of the start picker. The month is zero-based, as DatePickerDialog expects, so a
	 * month part of 03 is stored as 2.
	 */
	public int mYear;
	public int mMonth;
	public int mDay;
	
	/**
	 * Initial date of the end picker, with the same zero-based month.
	 */
	public int mEndYear;
	public int mEndMonth;
	public int mEndDay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before any content is set, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		mScreenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		
		//本地参数
		mShareProfile = this.getSharedPreferences("share_obverix", MODE_PRIVATE);
		
		try {
			mTitlePanel = this.findViewById(R.id.cust_title);
			mBtnLeft = (Button) this.findViewById(R.id.btn_title_left);
			mBtnLeft.setOnClickListener(mClickBackListener);
			mBtnRight = (Button) this.findViewById(R.id.btn_title_right);
			mTxtTitleContent = (TextView)this.findViewById(R.id.txt_title_content);
		} catch (NullPointerException e) {
			e.printStackTrace();
			ADDebugger.LogInfo("title widgets are not included!");
		}
		
		LinearParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 
				this.getADDimen(R.dimen.activity_app_size36));
		
		// The current date is split on "-" into year, month and day, and the month is lowered by
		// one so the pickers open on today.
		String[] array = ADUtils.getCurrentDate().split("-");
		this.mYear = Integer.parseInt(array[0]);
		this.mMonth = Integer.parseInt(array[1]) - 1;
		this.mDay = Integer.parseInt(array[2]);
		
		this.mEndYear = Integer.parseInt(array[0]);
		this.mEndMonth = Integer.parseInt(array[1]) - 1;
		this.mEndDay = Integer.parseInt(array[2]);
		
		// Handed to the base class through setProgressDialog so it is available to its progress
		// handling.
		mDialog =  new ADProgressDialog(this);
		setProgressDialog(mDialog);
	}
	
	/**
	 * Only the btn_title_left id finishes the activity; clicks from any other view are ignored.
	 */
	public OnClickListener mClickBackListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
			case R.id.btn_title_left:
				BaseActivity.this.finish();
				break;
			}
			
		}
		
	};
	
	/**
	 * Counts as logged in when both the stored name and password are non-empty, or whenever
	 * Config.isJustHaveLook is set, whatever is stored.
	 */
	public boolean isLogin()
	{
		String id = mShareProfile.getString("profilename", "");
		String pwd = mShareProfile.getString("profilepwd", "");
		if((!id.equals("") && !pwd.equals(""))|| Config.isJustHaveLook)
		{
			return true;
		}
		return false;
		
	}
	
	public String[] getLoginInfo()
	{	
		// Slots are name, password and Oid in that order; each is "" when nothing is stored.
		String logininfo[] = new String[3];
		
		String id = mShareProfile.getString("profilename", "");
		String pwd = mShareProfile.getString("profilepwd", "");
		String oid = mShareProfile.getString("Oid", "");
		
		logininfo[0] = id ;
		logininfo[1] = pwd ;
		logininfo[2] = oid ;
		
		return logininfo ;
		
	}
	
	public void Logout()
	{
		// Resets the static flags in MainActivity and CloudMallTabActivity. Only the password is
		// cleared and the name is kept, so isLogin turns false unless isJustHaveLook is set.
		// commit writes synchronously.
		MainActivity.ISLOGIN = false;
	 	CloudMallTabActivity.MCHECKTAB = 0;
	 	Editor ed=mShareProfile.edit();  
	 	ed.putString("profilepwd", "");         //清除密码
	 	ed.commit();
	}
	
	public String getPhoneNumber()
	{
		/**获取当前手机号码*/
		TelephonyManager mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		if(null==mTelephonyMgr)
		{
			ADDebugger.LogDeb("mgr == null");
		}
		// Returns the line number as reported by TelephonyManager.getLine1Number.
		return mTelephonyMgr.getLine1Number();
	}
	
	/**
	 * 时间日期转化事件（公用）
	 * @param starttime	起始时间(yyyy-mm-dd)
	 * @param endtime	结束时间(yyyy-mm-dd)
	 */
	public void onDateSwitchChanger(String starttime, String endtime)
	{
		// do nothing
	}
	
	/**
	 * Puts today's date in both fields and both range strings, and resets both picker states so
	 * the next dialog opens on today. The common listener calls it when a range is rejected.
	 */
	public void resetTime() {
		mTxtDateFrom.setText(ADUtils.getCurrentDate());
		mTxtDateTo.setText(ADUtils.getCurrentDate());
		mfromDate = ADUtils.getCurrentDate();
		mtoDate = ADUtils.getCurrentDate();

		String[] array = ADUtils.getCurrentDate().split("-");
		this.mYear = Integer.parseInt(array[0]);
		this.mMonth = Integer.parseInt(array[1]) - 1;
		this.mDay = Integer.parseInt(array[2]);

		this.mEndYear = Integer.parseInt(array[0]);
		this.mEndMonth = Integer.parseInt(array[1]) - 1;
		this.mEndDay = Integer.parseInt(array[2]);

	}
	
	/** 时间选择对话框 */
	public OnClickListener mDateTimeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Expects views with ids txt_from_date and txt_to_date. After a pick it reads both
			// fields back, and if ADUtils.isCorrectTimeQuantum rejects their order it swaps them
			// before calling onDateSwitchChanger.
			switch(v.getId())
			{
			//起始时间
			case R.id.txt_from_date:
				new DatePickerDialog(BaseActivity.this,
						new DatePickerDialog.OnDateSetListener(){
			            public void onDateSet(DatePicker view, 
			            		int year, int monthOfYear, int dayOfMonth) {
			            	// getDateString also stores the pick in mYear/mMonth/mDay, so the next
			            	// start dialog reopens on it. The text is set before the null check
			            	// below.
			            	mTxtDateFrom.setText(getDateString(year, monthOfYear, dayOfMonth));
			            	String startTime = "", endTime = "";
			            	if(mTxtDateFrom != null){
			            		startTime = mTxtDateFrom.getText().toString();
			            		mfromDate = startTime;
			            	}
			            	
			            	if(mTxtDateTo != null){
			            		endTime = mTxtDateTo.getText().toString();
			            		mtoDate = endTime;
			            	}

							if (mTxtDateFrom != null && mTxtDateTo != null) {
								if (ADUtils.isCorrectTimeQuantum(startTime,
										endTime)) {
									mfromDate = startTime;
									mtoDate = endTime;
								} else {
									// Swap case: if the start text comes after the end text,
									// mfromDate gets the end text and mtoDate the start text. The
									// displayed fields keep their values.
									mfromDate = endTime;
									mtoDate = startTime;
								}
							}
			            	onDateSwitchChanger(mfromDate, mtoDate);
			            }
			        }, mYear, mMonth, mDay).show();
				
				break;
			//结束时间
			case R.id.txt_to_date:
				new DatePickerDialog(BaseActivity.this, 
						new DatePickerDialog.OnDateSetListener(){
			            public void onDateSet(DatePicker view, 
			            		int year, int monthOfYear, int dayOfMonth) {
			            	// getEndDataString stores the pick in the end fields, so the end
			            	// dialog reopens on it.
			            	mTxtDateTo.setText(getEndDataString(year, monthOfYear, dayOfMonth));
			            	
			            	String startTime = "", endTime = "";
			            	if(mTxtDateFrom != null){
			            		startTime = mTxtDateFrom.getText().toString();
			            		mfromDate = startTime;
			            	}
			            	
			            	if(mTxtDateTo != null){
			            		endTime = mTxtDateTo.getText().toString();
			            		mtoDate = endTime;
			            	}

							if (mTxtDateFrom != null && mTxtDateTo != null) {
								if (ADUtils.isCorrectTimeQuantum(startTime,
										endTime)) {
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
			}
		}
	};
	
	/** 时间选择对话框 */
	public OnClickListener mDateTimeClickCommonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unlike mDateTimeClickListener, this rejects a reversed range instead of swapping it.
			// It shows the msg_correct_time dialog, resets both fields to today and skips
			// onDateSwitchChanger.
			switch(v.getId())
			{
			//起始时间
			case R.id.txt_from_date:
				new DatePickerDialog(BaseActivity.this,
						new DatePickerDialog.OnDateSetListener(){
			            public void onDateSet(DatePicker view, 
			            		int year, int monthOfYear, int dayOfMonth) {
			            	mTxtDateFrom.setText(getDateString(year, monthOfYear, dayOfMonth));
			            	String startTime = "", endTime = "";
			            	if(mTxtDateFrom != null){
			            		startTime = mTxtDateFrom.getText().toString();
			            		mfromDate = startTime;
			            	}
			            	
			            	if(mTxtDateTo != null){
			            		endTime = mTxtDateTo.getText().toString();
			            		mtoDate = endTime;
			            	}

			            	if(mTxtDateFrom != null && mTxtDateTo != null){
			            		// Only a result of 1 from CommonUtil.compareTime(start, end)
			            		// counts as reversed; any other result accepts the range as shown.
			            		if(CommonUtil.compareTime(startTime, endTime)==1){
			            			createCustomDialog(getResources().getString(R.string.msg_correct_time));
			            			resetTime();
			            			// Returning here means no callback fires for the rejected
			            			// range or the reset one.
			            			return;
			            		}
	            				mfromDate = startTime;
								mtoDate = endTime;							
			            	}
			            	onDateSwitchChanger(mfromDate, mtoDate);
			            }
			        }, mYear, mMonth, mDay).show();
				
				break;
			//结束时间
			case R.id.txt_to_date:
				new DatePickerDialog(BaseActivity.this, 
						new DatePickerDialog.OnDateSetListener(){
			            public void onDateSet(DatePicker view, 
			            		int year, int monthOfYear, int dayOfMonth) {
			            	mTxtDateTo.setText(getEndDataString(year, monthOfYear, dayOfMonth));
			            	
			            	String startTime = "", endTime = "";
			            	if(mTxtDateFrom != null){
			            		startTime = mTxtDateFrom.getText().toString();
			            		mfromDate = startTime;
			            	}
			            	
			            	if(mTxtDateTo != null){
			            		endTime = mTxtDateTo.getText().toString();
			            		mtoDate = endTime;
			            	}

			            	if(mTxtDateFrom != null && mTxtDateTo != null){
			            		// Same rejection rule for an end-date pick; resetTime also
			            		// discards the start date chosen earlier.
			            		if(CommonUtil.compareTime(startTime, endTime)==1){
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
			}
		}
	};
	
	/** 
	 * 时间格式化输出标准字符串
	 * @param myear
	 * @param monthOfYear
	 * @param dayOfMonth
	 * @return 标准字符串 
	 */
	public String getDateString(int myear, int monthOfYear, int dayOfMonth)
	{
		// Stores the pick as the start picker state, then builds a zero-padded yyyy-MM-dd string
		// from the zero-based month. For example, monthOfYear 8 and day 7 give the parts 09 and
		// 07, while monthOfYear 9 gives 10.
		mYear = myear;
		mMonth = monthOfYear;
		mDay = dayOfMonth;
		String mSettingDate =  mYear + "-" 	
				   + ((mMonth+1 < 10) ? ("0" + (mMonth + 1)) : (mMonth + 1)) + "-" 
				   + ((mDay < 10) ? ("0" + mDay) : mDay);
		
		return mSettingDate;
	}
	
	/**
	 * 时间格式化输出标准字符串
	 * @param myear
	 * @param monthOfYear
	 * @param dayOfMonth
	 * @return 标准字符串
	 */
	public String getEndDataString(int myear, int monthOfYear, int dayOfMonth){
		// Same formatting as getDateString, but it stores the pick in the end fields instead of
		// the start fields.
		mEndYear = myear;
		mEndMonth = monthOfYear;
		mEndDay = dayOfMonth;
		String mSettingDate =  mEndYear + "-" 	
				   + ((mEndMonth+1 < 10) ? ("0" + (mEndMonth + 1)) : (mEndMonth + 1)) + "-" 
				   + ((mEndDay < 10) ? ("0" + mEndDay) : mEndDay);
		
		return mSettingDate;
	}
	
	/**
	 * 获取当前配送名称
	 * @param typecode	配送代号
	 * @return 当前配送代号对应的配送名称
	 */
	public String getDeliveryType(String typecode)
	{
		String typename = "";
		// Maps the codes "0", "1" and "2" to fixed labels and anything else to a fallback label.
		// Because equals is called on typecode, a null code throws NullPointerException.
		if(typecode.equals("0"))
		{
			typename = "日常送货";
		}
		else if(typecode.equals("1"))
		{
			typename = "加单送货";
		}
		else if(typecode.equals("2"))
		{
			typename = "换货送货";
		}
		else{
			typename = "未定义";
		}
		
		return typename;
 	}
	
	/** 
	 * 日期字符串分割
	 * @param datetime
	 * @return 日期字符串(yyyy-mm-dd)
	 */
	public String spliteDate(String datetime)
	{
		// Returns the part before the first space, so a date and time separated by a space yields
		// the date. Input with no space returns the fixed "1900-00-00" instead of the input.
		String date[] = datetime.split(" ");
		return (date.length > 1) ? date[0] : "1900-00-00";
	}
	
	/**
	 *设置起始时间日期
	 *@param from 时间起始字符串
	 */
	public void setFromDate(String from){
		// Expects yyyy-mm-dd. It stores the zero-based month so the start picker reopens on this
		// date and shows the string, but leaves mfromDate unchanged. Fewer than three parts throws
		// ArrayIndexOutOfBoundsException; a non-numeric part throws NumberFormatException.
		String date[] = from.split("-");
		mYear = Integer.valueOf(date[0]);
		mMonth = Integer.valueOf(date[1]) - 1;
		mDay = Integer.valueOf(date[2]);
		mTxtDateFrom.setText(from);
	}
	
	/**
	 *设置结束时间日期
	 *@param to 时间结束字符串
	 */
	public void setToDate(String to){
		// End-date counterpart of setFromDate; it leaves mtoDate unchanged and throws on the same
		// malformed input.
		String date[] = to.split("-");
		mEndYear = Integer.valueOf(date[0]);
		mEndMonth = Integer.valueOf(date[1]) - 1;
		mEndDay = Integer.valueOf(date[2]);
		mTxtDateTo.setText(to);
	}
	
	/**
	 * 获取当前配送状态
	 * @param typecode	配送状态代号
	 * @return 当前配送状态
	 */
	public String getDeliveryStatus(String typecode)
	{
		String statusname = "";
		// Maps "0" to "4" to fixed status labels and anything else to a fallback label; a null
		// code throws NullPointerException.
		if(typecode.equals("0"))
		{
			statusname = "计划中";
		}
		else if(typecode.equals("1"))
		{
			statusname = "已装车";
		}
		else if(typecode.equals("2"))
		{
			statusname = "已送货";
		}
		else if(typecode.equals("3"))
		{
			statusname = "已确认";
		}
		else if(typecode.equals("4"))
		{
			statusname = "已支付";
		}
		else{
			statusname = "为定义";
		}
		
		return statusname;
	}
	
	/**
	 * 判断当前数据列表是否有数据
	 * @param datasrc ArrayList<T>
	 * @param property 判断字段属性名
	 * @return true 判定有数据，false 判定无数据
	 */
	public <T> boolean isDataEffective(ArrayList<T> datasrc, String property)
	{
		boolean isEffective = false;
		if(!datasrc.isEmpty())
		{
			try {
				// The getter is found with getDeclaredMethod on the first element's class, so it
				// must be declared on that class itself, and every element is called through it.
				// The name comes from ADUtils.ModelReflector.getGetterName.
				Method getter = datasrc.get(0).getClass().getDeclaredMethod(ADUtils.ModelReflector.getGetterName(property));
				for(T model: datasrc) //增强 foreach 循环
				{
					// Returns true at the first element whose getter value, as a string, is not
					// "0". For values 0, 0, 3 it stops at the third; if all values are 0, or the
					// list is empty, it returns false. Any exception, including a null value or a
					// missing getter, is caught and leaves false.
					Object result = getter.invoke(model);
					if(result.toString().equals("0")) continue;
					isEffective = true;
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return isEffective;
	
	}
	
	/**
	 * 返回可视单位字符串
	 * @param s
	 * @return 可视单位字符串
	 */
	public SpannableString getUnitName(String s)
	{
		// Wraps the text in parentheses and spans the whole string with the gray color and the
		// text_size_unit size. The true flag tells AbsoluteSizeSpan the size is in dip.
		String spanStr = "(" + s + ")";
		SpannableString ss = new SpannableString(spanStr);
		ss.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.ad_color_gray)), 
				0,ss.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(getADDimen(R.dimen.text_size_unit), true), 
				0,ss.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return ss;
	}
	
	public void createCustomDialog(String msg)
	{
		ADCustomDialog dialog = new ADCustomDialog(this);
		dialog.init();
		// Not cancelable, so the back key and outside touches do not dismiss it; the single
		// confirm button with no action is the way out.
		dialog.setCancelable(false);
		
		dialog.getTitleView().setTextColor(this.getResources().getColor(R.color.app_color_orange));
		dialog.setTitle("温馨提示");
		dialog.getMsgView().setTextColor(this.getResources().getColor(R.color.ad_color_gray));
		dialog.setMsg(msg);
		dialog.getPositiveButton().setBackgroundResource(R.drawable.app_btn_bg);
		dialog.setPositiveButton("确定", null); 
		dialog.show();
	}
	
	public void createCustomDialog(String msg, String PositiveText, ADCustomDialog.onPositiveAction pAction, 
			String NegativeText, ADCustomDialog.onNegativeAction nAction)
	{
		// Two-button variant: the caller supplies both button texts and actions, and the negative
		// button gets the green background.
		ADCustomDialog dialog = new ADCustomDialog(this);
		dialog.init();
		dialog.setCancelable(false);
		
		dialog.getTitleView().setTextColor(this.getResources().getColor(R.color.app_color_orange));
		dialog.setTitle("温馨提示");
		dialog.getMsgView().setTextColor(this.getResources().getColor(R.color.ad_color_gray));
		dialog.setMsg(msg);
		
		dialog.setPositiveButton(PositiveText, pAction); 
		dialog.getPositiveButton().setBackgroundResource(R.drawable.app_btn_bg);
		dialog.setNegativeButton(NegativeText, nAction); 
		dialog.getNegativeButton().setBackgroundResource(R.drawable.app_btn_bg_green);
		dialog.show();
	}
	
	// 检测网络图片地址,并校验
		public void checkPicUrl(String url) {
			// Writes the URL under Config.SHARE_PIC_ULRString only when it differs from the stored
			// one, so an unchanged URL costs no commit. A null url throws NullPointerException.
			if (!url.equals(mShareProfile.getString(
					Config.SHARE_PIC_ULRString, ""))) {
				Editor ed = mShareProfile.edit();
				ed.putString(Config.SHARE_PIC_ULRString, url);
				ed.commit();
			}
			return;
		}
		
		// 获取网络图片地址,并校验
		public String getPicUrl() {
			// Returns the stored URL, or "" when none is stored.
			if (!mShareProfile.getString(Config.SHARE_PIC_ULRString, "")
					.isEmpty()) {
				return mShareProfile.getString(Config.SHARE_PIC_ULRString, "");
			}
			return "";
		}
		
		public void checkFreeModeDialog(View view){
			// Free mode applies when Config.RESTAURANT.getCXCompanyName() is null or empty. A
			// full-screen PopupFreeMode is then shown at the given view, and closing it finishes
			// this activity.
			if(Config.RESTAURANT.getCXCompanyName() == null 
					|| Config.RESTAURANT.getCXCompanyName().isEmpty()
					|| "".equals(Config.RESTAURANT.getCXCompanyName())){
				PopupFreeMode mpop=new PopupFreeMode(this, new PopupFreeMode.ActionClose() {
					@Override
					public void doClose() {
						finish();
					}
				});
				// Sized from the screen dimensions recorded in onCreate.
				mpop.setHeight(mScreenHeight);
				mpop.setWidth(mScreenWidth);
				mpop.setBackgroundDrawable(getResources().getDrawable(R.drawable.popupmsg_bg));
				if(!mpop.isShowing()){
					mpop.show(view);
				}
			}
			
			
		}

		public void checkFreeModePanel() {
			if (Config.RESTAURANT.getCXCompanyName() == null
					|| Config.RESTAURANT.getCXCompanyName().isEmpty()
					|| "".equals(Config.RESTAURANT.getCXCompanyName())) {
				// Same free-mode condition as checkFreeModeDialog, but it hides panel_root_view
				// and shows panel_free_mode in place. Both views must be in the current layout.
				View mView = this.findViewById(R.id.panel_root_view);
				View mPanel = this.findViewById(R.id.panel_free_mode);
				mView.setVisibility(View.GONE);
				mPanel.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Only null counts as no data: null shows the no_data dialog and returns true. Any
		 * non-null value, including an empty list, returns false with no dialog.
		 */
		public boolean checkNoData(Object data){
			boolean isNull;
			if(data==null){
				createCustomDialog(this.getResources().getString(
						R.string.no_data));					
				isNull=true;
			}else{
				isNull=false;
			}
			return isNull;
		}
}
