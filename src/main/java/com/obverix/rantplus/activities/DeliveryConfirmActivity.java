/*
 * Hosts a two-page delivery confirmation screen: a ViewPager with an unconfirmed and a confirmed
 * list fragment, a radio group and an animated indicator kept in step with it, and a month
 * selector. Choosing a tab, swiping, picking a month and coming back from a stopped state each ask
 * the visible fragment, cast to BaseFragment, to load data for a start date held in mCrtDate, the
 * first day of the chosen month. mCrtDate, mYear, mMonth and mDay are shared by the picker
 * callbacks and these reload paths. checkFreeModePanel swaps in a separate panel when the
 * restaurant has no company name configured.
 */
package com.obverix.rantplus.activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltavo.utils.ADDebugger;
import com.zaltavo.utils.ADUtils;
import com.obverix.rantplus.R;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.fragments.BaseFragment;
import com.obverix.rantplus.fragments.ConfirmedFragment;
import com.obverix.rantplus.fragments.UnconfirmFragment;
import com.obverix.rantplus.widgets.AniIndicator;
import com.obverix.rantplus.widgets.MonthPickerDialog;

import java.util.ArrayList;

public class DeliveryConfirmActivity extends FragmentActivity{
	private RadioGroup mRgMyGeneration;
	private RadioButton mRbtnUnConfirm,mRbtnConfirm;
	private ViewPager mViewPager;
	private Fragment mFmtUnConfirm,mFmtConfirmed;
	private AniIndicator mIndicator;
	public Button mBtnLeft,mBtnRight;
	private ArrayList<Fragment> mFragmentSource;
	private TextView mTxtMonth,mTxtTotal;
	public TextView mTxtTitleContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// requestWindowFeature has to run before setContentView, which is why it precedes the
		// layout here; the layout supplies its own title bar widgets.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.deliveryconfirm);
		try{
			mBtnLeft = (Button) findViewById(R.id.btn_title_left);
			mBtnLeft.setOnClickListener(mClickBackListener);
			mBtnRight= (Button) findViewById(R.id.btn_title_right);
			mTxtTitleContent = (TextView) findViewById(R.id.txt_title_content);
		}catch(NullPointerException e){
			e.printStackTrace();
			ADDebugger.LogInfo("title widgets are not included!");
		}
		mBtnLeft.setVisibility(View.VISIBLE);
		
		mTxtTitleContent.setText("验货确认");
		
		mIndicator =  (AniIndicator) findViewById(R.id.indicator);
		// Two spaces, one per tab, so indicator states 0 and 1 match the pager positions.
		mIndicator.setSpaceCount(2);
		mIndicator.setIndicatorColor(getResources().getColor(R.color.app_color_orange));
		mIndicator.setIndicatorBackgroundColor(getResources().getColor(R.color.app_color_gray));
		
        
        mViewPager = (ViewPager) findViewById(R.id.viewpager_confirm);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the radio group in step with swipes, and checking the button also fires
				// mCheckedChangeListener, which moves the indicator; then the newly shown fragment
				// reloads for mCrtDate. Child index must equal page index, so the group's children
				// have to be exactly the two buttons in page order.
				RadioButton rb = (RadioButton) mRgMyGeneration.getChildAt(position);
				rb.setChecked(true);
				((BaseFragment)mFragmentSource.get(position)).getData(mCrtDate);
			}
        	
        });
        mRgMyGeneration = (RadioGroup) findViewById(R.id.rg_confirm);
		mRgMyGeneration.setOnCheckedChangeListener(mCheckedChangeListener);
		
		mFmtUnConfirm = new UnconfirmFragment();
		mFmtConfirmed = new ConfirmedFragment();
		
		mFragmentSource = new  ArrayList<Fragment>();
	 	mFragmentSource.add(mFmtUnConfirm);
	 	mFragmentSource.add(mFmtConfirmed);
	 	// Titles are added in the same order as the fragments because the adapter looks both up by
	 	// the same position.
	 	mTitleSource.add("待确认");
	 	mTitleSource.add("已确认");
		
		// Expects the current date as three dash-separated numeric parts, year, month and day;
		// fewer parts would throw on the indexing below.
		String today[] = ADUtils.getCurrentDate().split("-");
		mYear = Integer.parseInt(today[0]);
		// The month is stored zero-based, as DatePicker and the month dialog use it, so a month
		// part of 3 becomes 2.
		mMonth = Integer.parseInt(today[1]) - 1;
		mDay = Integer.parseInt(today[2]);

		setupMonthPicker();
		
		mTxtTotal = (TextView) findViewById(R.id.txt_total);
		// Once the adapter is set, the first button is checked, which through
		// mCheckedChangeListener selects page 0 and sets the indicator to 0.
		MyViewPagerAdapter adapter = new MyViewPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		((RadioButton)mRgMyGeneration.getChildAt(0)).setChecked(true);
		checkFreeModePanel();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// isNeedLoad stays false until onStop first runs, so the first start does not fetch here;
		// later starts reload the visible page with mCrtDate.
		if(isNeedLoad){
			((BaseFragment)mFragmentSource.get(mViewPager.getCurrentItem())).getData(mCrtDate);
		}
	}
	@Override
	protected void onStop() {
		// The flag is never cleared, so every onStart after the first stop reloads.
		isNeedLoad = true;
		super.onStop();
	}
	
	
	/**
	 * Always a first-of-month date, built either in setupMonthPicker or in the month dialog
	 * callback.
	 */
	private String mCrtDate;
	private String mCrtMonth;
	/**
	 * mMonth is zero-based; mDay is 1 after a month is picked.
	 */
	private int mYear,mMonth,mDay;
	
	/**
	 * Drives the pager and indicator from the radio buttons; an id other than the two listed
	 * leaves both unchanged.
	 */
	RadioGroup.OnCheckedChangeListener mCheckedChangeListener = new RadioGroup.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch(checkedId){
			case R.id.rbtn_unconfirmed:
				mViewPager.setCurrentItem(0);
				mIndicator.setStateChange(0);
				break;
			case R.id.rbtn_confirmed:
				mViewPager.setCurrentItem(1);
				mIndicator.setStateChange(1);
				break;
			}
		}
	};
	
	 ArrayList<String> mTitleSource = new  ArrayList<String>();
	
	
	/**
	 * Checking the button lets mCheckedChangeListener switch the page, so callers change tabs by
	 * position, which must be 0 or 1.
	 */
	public void setSelected(int position){
		RadioButton rb = (RadioButton) mRgMyGeneration.getChildAt(position);
		rb.setChecked(true);
	}
	
	// Reload the current page when the activity comes back from being stopped
	private boolean isNeedLoad = false;
	
	public void setupMonthPicker(){
		mTxtMonth = (TextView) findViewById(R.id.txt_from_date);
		String date = ADUtils.getCurrentDate();
		// Drops the last three characters, the "-DD" day part, so a YYYY-MM-DD string becomes
		// YYYY-MM and mCrtDate becomes YYYY-MM-01.
		mCrtMonth = date.substring(0, date.length() - 3);
		mCrtDate = mCrtMonth + "-01";
		mTxtMonth.setText(mCrtMonth);
		mTxtMonth.setOnClickListener(mMonthPicker);
	}
	
	public View.OnClickListener mMonthPicker = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.txt_from_date:
				// The dialog opens on the month held in mYear and mMonth, so it starts at the last
				// month chosen.
				MonthPickerDialog dialog = new MonthPickerDialog(DeliveryConfirmActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// monthOfYear is zero-based: 2 becomes "03" and 10 becomes "11";
								// months below 10 get a leading zero.
								mCrtMonth = year + "-" + ((monthOfYear + 1 < 10) ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1));
								mTxtMonth.setText(mCrtMonth);
								mYear = year;
								mMonth = monthOfYear;
								// The day is reset to 1 so the query always starts on the first of
								// the chosen month.
								mDay = 1;
								mCrtDate = getDateString(mYear, mMonth, mDay);
								onDateSwitchChanger(mCrtDate,"");
							}
						}, mYear, mMonth);
				dialog.show();
				break;
			}
		}
	};
	
	/**
	 * Formats a zero-based month and a day as YYYY-MM-DD with two-digit month and day, and also
	 * stores all three in the fields; for example, month 0 and day 5 give YYYY-01-05.
	 */
	public String getDateString(int myear,int monthOfYear,int dayOfMonth){
		mYear = myear;
		mMonth = monthOfYear;
		mDay = dayOfMonth;
		return mYear + "-" + ((mMonth + 1 < 10)?("0" + (mMonth + 1)):(mMonth + 1)) + "-" + ((mDay < 10)?("0" + mDay):mDay);
	}
	
	/**
	 * Reloads the visible page's fragment, using starttime as its date.
	 */
	public void onDateSwitchChanger(String starttime,String endtime){
		((BaseFragment)mFragmentSource.get(mViewPager.getCurrentItem())).getData(starttime);
	}

	
	/**
	 * Serves fragments and titles by position from mFragmentSource and mTitleSource, so both lists
	 * must hold the same number of entries in the same order.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {

	    public MyViewPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    @Override
	    public Fragment getItem(int position) {
	        return mFragmentSource.get(position);
	    }

	    @Override
	    public int getCount() {
	        return mFragmentSource.size();
	    }
	    
	    @Override
	    public CharSequence getPageTitle(int position) {
	    	return mTitleSource.get(position);
	    }
	}
	
	public View.OnClickListener mClickBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_title_left:
				finish();
				break;	
			}
		}
	};
	
	/**
	 * mTxtTotal is assigned in onCreate, so this can only be called after that.
	 */
	public void setTotal(String sum){
		mTxtTotal.setText(sum);
	}
	
	public void checkFreeModePanel(){
		// A null or empty company name hides the main content root and shows the free-mode panel
		// instead; with a name present, the layout stays as inflated.
		if(Config.RESTAURANT.getCXCompanyName() == null || Config.RESTAURANT.getCXCompanyName().isEmpty()
				|| "".equals(Config.RESTAURANT.getCXCompanyName())){
			View mView = findViewById(R.id.panel_root_view);
			View mPanel = findViewById(R.id.panel_free_mode);
			mView.setVisibility(View.GONE);
			mPanel.setVisibility(View.VISIBLE);
		}
	}
}
