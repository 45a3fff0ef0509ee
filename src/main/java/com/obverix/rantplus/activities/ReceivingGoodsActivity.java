/*
 * Displays and edits the receiving contact: receiver name, phone and address. getInformation fills
 * three EditTexts from the server, then shows the right title button labelled "编辑". Pressing it
 * enables the fields and relabels the button "完成"; a second press sends the values through
 * postInformation, which returns to read-only mode on success. The button's label text is the only
 * record of which mode the screen is in.
 */
package com.obverix.rantplus.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.obverix.rantplus.R;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.DeliveryInformationMode;

import java.util.Map;

public class ReceivingGoodsActivity extends BaseActivity{
	private EditText deliveryMan;
	private EditText deliveryTel;
	private EditText deliveryAddress;
	
	private MyAsyncTask postDeliveryInformation;
	private MyAsyncTask getDeliveryInformation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mBtnLeft.setVisibility(View.VISIBLE);
		this.mTxtTitleContent.setText("收货信息");
		
		initView();
		initEvent();
		getInformation();
	}

	private void initView() {
		deliveryMan = (EditText) findViewById(R.id.delivery_man);
		deliveryTel = (EditText) findViewById(R.id.delivery_tel);
		deliveryAddress = (EditText) findViewById(R.id.delivery_address);
		// The fields start read-only and become editable only after the edit button is pressed.
		setEditTextEnabled(false);
	}
	
	private void setEditTextEnabled(boolean b) {
		deliveryMan.setEnabled(b);
		deliveryTel.setEnabled(b);
		deliveryAddress.setEnabled(b);
	}

	private void initEvent() {
		this.mBtnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The mode is read from the label text, so these strings must match the ones set
				// in both onSuccess handlers.
				if(mBtnRight.getText().toString().equals("编辑")){
					mBtnRight.setText("完成");
					setEditTextEnabled(true);
				}else{
					//提交修改信息
					postInformation();
				}
			}
		});
	}

	private void postInformation() {
		cancelTask(postDeliveryInformation);
		String man = deliveryMan.getText().toString().trim();
		String tel = deliveryTel.getText().toString().trim();
		String address = deliveryAddress.getText().toString().trim();
		// Values are trimmed first, so whitespace-only input counts as empty and only brings up
		// the dialog, without sending a request.
		if(man.equals("") || tel.equals("") || address.equals("")){
			createDialog("请将信息填写完整", ReceivingGoodsActivity.this);
		}else{
			Gson gson = new Gson();
			DeliveryInformationMode mode = new DeliveryInformationMode();
			mode.setReceiver(man);
			mode.setReceiverPhone(tel);
			mode.setAddress(address);
			
			// The request body is the model serialised as JSON; the user token goes in the URL
			// instead.
			String questString = gson.toJson(mode);
			postDeliveryInformation = new MyAsyncTask(3, questString, 2) {
				
				@Override
				protected void onSuccess(Map<?, ?> map) {
					mBtnRight.setText("编辑");
					setEditTextEnabled(false);
					createDialog("提交成功", ReceivingGoodsActivity.this);
				}
			};
			postDeliveryInformation.execute(Config.IP_ADDRESS+"/api/Restaurant/PutReceiptInfro?UserToken="+Config.USER_TOKEN);
		}
		
	}
	
	private void getInformation() {
		cancelTask(getDeliveryInformation);
		String questString = "UserToken="+Config.USER_TOKEN;
		getDeliveryInformation = new MyAsyncTask(1, questString, 2) {
			
			@Override
			protected void onSuccess(Map<?, ?> map) {
				// Expects "data" to hold a JSON string, which is cast directly and then parsed
				// into the model.
				String data = (String) map.get("data");
				Gson gson =new Gson();
				DeliveryInformationMode informationMode = gson.fromJson(data, DeliveryInformationMode.class);
				deliveryMan.setText(informationMode.getReceiver());
				deliveryTel.setText(informationMode.getReceiverPhone());
				deliveryAddress.setText(informationMode.getAddress());
				// The edit button is revealed only here, once the fields have been filled.
				mBtnRight.setVisibility(View.VISIBLE);
				mBtnRight.setText("编辑");
			}
		};
		getDeliveryInformation.execute(Config.IP_ADDRESS+"/api/Restaurant/GetReceiptInfro");
	}	
}
