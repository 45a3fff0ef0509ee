/*
 * Shows a payment confirmation screen where two checkboxes act as a single choice between payment
 * methods, and the confirm button starts a WXPayUtil payment. Results come back two ways. Handler
 * messages arrive in onHandleMessage: what 1 is parsed with PayResult, and what 2 shows a check
 * result. The "weixin_result" broadcast is handled by a receiver that is registered in onCreate
 * and unregistered in onDestroy. The title bar views, ADToastS and createDialog come from
 * BaseActivity.
 */
package com.obverix.rantplus.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obverix.rantplus.R;
import com.obverix.rantplus.alipay.PayResult;
import com.obverix.rantplus.base.BaseActivity;
import com.talvedex.paydemo.wxapi.WXPayUtil;

public class PaymentActivity extends BaseActivity {
  private TextView mTxtDate;
  private CheckBox mCbxAlipay, mCbxWeixin;

  private TextView mTxtTotal, mTxtPreferential, mTxtRealPay;
  private Button mBtnConfirm;


  @Override protected void onHandleMessage(Message msg) {
    super.onHandleMessage(msg);

    switch (msg.what) {
      case 1: {
        // For what 1, msg.obj must be the raw result String, because it is cast directly and
        // handed to PayResult for parsing.
        PayResult payResult = new PayResult((String) msg.obj);
        String resultInfo = payResult.getResult();

        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
          Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
          // Only a success closes the screen; a pending or failed result leaves it open so the
          // user can try again.
          finish();

        } else {
          // “8000”代表支付结果还在等待确认
          if (TextUtils.equals(resultStatus, "8000")) {
            Toast.makeText(this, "支付结果确认中", Toast.LENGTH_SHORT).show();

          } else {
            // 其他值判断为支付失败
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();

          }
        }
        break;
      }
      case 2: {
        Toast.makeText(this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();

        break;
      }
      default:
        break;
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    mBtnLeft.setVisibility(View.VISIBLE);
    mTxtTitleContent.setText("支付确认");
    mTxtDate = (TextView) findViewById(R.id.txt_date);
    mCbxAlipay = (CheckBox) findViewById(R.id.cbx_alipay);
    mCbxAlipay.setOnCheckedChangeListener(mChangeListener);
    mCbxWeixin = (CheckBox) findViewById(R.id.cbx_weixin);
    mCbxWeixin.setOnCheckedChangeListener(mChangeListener);

    mTxtTotal = (TextView) findViewById(R.id.txt_total_money);
    mTxtPreferential = (TextView) findViewById(R.id.txt_preferential);
    mTxtRealPay = (TextView) findViewById(R.id.txt_reality_pay);
    mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
    mBtnConfirm.setOnClickListener(mClickListener);
    // The listener is attached before this call, so checking the first box also clears the other
    // one, and that box becomes the default choice.
    mCbxAlipay.setChecked(true);

    IntentFilter mFilter = new IntentFilter("weixin_result");
    // This registration pairs with unregisterReceiver in onDestroy, so results are received only
    // while the activity exists.
    registerReceiver(weixinResultReceiver, mFilter);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(weixinResultReceiver);
  }

  private BroadcastReceiver weixinResultReceiver = new BroadcastReceiver() {

    @Override
    /**
     * 0:成功,-1:代表支付失败,-2:代表用户取消支付
     */ public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("weixin_result")) {
        String reuslt_code = intent.getStringExtra("weixin_result_code");
        // Only the codes "0", "-1" and "-2" show a toast; any other code is ignored without a
        // message.
        if (reuslt_code.equals("0")) {
          ADToastS("支付成功!");
        } else if (reuslt_code.equals("-1")) {
          ADToastS("支付出错!");
        } else if (reuslt_code.equals("-2")) {
          ADToastS("您取消了微信支付!");
        }
      }
    }

  };
  /**
   * Keeps the boxes mutually exclusive. Unchecking the other box fires this listener again with
   * isChecked false, which changes nothing, so the calls do not loop.
   */
  private CompoundButton.OnCheckedChangeListener mChangeListener =
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          switch (buttonView.getId()) {
            case R.id.cbx_alipay:
              if (isChecked) {
                mCbxWeixin.setChecked(false);
              }
              break;
            case R.id.cbx_weixin:
              if (isChecked) {
                mCbxAlipay.setChecked(false);
              }
              break;
            case R.id.cbx_caifu:
              if (isChecked) {
                mCbxWeixin.setChecked(false);
                mCbxAlipay.setChecked(false);
              }
              break;
          }
        }
      };

  private View.OnClickListener mClickListener = new View.OnClickListener() {

    @Override public void onClick(View v) {
      // A payment starts only when the weixin box is checked and the alipay box is not.
      if (!mCbxAlipay.isChecked() && mCbxWeixin.isChecked()) {
        WXPayUtil wxpay = new WXPayUtil(PaymentActivity.this);
        double dfee = 0.01;
        // The amount is multiplied by 100 and truncated to whole units, so 0.01 becomes 1 and is
        // passed to pay as "1".
        int fee = (int) (dfee * 100);
        // A zero or negative unit count shows a dialog instead of starting the payment.
        if (fee > 0) {
          String name = "送碗";
          wxpay.pay(name, String.valueOf(fee));
        } else {
          createDialog("支付金额不能低于0元", PaymentActivity.this);
        }
      }
    }
  };
}
