/*
 * Hosts two fragment pages in a ViewPager, switched either by swiping or by a radio group whose
 * choice also moves an animated indicator. The pager listener and the radio listener drive each
 * other, so both paths end with the same page, button and indicator selected. Each page is a
 * BaseFragment told to load data through getData with mCrtDate, the first day of a year the user
 * picks from a year dialog. The activity also shows a total handed in through setTotal and, when
 * no company name is configured, replaces its content with a free-mode panel.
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
import com.obverix.rantplus.fragments.InventoryedFragment;
import com.obverix.rantplus.fragments.UnInventoryFragment;
import com.obverix.rantplus.widgets.AniIndicator;
import com.obverix.rantplus.widgets.YearPickerDialog;

import java.util.ArrayList;

public class InventoryManageActivity extends FragmentActivity {
	private Button mBtnLeft;
	private Button mBtnRight;
	private TextView mTxtTitleContent;
	private ViewPager mViewPager;

	private AniIndicator mIndicator;
	private RadioGroup mRadioGroup;
	private RadioButton mBtnConfirm;
	private RadioButton mBtnUnconfirm;

	/**
	 * Page order of the pager, with index 0 the UnInventoryFragment and index 1 the
	 * InventoryedFragment; it must match mTitleSource and the order of the buttons in the radio
	 * group, because both listeners map indexes straight across.
	 */
	private ArrayList<Fragment> mFragmentSource = new ArrayList<Fragment>();
	private ArrayList<String> mTitleSource = new ArrayList<String>();
	
	private Fragment mFmtInventoryed;
	private Fragment mFmtUnInventory;

	/**
	 * Start date handed to each fragment's getData; set first by setupYearPicker and replaced
	 * whenever a year is picked.
	 */
	private String mCrtDate;
	private String mCrtMonth;

	private TextView mTxtTotal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventory);

		try {
			mBtnLeft = (Button) findViewById(R.id.btn_title_left);
			mBtnLeft.setOnClickListener(mOnClickListener);
			mBtnRight = (Button) findViewById(R.id.btn_title_right);
			mBtnRight.setOnClickListener(null);
			mTxtTitleContent = (TextView) findViewById(R.id.txt_title_content);
		} catch (Exception e) {
			e.printStackTrace();
			ADDebugger.LogInfo("title widgets are not included!");
		}

		mBtnLeft.setVisibility(View.VISIBLE);
		mTxtTitleContent.setText(getResources().getString(
				R.string.content_inventory));

		mIndicator = (AniIndicator) findViewById(R.id.indicator);
		mIndicator.setSpaceCount(2);
		mIndicator.setIndicatorColor(getResources().getColor(
				R.color.app_color_orange));
		mIndicator.setIndicatorBackgroundColor(getResources().getColor(
				R.color.app_color_gray));

		mRadioGroup = (RadioGroup) findViewById(R.id.rgp_inventory);
		mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);

		mFmtInventoryed = new InventoryedFragment();
		mFmtUnInventory = new UnInventoryFragment();

		mFragmentSource.add(mFmtUnInventory);
		mFragmentSource.add(mFmtInventoryed);

		mTitleSource.add("未盘点");
		mTitleSource.add("已盘点");

		mViewPager = (ViewPager) findViewById(R.id.viewpager_inventory);
		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						((RadioButton) mRadioGroup.getChildAt(position))
								.setChecked(true);
						((BaseFragment) mFragmentSource.get(position)).getData(mCrtDate);
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

		// Only the year and day of today are read; the month is fixed at 1 so the year picker
		// opens on January.
		String[] today = ADUtils.getCurrentDate().split("-");
		mYear = Integer.parseInt(today[0]);
		mMonth = 1;
		mDay = Integer.parseInt(today[2]);
		// Runs before the adapter is set, so mCrtDate already holds a date when a page first asks
		// for data.
		setupYearPicker();

		mTxtTotal = (TextView) findViewById(R.id.txt_total);

		mViewPager.setAdapter(new MyViewPagerAdapter(
				getSupportFragmentManager()));
		((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);

		checkFreeModePanel();
	}

	/**
	 * Switches tab by checking a button; the radio listener then moves the pager and the indicator
	 * to the same index.
	 */
	public void setSelected(int index) {
		((RadioButton) mRadioGroup.getChildAt(index)).setChecked(true);
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// 监听事件
	// ///////////////////////////////////////////////////////////////////////////////
	RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Button ids map to fixed page indexes; any other id leaves the pager and the
			// indicator unchanged.
			switch (checkedId) {
			case R.id.rbtn_unconfirmed:
				mViewPager.setCurrentItem(0);
				mIndicator.setStateChange(0);
				break;
			case R.id.rbtn_confirmed:
				mViewPager.setCurrentItem(1);
				mIndicator.setStateChange(1);
				break;
			default:
				break;
			}
		}
	};

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_title_left:
				finish();
				break;

			default:
				break;
			}
		}
	};

	private class MyViewPagerAdapter extends FragmentPagerAdapter {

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

	private TextView mTxtYear;
	private int mYear, mMonth, mDay;

	public void setupYearPicker() {
		mTxtYear = (TextView) findViewById(R.id.txt_from_date);

		String current_date = ADUtils.getCurrentDate();
		// Cuts the last six characters, which for a value shaped like year-MM-dd leaves only the
		// year; the start date then becomes that year followed by -01-01.
		mCrtMonth = current_date.substring(0, current_date.length() - 6);
		mCrtDate = mCrtMonth + "-01-01";
		mTxtYear.setText(mCrtMonth);

		mTxtYear.setOnClickListener(mYearPicker);
	}

	public View.OnClickListener mYearPicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txt_from_date:

				new YearPickerDialog(InventoryManageActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Only the year from the dialog is kept; month and day are reset
								// to 1 so the query always starts at the beginning of the chosen
								// year.
								mYear = year;
								mMonth = 1;
								mDay = 1;

								// String.valueOf does not pad, so month and day come out as single
								// digits here, unlike the -01-01 built in setupYearPicker.
								mCrtDate = String.valueOf(mYear) + "-"
										+ String.valueOf(mMonth) + "-"
										+ String.valueOf(mDay);

								mTxtYear.setText(String.valueOf(mYear));

								onDateSwitchChanger(mCrtDate, "");
							}

						}, mYear, mMonth).show();

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reloads only the page on screen; the other page picks up the new mCrtDate when it is next
	 * selected through onPageSelected. The end time argument is not used.
	 */
	public void onDateSwitchChanger(String starttime, String endtime) {
		((BaseFragment) mFragmentSource.get(mViewPager.getCurrentItem())).getData(starttime);
	}

	public void setTotal(String sum) {
		mTxtTotal.setText(sum);
	}

	// //////////////////////////////////////////////////////////////
	// 免费模式控制
	// //////////////////////////////////////////////////////////////

	public void checkFreeModePanel() {
		// 如果CompanyName不存在，则是免费模式
		if (Config.RESTAURANT.getCXCompanyName() == null
				|| Config.RESTAURANT.getCXCompanyName().isEmpty()
				|| "".equals(Config.RESTAURANT.getCXCompanyName())) {
			// With no company name configured, the normal content is hidden and the free-mode
			// panel shown instead; the null test comes first so isEmpty is never called on null.
			View mView = findViewById(R.id.panel_root_view);
			View mPanel = findViewById(R.id.panel_free_mode);

			mView.setVisibility(View.GONE);
			mPanel.setVisibility(View.VISIBLE);
		}
	}
}
