/*
 * Screen that loads the order lines, the restaurant's stock and its next delivery plan, lets the
 * user set an added quantity per product and a delivery date, then uploads the order as JSON.
 * onCreate wires the views and starts three independent fetches whose results may arrive in any
 * order; each fills its own field (mRequestSource, mStockSource, mPlanSource) and rebuilds only
 * its own panel. Quantity steppers write straight back into the RequestDetail objects held in
 * mRequestSource, so the upload sends the values the rows show. The date in mTxtDateFrom comes
 * from the three day buttons or the inherited date picker and is read at upload time.
 */
package com.obverix.rantplus.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltavo.base.ADBaseActivity;
import com.zaltavo.utils.ADDebugger;
import com.zaltavo.utils.ADUtils;
import com.zaltavo.widgets.ADCustomDialog;
import com.zaltavo.widgets.ADStepper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.commonutils.AlertUtil;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.CustomerDailyGoods;
import com.obverix.rantplus.models.Request;
import com.obverix.rantplus.models.RequestDetail;
import com.obverix.rantplus.models.Stock;
import com.obverix.rantplus.models.TransportPlanDetail;
import com.obverix.rantplus.utils.GsonHelper;
import com.obverix.rantplus.widgets.PopupNumpadSimple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.json.JSONObject;

public class RequestActivity extends BaseActivity {

    private PopupNumpadSimple mEditPad;
    
    private RadioButton mBtnToday;
    private RadioButton mBtnTomorrow;
    private RadioButton mBtnDatAfterTmr;
    
    private LinearLayout mPanelItemList;
    private LinearLayout mStockList;
    
    private LinearLayout mPlanList;
    private TextView mTxtPlan;
    
    /**
     * Filled by getLoadingData; it stays null until that load succeeds, and setupViews and
     * uploadData both work on this same object.
     */
    private Request mRequestSource;
    private ArrayList<Stock> mStockSource = new ArrayList<Stock>();
    private TransportPlanDetail mPlanSource;
    
    private Button mBtnConfirm;
    private Button mBtnMakeCall;
    
    private int mScreenHeight;
    /**
     * Holds the date last picked by a day button or reset by onDateSwitchChanger; uploadData reads
     * the text view, not this field.
     */
    public String mDeliverdate = "";

    
    /**
     * One handle per request kind, so starting a new request of a kind first cancels the earlier
     * one, and onStop can cancel all four.
     */
    private ADBaseActivity.MyAsyncTask mPlanTask;
    private ADBaseActivity.MyAsyncTask mStockTask;
    private ADBaseActivity.MyAsyncTask mLoadingTask;
    private ADBaseActivity.MyAsyncTask mUploadTask;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_confirm:
				createCustomDialog("亲，是否确定加单", "确定", new ADCustomDialog.onPositiveAction() {
					
					@Override
					public void onADDlgPositiveClick() {
						uploadData();
					}
				}, "取消", null);
				break;
			case R.id.btn_title_right:
				startActivity(new Intent(RequestActivity.this, RequestTrackingActivity.class));
				break;
			// A null or empty driver phone shows an error dialog and breaks out before the call
			// dialog is built, so ACTION_CALL only gets a number that has at least one character.
			case R.id.btn_callserver:
				if(Config.RESTAURANT.getDriverPhone() ==null ||Config.RESTAURANT.getDriverPhone().equals("")){
					createCustomDialog("很抱歉,未能为您联系上送货人员");
					break;
				} 
				createCustomDialog("您确定需要联系送货人员吗?", getString(R.string.msg_ok), new ADCustomDialog.onPositiveAction() {
					
					@Override
					public void onADDlgPositiveClick() {
					
						String number = Config.RESTAURANT.getDriverPhone();
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + number));
						startActivity(intent);
						
					}
				}, getString(R.string.action_cancel), null);
				break;
			default:
				break;
			}
		}
	};
	
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only a button turning on changes mDeliverdate; a button turning off leaves it as it
			// is, and either way the text view is rewritten with the current value.
			String date = ADUtils.getCurrentDate();
			if(isChecked){
				switch (buttonView.getId()) {
				case R.id.rbtn_dayaftertom:
					mDeliverdate = ADUtils.getDateByDay(2);
					break;
				case R.id.rbtn_today:
					mDeliverdate = date;
					break;
				case R.id.rbtn_tomorrow:
					mDeliverdate = ADUtils.getDateByDay(1);
					break;
				default:
					break;
				}
			
			}
			mTxtDateFrom.setText(mDeliverdate);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBtnLeft.setVisibility(View.VISIBLE);
		mTxtTitleContent.setText("日常加单");
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText("下单跟踪");
		mBtnRight.setOnClickListener(mOnClickListener);
		
		mBtnToday = (RadioButton)findViewById(R.id.rbtn_today);
		mBtnToday.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		mBtnTomorrow = (RadioButton)findViewById(R.id.rbtn_tomorrow);
		mBtnTomorrow.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		mBtnDatAfterTmr = (RadioButton)findViewById(R.id.rbtn_dayaftertom);
		mBtnDatAfterTmr.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		// mTxtDateFrom must be assigned before setChecked below, because checking the button fires
		// the listener, which writes to this view.
		mTxtDateFrom = (TextView)findViewById(R.id.txt_from_date);
		mTxtDateFrom.setOnClickListener(mDateTimeClickListener);
		
		mPanelItemList = (LinearLayout)findViewById(R.id.panel_itemlist);
		mStockList = (LinearLayout)findViewById(R.id.panel_stocklist);
		mPlanList = (LinearLayout)findViewById(R.id.panel_plan_list);
		mBtnConfirm = (Button)findViewById(R.id.btn_confirm);
		mBtnConfirm.setOnClickListener(mOnClickListener);
		
		mBtnMakeCall = (Button)findViewById(R.id.btn_callserver);
		mBtnMakeCall.setOnClickListener(mOnClickListener);
		
		mTxtPlan = (TextView)findViewById(R.id.txt_plan_data);
		
		// Checking tomorrow here sets the default delivery date to today plus one day through the
		// listener.
		mBtnTomorrow.setChecked(true);
		
		// Read once; the numpad placement in setupViews measures free space against this height.
		mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		mEditPad = new PopupNumpadSimple(this);
		mEditPad.setOutsideTouchable(true);
		mEditPad.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_numpad_background));
        mEditPad.setWidth(getADDimen(R.dimen.numpad_width));
        mEditPad.setHeight(getADDimen(R.dimen.numpad_height));
        
        // The three requests run side by side; none waits for another.
        getLoadingData();
        getStock();
        getNextPlan();
	}
	
	private void setupViews(){
		
		// Rows are rebuilt from scratch each time, one stepper row per RequestDetail.
		mPanelItemList.removeAllViews();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getADDimen(R.dimen.activity_app_size4x));
		for (final RequestDetail it: mRequestSource.getProductDetail()){
			RelativeLayout itemchildview = (RelativeLayout)mLayoutInflater.inflate(R.layout.linear_items_child2, null);
			TextView txtitemtype = (TextView)itemchildview.findViewById(R.id.txt_itemtype);
			final 	ADStepper stpquantity = (ADStepper)itemchildview.findViewById(R.id.stepper_itemquantity);
			stpquantity.setEditable(false);
			// The stepper's tag is the RequestDetail of its row, so each change is stored as a
			// string AddQty on the object that uploadData later serialises.
			stpquantity.setValueChangeListener(new ADStepper.onStatusChangeListener() {
				
				@Override
				public void onValueChange(Object tag,int value) {
					RequestDetail item = (RequestDetail)tag;
					
					item.setAddQty(String.valueOf(value));
                    
				}
			});
			stpquantity.getLabel().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					int x = location[0];
					int y = location[1];
					int stpperheight = stpquantity.getHeight();
					// Space left below the stepper. For example, with a screen of 1920, a stepper
					// 100 high at y 600 and a pad 500 high, the space is 1220, which exceeds 500,
					// so y becomes 600 + 500 + 100 = 1200.
					int widgety =   mScreenHeight -stpperheight - y;
					
					if(widgety > mEditPad.getHeight()){
						y = mEditPad.getHeight() + y + stpperheight;
					} 
					mEditPad.show(stpquantity, v, x, y, new PopupNumpadSimple.onValueInputListener() {
						
						@Override
						public void onValueInput(StringBuffer buffer) {
							// An empty buffer counts as zero; any other content is parsed as an
							// integer.
							if(buffer.length() > 0){
								stpquantity.setValue(Integer.parseInt(buffer.toString()));
							} else {
								stpquantity.setValue(0);
							}
						}
					});
				}
			});
			// The tag is set before the value, since the value listener casts the tag to find the
			// item it updates.
			stpquantity.setTag(it);
			// AddQty must be an integer string; otherwise parseInt throws, the catch in
			// getLoadingData's onSuccess shows the JSON error toast, and the rows from this point
			// on are not added.
			stpquantity.setValue(Integer.parseInt(it.getAddQty()));
			
			txtitemtype.setText("产品："+it.getProductName());
			
			
			mPanelItemList.addView(itemchildview, params);
		}
	}

	//设置库存数据
	private void setupStock() {
		mStockList.removeAllViews();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = 5;
		params.rightMargin = 5;
		for(Stock item : mStockSource){
			LinearLayout ll = (LinearLayout) mLayoutInflater.inflate(R.layout.list_confirm_child_item1, null);
			TextView itemname = (TextView) ll.findViewById(R.id.txt_confirm_itemname);
			TextView itemnum = (TextView) ll.findViewById(R.id.txt_confirm_itemnum);
			itemname.setText(item.getProductName());
			// The unit name from the base class is appended after the product name.
			itemname.append(getUnitName(item.getProductUnit()));
			itemnum.setText(item.getStockQty());
			mStockList.addView(ll, params);
			
		}
		// Refresh runs only after the stock panel is rebuilt, not after the other two loads.
		onRefresh();
	}
	
	//设置计划数据
	private void setupPlan(){
		mPlanList.removeAllViews();
		// The plan's need date is shown in parentheses after passing through spliteDate.
		mTxtPlan.setText("("+spliteDate(mPlanSource.getNeedDate())+")");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getADDimen(R.dimen.activity_app_size3x));
		params.leftMargin = 5;
		params.rightMargin = 5;
		// One fixed-height row per planned product, with its planned quantity.
		for (CustomerDailyGoods detail:mPlanSource.getProDetail()) {
			RelativeLayout ll = (RelativeLayout) mLayoutInflater.inflate(R.layout.linear_request_plan_item_child, null);
			TextView itemname = (TextView) ll.findViewById(R.id.item_name);
			TextView itemnum = (TextView) ll.findViewById(R.id.item_quantity);
			itemname.setText(detail.getProductName());
			itemname.append(getUnitName(detail.getProductUnit()));
			itemnum.setText(detail.getPlanQty());
			mPlanList.addView(ll, params);
		}
	}

	@Override
	public void onRefresh() {
		// Checked against the root view; it runs each time setupStock finishes.
		checkFreeModeDialog(findViewById(R.id.root_view));
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// The popup is dismissed when the screen pauses so it does not stay attached to a window
		// that is leaving the foreground.
		if(mEditPad != null && mEditPad.isShowing()){
			mEditPad.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// All four requests are cancelled here, so a reply arriving after the screen stops does
		// not rebuild its panels.
		cancelTask(mLoadingTask);
		cancelTask(mUploadTask);
		cancelTask(mStockTask);
		cancelTask(mPlanTask);
	}
	
	//获取数据
	private void getLoadingData(){
		cancelTask(mLoadingTask);
		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,"/api/Restaurant/GetAddBowl");
		// The token is the only parameter, so the server picks the order lines from it.
		String queryString = "UserToken="+Config.USER_TOKEN;
		mLoadingTask = new ADBaseActivity.MyAsyncTask(1,queryString,1) {
			
			@Override
			protected void onSuccess(Map<?, ?> map) {
				try {
					// The "data" entry is turned back into a string and reparsed before Gson maps
					// it to a Request.
					JSONObject jObj = new JSONObject(map.get("data").toString());
					mRequestSource = GsonHelper.getInstance().getGson().fromJson(jObj.toString(), new TypeToken<Request>(){}.getType());
					setupViews();
				} catch (Exception e) {
					e.printStackTrace();
					AlertUtil.TostJsonErr(RequestActivity.this);
				}
			}
			
			@Override
			protected void onFailure(Map<?, ?> map) {
				super.onFailure(map);
			}
			
			@Override
			protected void onTimeoutError() {
				AlertUtil.TostTimeOut(RequestActivity.this);
			}
		};
		mLoadingTask.execute(new String[]{url});
	}
	
	//获取库存数据
	public void getStock(){
		cancelTask(mStockTask);
		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,"/api/Restaurant/GetRestaurantStockQuery");
		String queryString = "UserToken="+Config.USER_TOKEN;
		mStockTask = new ADBaseActivity.MyAsyncTask(1,queryString,1) {
			@SuppressWarnings("unchecked")
			@Override
			protected void onSuccess(Map<?, ?> map) {
				try {
					// The list is cleared before parsing. A parse error leaves the stock list empty
					// and shows the JSON error toast.
					mStockSource.clear();
					mStockSource.addAll((Collection<? extends Stock>)GsonHelper.getInstance().getGson().fromJson(map.get("data").toString(), new TypeToken<ArrayList<Stock>>(){}.getType()));
					setupStock();
				} catch (Exception e) {
					AlertUtil.TostJsonErr(RequestActivity.this);
				}
			}
			
			@Override
			protected void onFailure(Map<?, ?> map) {
				super.onFailure(map);
			}
			
			@Override
			protected void onTimeoutError() {
				AlertUtil.TostTimeOut(RequestActivity.this);
			}
		};
		mStockTask.execute(new String[]{url});
	}
	
	//获取配送计划
	public void getNextPlan(){
		cancelTask(mPlanTask);
		String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,"/Api/Driver/GetCustomerDailyQuery");
		// Unlike the other two loads, this query also passes the restaurant's OId as CustomerOid.
		String queryString ="UserToken="+Config.USER_TOKEN+"&CustomerOid="+Config.RESTAURANT.getOId();
		mPlanTask = new ADBaseActivity.MyAsyncTask(1,queryString,1) {
			
			@SuppressWarnings("unchecked")
			@Override
			protected void onSuccess(Map<?, ?> map) {
				// When several plans have DeliveryType "0", the last one in the list is kept. When
				// none match, mPlanSource keeps its earlier value, and with none yet there is no
				// plan to show.
				ArrayList<TransportPlanDetail> list = new ArrayList<TransportPlanDetail>();
				// This parse uses a fresh Gson rather than GsonHelper and sits outside any try
				// block.
				list.addAll((Collection<? extends TransportPlanDetail>)new Gson().fromJson(map.get("data").toString(), new TypeToken<ArrayList<TransportPlanDetail>>(){}.getType()));
				for (TransportPlanDetail item : list) {
					if(item.getDeliveryType().equals("0")){
						mPlanSource = item;
					}
				}
				if (mPlanSource != null)
					setupPlan();
			}
			
			@Override
			protected void onFailure(Map<?, ?> map) {
				super.onFailure(map);
			}
			
			@Override
			protected void onTimeoutError() {
				super.onTimeoutError();
			}
		};
		mPlanTask.execute(new String[]{url});
	}
	
	
	//上传数据
	private void uploadData(){
		cancelTask(mUploadTask);
		// Nothing is sent, and no message is shown, when checkNoData reports mRequestSource as
		// empty.
		if (!checkNoData(mRequestSource)) {
			// isDataEffective is checked against the AddQty field of each line; when it fails, the
			// user is asked in a dialog to fill in quantities.
			if (isDataEffective(mRequestSource.getProductDetail(),"AddQty")) {
				// The delivery date is taken from the text view at send time, so a date picked
				// after loading is the one uploaded.
				mRequestSource.setDeliveryDate(mTxtDateFrom.getText().toString());
				String uploadContent = GsonHelper.getInstance().getGson().toJson(mRequestSource);
				ADDebugger.LogDeb("cotent---"+uploadContent);
				String url = ReqUtil.makeRequestUrl(Config.IP_ADDRESS,"/api/Restaurant/PutAddBowl?");
				// The JSON body is the task's payload, so the token goes on the URL after the
				// trailing "?".
				url += "UserToken="+Config.USER_TOKEN;
				mUploadTask = new ADBaseActivity.MyAsyncTask(3,uploadContent,1) {
					
					@Override
					protected void onSuccess(Map<?, ?> arg0) {
						// Either button closes this screen; the positive one first opens the
						// tracking screen.
						createCustomDialog(getADString(R.string.msg_operat_success), "查看结果", new ADCustomDialog.onPositiveAction() {
							
							@Override
							public void onADDlgPositiveClick() {
								startActivity(new Intent(RequestActivity.this, RequestTrackingActivity.class));
								finish();
							}
						}, "返回主界面", new ADCustomDialog.onNegativeAction() {
							
							@Override
							public void onADDlgNegativeClick() {
								finish();
							}
						});
					}
					
					@Override
					protected void onFailure(Map<?, ?> map) {
						super.onFailure(map);
					}
					
					@Override
					protected void onTimeoutError() {
						AlertUtil.TostTimeOut(RequestActivity.this);
					}
				};
				mUploadTask.execute(new String[]{url});
			
			} else {
				createCustomDialog("您尚未填写要碗数量!");
			}
		} 
	}
	
	
	@Override
	public void onDateSwitchChanger(String starttime, String endtime) {
		// All three times come from the same conversion, so the comparisons are made on one scale.
		long choose = ADUtils.convertDateToStamp(starttime);
		long now = ADUtils.convertDateToStamp(ADUtils.getCurrentDate());
		String aftertime = ADUtils.getDateByDay(30);
		long longaftertime = ADUtils.convertDateToStamp(aftertime);
		
		// Today and the day thirty days ahead both pass; only dates before today or after that day
		// are rejected.
		if(choose < now){
			createDialog(getADString(R.string.msg_date_switch_error), this);
			mDeliverdate = ADUtils.getCurrentDate();
			mTxtDateFrom.setText(mDeliverdate);
			// The current date text is split on "-" into year, month and day.
			String[] array = ADUtils.getCurrentDate().split("-");
			mYear = Integer.parseInt(array[0]);
			// The month is stored one lower than its text, so "03" becomes 2, a zero-based month.
			mMonth = Integer.parseInt(array[1])-1;
			mDay = Integer.parseInt(array[2]);
		} else if(choose > longaftertime){
			createDialog(getADString(R.string.msg_date_switch_error2), this);
			mDeliverdate = ADUtils.getCurrentDate();
			mTxtDateFrom.setText(mDeliverdate);
			String[] array = ADUtils.getCurrentDate().split("-");
			mYear = Integer.parseInt(array[0]);
			mMonth = Integer.parseInt(array[1])-1;
			mDay = Integer.parseInt(array[2]);
		}
	}
}
