/*
 * Edits one text field of a Restaurant passed in the launching Intent; the "type" extra chooses
 * which field. The editor is pre-filled with the current value, and Save is enabled only while the
 * text is non-empty and differs from that value. On Save, the text is written into the Restaurant
 * and the whole object is sent as JSON in an update request. On success, the updated Restaurant is
 * returned to the caller and the screen closes. The soft keyboard is toggled by a handler message
 * 500 ms after onPrepareData.
 */
package com.obverix.rantplus.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zaltavo.base.ADBaseActivity;
import com.zaltavo.utils.ADDebugger;
import com.google.gson.Gson;
import com.obverix.rantplus.R;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.Restaurant;

import java.util.Map;

/** 
 * <pre>
 * class: DetailEditActivity
 * summary: 详细资料录入(公司名、法人名、联系人等)
 * detail: 详细资料录入(公司名、法人名、联系人等)
 * </pre>
 */
public class DetailEditActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Handler message code for the delayed keyboard toggle.
	 */
	private static final int MSG_SHOW_DELAY = 100001;

	private EditText mEditContent;
	
	/**
	 * Values the caller passes in the "type" extra to choose the field being edited.
	 */
	public final static int TYPE_NAME = 1;
	public final static int TYPE_FAREN = 2;
	public final static int TYPE_CONTACT = 3;
	public final static int TYPE_CONTACT_TEL = 4;
	
	
	/**
	 * Static, so it is shared by every instance; it is set in onCreate and read in onClick. When
	 * the extra is missing it defaults to TYPE_NAME.
	 */
	public static int EDIT_TYPE = -1;
	
	/**
	 * The field's value at entry; Save stays disabled while the text equals it.
	 */
	private String mOrgContent;
	
	private ADBaseActivity.MyAsyncTask updateProfileTask;
	
	private ImageButton mBtnDelete;
	
	private Restaurant mRestaurant;
	
	@Override
	protected void onHandleMessage(Message msg)
	{
		switch (msg.what)
		{
		case MSG_SHOW_DELAY:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard's current state, so it opens only if it is hidden
			// at that moment.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		}
		super.onHandleMessage(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// UI
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText("保存");
		mBtnRight.setEnabled(false);
		mBtnRight.setOnClickListener(this);
		
		// The caller must supply "restaurant"; the switch below dereferences it without a null
		// check.
		mRestaurant = getIntent().getParcelableExtra("restaurant");
		
		EDIT_TYPE = getIntent().getIntExtra("type", TYPE_NAME);
		String title = getIntent().getStringExtra("title");
		mTxtTitleContent.setText(title == null ? "" : title);
		
		mEditContent = (EditText)findViewById(R.id.edit_content);
		
		switch (EDIT_TYPE)
		{
		case TYPE_NAME:
			// A null field is treated as "" so that setText and setSelection(length) still place
			// the caret at the end.
			final String companyName = mRestaurant.getCompanyName() == null ? "" : mRestaurant.getCompanyName();
			mOrgContent = companyName;
			mEditContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
			mEditContent.setText(companyName);
			mEditContent.setSelection(companyName.length());
			break;
		case TYPE_FAREN:
			final String legalName = mRestaurant.getLegalName() == null ? "" : mRestaurant.getLegalName();
			mOrgContent = legalName;
			mEditContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
			mEditContent.setText(legalName);
			mEditContent.setSelection(legalName.length());
			break;
		case TYPE_CONTACT:
			final String contact = mRestaurant.getContact() == null ? "" : mRestaurant.getContact();
			mOrgContent = contact;
			mEditContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
			mEditContent.setText(contact);
			mEditContent.setSelection(contact.length());
			break;
		case TYPE_CONTACT_TEL:
			final String contactPhone = mRestaurant.getContactPhone() == null ? "" : mRestaurant.getContactPhone();
			mOrgContent = contactPhone;
			// The phone field alone uses phone input; the other three share plain text input.
			mEditContent.setInputType(InputType.TYPE_CLASS_PHONE);
			mEditContent.setText(contactPhone);
			mEditContent.setSelection(contactPhone.length());
			break;
		}
		
		mEditContent.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				final String content = s.toString();
				// For example, with an original value of "Acme": "Acme" disables Save, "" disables
				// it, and "Acme2" enables it.
				if (!content.equals("") && !content.equals(mOrgContent))
				{
					mBtnRight.setEnabled(true);
				}
				else
				{
					mBtnRight.setEnabled(false);
				}
			}
		});
		
		mBtnDelete = (ImageButton) findViewById(R.id.btn_edit_clear);
		mBtnDelete.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				mEditContent.setText("");
			}
		});
		
	}
	
	@Override
	public void onPrepareData()
	{
		// The 500 ms delay gives the screen time to show before the keyboard is toggled.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SHOW_DELAY),500);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		cancelTask(updateProfileTask);
	}

	@Override
	public void onClick(View v)
	{
		// The text is read once, before the switch, and the same value is used for whichever field
		// is being edited.
		final String content = mEditContent.getText().toString();
		switch (v.getId())
		{
		case R.id.btn_title_right:
			// 编辑完成后提交
			switch (EDIT_TYPE)
			{
			// Only the edited field changes; the rest of the Restaurant keeps the values it
			// arrived with.
			case TYPE_NAME:
				mRestaurant.setCompanyName(content);
				break;
			case TYPE_FAREN:
				mRestaurant.setLegalName(content);
				break;
			case TYPE_CONTACT:
				mRestaurant.setContact(content);
				break;
			case TYPE_CONTACT_TEL:
				mRestaurant.setContactPhone(content);
				break;
			}
			updateProfile();
			break;
		}
	}
	
	private void updateProfile()
	{
		// The token and the restaurant's oid go in the query string, and the full Restaurant goes
		// in the JSON body.
		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/Restaurant/Put?");
		url += "UserToken=" + Config.USER_TOKEN + "&oid=" + mRestaurant.getOId();
		final String postContent = new Gson().toJson(mRestaurant);
		ADDebugger.LogDeb(postContent);
		updateProfileTask = new ADBaseActivity.MyAsyncTask(3, postContent, 1)
		{
			@Override
			protected void onSuccess(Map<?, ?> map)
			{
				ADToastS("修改资料成功!");
				// The launching intent is reused to carry the updated Restaurant back, with
				// REQUEST_EDIT_COMPLETED as the result code.
				Intent intent = getIntent();
				intent.putExtra("restaurant", mRestaurant);
				setResult(EditInfoActivity.REQUEST_EDIT_COMPLETED, intent);
				finish();
			}
			
			@Override
			protected void onFailure(Map<?, ?> map)
			{
				super.onFailure(map);
			}
			
			@Override
			protected void onTimeoutError()
			{
				// On timeout the screen stays open, but mRestaurant already holds the new value in
				// memory.
				ADToastL(getADString(R.string.msg_network_timeout));
			}
		};
		updateProfileTask.execute(url);
	}
	
}
