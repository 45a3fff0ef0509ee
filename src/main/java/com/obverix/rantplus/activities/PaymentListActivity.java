/*
 * Lists payment settlements grouped by their number in an expandable list, filtered by payment
 * kind through four radio buttons. Checking a button sets mSettlementType and moves the indicator,
 * then getDataSource cancels any running request and sends a new one with the user token and
 * payKind. On success the "data" JSON becomes a Settlement list. getTotalInfo sums it, and
 * filterList splits it into two index-aligned lists that the adapter reads. Every group is then
 * expanded, and onRefresh shows the totals and redraws the list. The running request is cancelled
 * in onStop.
 */
package com.obverix.rantplus.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zaltavo.utils.ADUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obverix.rantplus.R;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.commonutils.AlertUtil;
import com.obverix.rantplus.commonutils.ReqUtil;
import com.obverix.rantplus.config.Config;
import com.obverix.rantplus.models.Settlement;
import com.obverix.rantplus.widgets.AniIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation") public class PaymentListActivity extends BaseActivity
    implements CompoundButton.OnCheckedChangeListener {

  /**
   * Caches the five text views of a child row so recycled rows skip findViewById.
   */
  class ViewHolder {
    TextView txtProduceName;
    TextView txtPaymentType;
    TextView txtSettleQty;
    TextView txtSendQty;
    TextView txtTotal;
  }

  /**
   * Caches the title and expand arrow of a group header row.
   */
  private class TitleViewHolder {
    TextView mTxtTitle;
    ImageView mImgIndicator;
  }

  /**
   * Group keys (settlement numbers); index i here belongs to the child list at index i of
   * mChildSource.
   */
  private ArrayList<String> mTransportSource = new ArrayList<String>();
  private ArrayList<ArrayList<Settlement>> mChildSource =
      new ArrayList<ArrayList<Settlement>>();

  private PaymentListAdapter mAdapter;
  private ExpandableListView mListView;
  private AniIndicator mIndicator;
  private RadioButton mRbtnAll, mRbtnUnpaid, mRbtnOnLine, mRbtnOffLine;
  private LinearLayout.LayoutParams LinearParams;
  /**
   * Fixed height applied to every group header in getGroupView.
   */
  private AbsListView.LayoutParams countParams;

  private TextView mTxtTotalQty, mTxtTotalMoney;

  /**
   * Totals as strings, written by getTotalInfo and shown by onRefresh.
   */
  private String mTotalQty, mTotalMoney;
  private String mSettlementType;

  /**
   * The reference is kept so a new request or onStop can cancel the one in flight.
   */
  private MyAsyncTask mGetDataTask;


  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mBtnLeft.setVisibility(View.VISIBLE);
    mTxtTitleContent.setText("支付清单");

    LinearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        getADDimen(R.dimen.activity_app_size36));
    LinearParams.gravity = Gravity.CENTER_VERTICAL;

    mRbtnAll = (RadioButton) findViewById(R.id.rbtn_all);
    mRbtnAll.setOnCheckedChangeListener(this);

    mRbtnUnpaid = (RadioButton) findViewById(R.id.rbtn_unpaid);
    mRbtnUnpaid.setOnCheckedChangeListener(this);

    mRbtnOnLine = (RadioButton) findViewById(R.id.rbtn_paid_online);
    mRbtnOnLine.setOnCheckedChangeListener(this);

    mRbtnOffLine = (RadioButton) findViewById(R.id.rbtn_paid_offline);
    mRbtnOffLine.setOnCheckedChangeListener(this);

    mIndicator = (AniIndicator) findViewById(R.id.indicator);
    // Four slots, matching the indices 0 to 3 passed to setStateChange in onCheckedChanged.
    mIndicator.setSpaceCount(4);
    mIndicator.setIndicatorColor(getResources().getColor(R.color.app_color_orange));

    mAdapter = new PaymentListAdapter();
    mListView = (ExpandableListView) findViewById(R.id.list_main);
    mListView.setAdapter(mAdapter);

    countParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        getResources().getDimensionPixelSize(R.dimen.activity_app_size36));

    mTxtTotalQty = (TextView) findViewById(R.id.txt_total_qty);
    mTxtTotalMoney = (TextView) findViewById(R.id.txt_total_money);
    // Checking this button fires onCheckedChanged, which sends the first request with "-1". It
    // comes last because the response touches the adapter, list and total views set up above.
    mRbtnAll.setChecked(true);
  }

  @Override protected void onStop() {
    super.onStop();
    // Cancelling here keeps a late response from updating the screen after it has stopped.
    cancelTask(mGetDataTask);
  }

  @Override public void onRefresh() {
    mAdapter.notifyDataSetChanged();
    mTxtTotalQty.setText(mTotalQty);
    mTxtTotalMoney.setText(ADUtils.getDecimalTwo(mTotalMoney));
  }

  public void getDataSource(String paymentType) {
    // Cancels the previous request so a slow response for an earlier tab cannot overwrite this
    // one.
    cancelTask(mGetDataTask);
    String url =
        ReqUtil.makeRequestUrl(Config.IP_ADDRESS, "/api/Restaurant/GetPaymentQuery");
    // payKind -1：全部 0：未支付 1：线上支付 2：线下支付
    String query_string = "UserToken="
        + Config.USER_TOKEN
        + "&payKind="
        + paymentType;
    mGetDataTask = new MyAsyncTask(1, query_string, 1) {
      @SuppressWarnings({ "unchecked", "serial" }) @Override protected void onSuccess(Map<?, ?> map) {
        ArrayList<Settlement> data = new Gson().fromJson(map.get("data").toString(),
            new TypeToken<ArrayList<Settlement>>() {
            }.getType());
        // An empty list still goes through the steps below, so the old groups and totals are
        // replaced by empty ones and zeros.
        if (data.isEmpty()) {
          ADToastS(getString(R.string.no_msg));
        }
        getTotalInfo(data);
        filterList(data);
        // Expanding every group keeps all settlement rows visible without a tap on each header.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
          mListView.expandGroup(i);
        }

        onRefresh();
      }

      @Override protected void onFailure(Map<?, ?> map) {
        super.onFailure(map);
      }

      @Override protected void onTimeoutError() {
        AlertUtil.TostTimeOut(PaymentListActivity.this);
      }
    };
    mGetDataTask.execute(url);
  }

  /**
   * Groups settlements by getNumber and keeps the arrival order inside each group. For the numbers
   * A, B, A the result is A mapped to the first and third items, and B to the second. The
   * empty-map branch and the missing-key branch both start a new list.
   */
  public HashMap<String, ArrayList<Settlement>> mergetData(ArrayList<Settlement> source) {
    HashMap<String, ArrayList<Settlement>> map = new HashMap<String, ArrayList<Settlement>>();
    for (Settlement data : source) {
      if (map.isEmpty()) {
        ArrayList<Settlement> arr = new ArrayList<Settlement>();
        arr.add(data);
        map.put(data.getNumber(), arr);
      } else {
        if (map.containsKey(data.getNumber())) {
          map.get(data.getNumber()).add(data);
        } else {
          ArrayList<Settlement> arr = new ArrayList<Settlement>();
          arr.add(data);
          map.put(data.getNumber(), arr);
        }
      }
    }
    return map;
  }

  public void filterList(ArrayList<Settlement> source) {
    // Both lists are cleared together so their indices stay aligned for the adapter.
    mTransportSource.clear();
    mChildSource.clear();
    HashMap<String, ArrayList<Settlement>> map = mergetData(source);
    // Group order follows HashMap iteration, not the order the server sent.
    for (Map.Entry<String, ArrayList<Settlement>> entry : map.entrySet()) {
      mTransportSource.add(entry.getKey());
      mChildSource.add(entry.getValue());
    }
  }

  public void getTotalInfo(ArrayList<Settlement> source) {
    int totalqty = 0;
    double totalmoney = 0.0;
    for (Settlement data : source) {
      // An empty string counts as zero. For quantities "3", "" and "2" the total is 5; for amounts
      // "1.5" and "2" the total is 3.5, stored as "3.5" and formatted to two decimals in
      // onRefresh.
      int qty = data.getSettleQty().equals("") ? 0 : Integer.parseInt(data.getSettleQty());
      totalqty += qty;
      totalmoney += (data.getSumAmount().equals("") ? 0.0 : Double.parseDouble(data.getSumAmount()));
    }
    mTotalQty = String.valueOf(totalqty);
    mTotalMoney = String.valueOf(totalmoney);
  }

  /**
   * Maps a payKind code to its label; any code other than the four listed gives "未定义".
   */
  public String getPaymentTypeStr(String type) {
    /*	全部:-1，
        未支付:0，
        线上支付:1，
        线下支付:2*/
    return type.equals("-1") ? "全部"
        : type.equals("0") ? "未支付"
            : type.equals("1") ? "线上支付" : type.equals("2") ? "线下支付" : "未定义";
  }

  @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Only the newly checked button acts; the previous button fires with false and is ignored, so
    // each switch sends one request.
    if (isChecked) {
      switch (buttonView.getId()) {
        case R.id.rbtn_all:
          mSettlementType = "-1";//全部
          mIndicator.setStateChange(0);
          break;
        case R.id.rbtn_unpaid:
          mSettlementType = "0";//未支付
          mIndicator.setStateChange(1);
          break;

        case R.id.rbtn_paid_online:
          mSettlementType = "1";//线上支付
          mIndicator.setStateChange(2);
          break;

        case R.id.rbtn_paid_offline:
          mSettlementType = "2";//线下支付
          mIndicator.setStateChange(3);
          break;
      }
      getDataSource(mSettlementType);
    }
  }

  /**
   * Reads mTransportSource for groups and mChildSource for children. Ids are plain positions, so
   * hasStableIds returns false.
   */
  private class PaymentListAdapter extends BaseExpandableListAdapter {

    @Override public int getGroupCount() {

      return mTransportSource.size();
    }

    @Override public int getChildrenCount(int groupPosition) {
      return mChildSource.get(groupPosition).size();
    }

    @Override public Object getGroup(int groupPosition) {
      return mTransportSource.get(groupPosition);
    }

    @Override public Object getChild(int groupPosition, int childPosition) {
      return mChildSource.get(groupPosition).get(childPosition);
    }

    @Override public long getGroupId(int groupPosition) {
      return groupPosition;
    }

    @Override public long getChildId(int groupPosition, int childPosition) {
      return childPosition;
    }

    @Override public boolean hasStableIds() {
      return false;
    }

    @Override public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
        ViewGroup parent) {

      TitleViewHolder parentHolder;
      if (convertView == null) {
        parentHolder = new TitleViewHolder();
        convertView = mLayoutInflater.inflate(R.layout.list_paymentrecord_group, null);
        parentHolder.mTxtTitle = (TextView) convertView.findViewById(R.id.txt_indicator_content);
        parentHolder.mImgIndicator = (ImageView) convertView.findViewById(R.id.indicator);
        convertView.setTag(parentHolder);
      } else {
        parentHolder = (TitleViewHolder) convertView.getTag();
      }
      String number = mTransportSource.get(groupPosition);
      parentHolder.mTxtTitle.setText(number);
      // The arrow image follows the expanded state each time the row is bound, because recycled
      // rows keep their previous image.
      if (isExpanded) {
        parentHolder.mImgIndicator.setImageResource(R.drawable.indicator_open);
      } else {
        parentHolder.mImgIndicator.setImageResource(R.drawable.indicator_closed);
      }

      // Sets the header to the fixed countParams height regardless of the inflated layout.
      convertView.setLayoutParams(countParams);
      return convertView;
    }

    @Override public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
        View convertView, ViewGroup parent) {
      ViewHolder mViewHolder;
      if (convertView == null) {
        convertView = mLayoutInflater.inflate(R.layout.list_paymentrecord_child, null);
        mViewHolder = new ViewHolder();
        mViewHolder.txtProduceName = (TextView) convertView.findViewById(R.id.txt_itemtype);
        mViewHolder.txtPaymentType = (TextView) convertView.findViewById(R.id.txt_paymenttype);
        mViewHolder.txtSettleQty = (TextView) convertView.findViewById(R.id.txt_settlement_qty);
        mViewHolder.txtSendQty = (TextView) convertView.findViewById(R.id.txt_send_qty);
        mViewHolder.txtTotal = (TextView) convertView.findViewById(R.id.txt_total);
        convertView.setTag(mViewHolder);
      } else {
        mViewHolder = (ViewHolder) convertView.getTag();
      }

      Settlement item = mChildSource.get(groupPosition).get(childPosition);
      mViewHolder.txtProduceName.setText(item.getProductName());
      // The payment type code is shown as its label, while the quantities are shown as the raw
      // strings.
      mViewHolder.txtPaymentType.setText(getPaymentTypeStr(item.getPaymentType()));
      mViewHolder.txtSettleQty.setText(item.getSettleQty());
      mViewHolder.txtSendQty.setText(item.getSendQty());
      // The amount goes through ADUtils.getDecimalTwo, the same formatting used for the total in
      // onRefresh.
      mViewHolder.txtTotal.setText(ADUtils.getDecimalTwo(item.getSumAmount()));
      return convertView;
    }

    @Override public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
    }
  }
}
