/*
 * Lets the user file a complaint by ticking predefined reasons and typing free text, then sends it
 * to the restaurant API. When data is prepared, the screen fetches a Complain object, copies its
 * reason list into the list shared with the adapter, and shows each reason as a checkbox. Each tap
 * toggles the checked flag stored on the ComplainDetail itself. The confirm button requires some
 * reason and asks for confirmation; uploadData then writes the text and the same reason list back
 * into mComplain and serializes it with Gson. The title's right button opens the complaint history
 * page in WebDetailActivity.
 */
package com.obverix.rantplus.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.zaltavo.base.ADBaseActivity;
import com.zaltavo.utils.ADDebugger;
import com.zaltavo.widgets.ADCustomDialog;
import com.google.gson.Gson;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.base.BaseCommonAdapter;
import com.obverix.rantplus.commonutils.AlertUtil;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.Complain;
import com.obverix.rantplus.models.ComplainDetail;
import com.obverix.web.WebDetailActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplainActivity extends BaseActivity {

	private ListView mComplainListView;
	/**
	 * The same list instance is handed to the adapter; loads clear and refill it in place rather
	 * than replacing it, so the adapter keeps seeing the current items.
	 */
	private ArrayList<ComplainDetail> mComplainSource;
	private ComplainAdapter mComplainAdapter;
	/**
	 * Replaced by each successful load and reused by uploadData as the object to serialize, so an
	 * upload sends the latest loaded fields plus the user's edits.
	 */
	private Complain mComplain;
	
	private Button mBtnConfirm;
	
	private EditText mTxtComplainContent;
	
	private ADBaseActivity.MyAsyncTask mLoadingTask;
	private ADBaseActivity.MyAsyncTask mUploadTask;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBtnLeft.setVisibility(View.VISIBLE);
		mTxtTitleContent.setText(getADString(R.string.complaint));
		
		mBtnRight.setText("投诉记录");
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setOnClickListener(mOnClickListener);
		
		mComplainListView = (ListView) findViewById(R.id.list_main);
		mComplain = new Complain();
		mComplainSource = new ArrayList<ComplainDetail>();
		mComplainAdapter = new ComplainAdapter();
		mComplainAdapter.setDataSource(mComplainSource);
		mComplainListView.setAdapter(mComplainAdapter);
		mComplainListView.setOnItemClickListener(onItemClickListener);
		
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		mBtnConfirm.setOnClickListener(onClickListener);
		
		mTxtComplainContent = (EditText) findViewById(R.id.txt_complaincontent);
		
		SpannableString mHintString = new SpannableString("请输入");
		mHintString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, mHintString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE); 
		mHintString.setSpan(new AbsoluteSizeSpan(15, true), 0, mHintString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		mTxtComplainContent.setHint(mHintString);
	}

	@Override
	protected void onPrepareData() {
		super.onPrepareData();
		getLoadingData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		cancelTask(mLoadingTask);
		cancelTask(mUploadTask);
	}
	
	@Override
	protected void onRefresh() {
		super.onRefresh();
		checkFreeModeDialog(findViewById(R.id.root_view));
	}

	/**
	 * 获取投诉列表
	 */
	private void getLoadingData() {
		// An earlier load is cancelled first so it is not left running alongside this one.
		cancelTask(mLoadingTask);
		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/Restaurant/GetComplaint");
		String queryString = "UserToken="+Config.USER_TOKEN;
		
		mLoadingTask = new ADBaseActivity.MyAsyncTask(1, queryString, 1){
			@Override
			protected void onSuccess(Map<?, ?> map) {
				try {
					// The response map's data entry is parsed as JSON and mapped onto Complain; a
					// parse failure leaves the old list untouched and shows a JSON error toast.
					JSONObject jObj = new JSONObject(map.get("data").toString());
					Gson gson = new Gson();
					mComplain = gson.fromJson(jObj.toString(), Complain.class);
					mComplainSource.clear();
					mComplainSource.addAll(mComplain.getReasonDetail());
					mComplainAdapter.refresh();
					// Runs the screen's refresh hook, which checks the free-mode dialog against
					// the root view.
					ComplainActivity.this.onRefresh();
				} catch (JSONException e) {
					e.printStackTrace();
					AlertUtil.TostJsonErr(ComplainActivity.this);
				}
			}
			
			@Override
			protected void onFailure(Map<?, ?> map) {
				super.onFailure(map);
			}
			
			@Override
			protected void onTimeoutError() {
				AlertUtil.TostTimeOut(ComplainActivity.this);
			}
		};
		mLoadingTask.execute(url );
	}
	
	/**
	 * 提交投诉
	 */
	private void uploadData() {
		cancelTask(mUploadTask);
		// The typed text and the current list, including each item's checked flag, are copied into
		// mComplain before serializing.
		mComplain.setOtherReason(mTxtComplainContent.getText().toString());
		mComplain.setReasonDetail(mComplainSource);
		Gson gson = new Gson();
		String postContent = gson.toJson(mComplain);
		// The token is appended as a query parameter after the trailing question mark, while the
		// Gson JSON goes to the task as its content.
		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/Restaurant/PutComplaint?");
		url += "UserToken="+Config.USER_TOKEN;
		ADDebugger.LogDeb("content--"+postContent);
		mUploadTask = new ADBaseActivity.MyAsyncTask(3, postContent, 1){
			@Override
			protected void onSuccess(Map<?, ?> map) {
				// The success dialog's only action closes the screen.
				createCustomDialog(getADString(R.string.msg_complaint_success),"确定并返回",new ADCustomDialog.onPositiveAction() {
					@Override
					public void onADDlgPositiveClick() {
						finish();
					}
				}, "", null);
			}
			
			@Override
			protected void onFailure(Map<?, ?> map) {
				super.onFailure(map);
			}
			
			@Override
			protected void onTimeoutError() {
				AlertUtil.TostTimeOut(ComplainActivity.this);
			}
		};
		mUploadTask.execute(url);
	}

	/**
	 * 投诉适配器
	 */
	class ComplainAdapter extends BaseCommonAdapter{

		@Override
		protected void refresh() {
			super.refresh();
		}
		
		@Override
		protected View getItemView(int position, View convertView,ViewGroup parent) {
			
			ViewHolder viewHolder = null;
			
			if(convertView == null){
				viewHolder = new ViewHolder();
				
				convertView = mLayoutInflater.inflate(
						R.layout.list_complain_child, null);
				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.complain_check);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
				
			}
			
			// Views are recycled, so the check state is read from the data item each time rather
			// than kept in the view; Boolean.valueOf turns any string other than a
			// case-insensitive "true" into false.
			ComplainDetail data = (ComplainDetail) getItem(position);
			viewHolder.checkBox.setChecked(Boolean.valueOf(data.getIsChecked()));
			viewHolder.checkBox.setText(data.getReason());
			
			// The item tag lets the row click handler reach the model object behind this checkbox.
			viewHolder.checkBox.setTag(data);
			return convertView;
		}
		
		class ViewHolder{
			CheckBox checkBox;
		}
		
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Boolean anyChecked = false;
			for (ComplainDetail item : mComplainSource) {
				if(item.getIsChecked().equals("true"))
				{
					anyChecked = true;
					break;
				}
			}
			// Submission needs at least one ticked reason or non-blank text: text "  " with
			// nothing ticked trims to empty and only shows the warning.
			if("".equals(mTxtComplainContent.getText().toString().trim())&&!anyChecked)
			{
				createCustomDialog("亲，没有投诉原因的话是不能提交的哦！");
			}
			else{
				createCustomDialog("亲，确定要提交您的投诉吗？", getString(R.string.msg_ok), new ADCustomDialog.onPositiveAction() {
					
					@Override
					public void onADDlgPositiveClick() {
						// The upload runs only if checkNoData returns false for mComplain.
						if(!checkNoData(mComplain)){
							uploadData();
						}
					}
				}, getString(R.string.action_cancel),null);
			}
		}
	};
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.complain_check);
			ComplainDetail tag = (ComplainDetail) mCheckBox.getTag();
			// Toggles the view and the model together; the model flag is what the adapter and the
			// submit check read later.
			if(mCheckBox.isChecked()){
				mCheckBox.setChecked(false);
				tag.setIsChecked("false");
			}else {
				mCheckBox.setChecked(true);
				tag.setIsChecked("true");
			}
		}
	};
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_title_right:
				// Opens the complaint history page, passing the page URL, user token and title as
				// extras.
				Intent mIntent = new Intent(ComplainActivity.this,WebDetailActivity.class);
				mIntent.putExtra("url",Config.PAGE_ADDRESS+"/Shop/complaintlist.html");
				mIntent.putExtra("UserToken", Config.USER_TOKEN);
				mIntent.putExtra("title", "投诉记录");
				startActivity(mIntent);
				break;

			default:
				break;
			}
			
		}
	}; 
	
}
