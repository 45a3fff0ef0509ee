/*
 * Sets up a payment detail screen with a back button, a title and a list view bound to an adapter
 * over the source list, then calls initdata as the last step of onCreate. Because initdata does
 * nothing and the adapter returns each recycled view unchanged, the screen shows only the title
 * and an empty list.
 */
package com.obverix.rantplus.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obverix.rantplus.R;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.base.BaseCommonAdapter;
import com.obverix.rantplus.models.PaymentDetail;

import java.util.ArrayList;

public class SettlementDetailActivity extends BaseActivity {

	private ListView mListPayment;
	private PaymentDetailAdapter mAdapter;
	private String data;
	private ArrayList<PaymentDetail> source = new ArrayList<PaymentDetail>();

	private String billNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBtnLeft.setVisibility(View.VISIBLE);
		mListPayment = (ListView) findViewById(R.id.list_payment_detail);
		mAdapter = new PaymentDetailAdapter();
		// Hands the adapter the source list, which is empty when the activity is created.
		mAdapter.setDataSource(source);
		mListPayment.setAdapter(mAdapter);
		mTxtTitleContent.setText("详情");
		initdata();
	}

	public void initdata(){
	}
	
	class ViewHolder {
		TextView txtName;
		TextView txtsendsum;
		TextView txtbalacesum;
		LinearLayout item;
	}

	private class PaymentDetailAdapter extends BaseCommonAdapter{

		@Override
		protected void refresh() {
			super.refresh();
		}

		@Override
		protected View getItemView(int position, View convertView,
				ViewGroup parent) {
			return convertView;
		}
	}
}
