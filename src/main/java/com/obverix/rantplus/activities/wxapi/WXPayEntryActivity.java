/*
 * Shows the result of a payment and decides where the user goes next. A result arrives in one of
 * two ways. It can come as WeChat's callback intent, which handle passes to the WeChat API so that
 * onResp receives it. It can also come as a "resultCode" extra from the other pay paths. Both end
 * in showResult, which stores the code that the confirm button and the back key later read in
 * goOn. goOn reads the static TYPE that the paying screen set before the payment, and for web-page
 * orders it sets SHOULD_FINISH_PAGE for that page to read.
 */
package com.obverix.rantplus.activities.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obverix.rantplus.activities.R;
import com.obverix.rantplus.activities.SettlementActivity;
import com.obverix.rantplus.base.BaseActivity;
import com.obverix.rantplus.config.Config;
import com.obverix.web.WebDetailActivity;
import com.talvedex.paydemo.wxapi.Constants;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Pay-result screen (layout wxpayentry). WeChat sends its pay result here (the package is the
 * application id + ".wxapi"); the Alipay and nothing-to-pay paths start it with the int extra
 * "resultCode" (0 paid, -1 failed, -2 cancelled). It shows the outcome; leaving it after a
 * payment goes on to what TYPE names, otherwise back to the pay screen.
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /** Values of TYPE: a reconciliation, a cart (group) payment, an order paid from a web page. */
    public static final int SETTLEMENT = 0;
    public static final int COLLECTION = 1;
    public static final int SC = 2;
    /** Set by the screen that starts a payment. */
    public static int TYPE = SETTLEMENT;
    /** Set after an SC payment: the web page that ordered closes when it shows again. */
    public static boolean SHOULD_FINISH_PAGE = false;

    private IWXAPI mApi;
    private TextView mTxtResult;
    /**
     * Starts at -1, so leaving before any result arrives is handled like a failure and the screen
     * only finishes.
     */
    private int mResultCode = -1;
    /** Alipay paid straight from a web page: that page has closed itself, nothing to go on to. */
    private boolean mIsAliFromPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTxtResult = (TextView) findViewById(R.id.textViewResult);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goOn();
            }
        });
        // Created before handle runs, because a WeChat callback in the starting intent is passed
        // to this API at once.
        mApi = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls see the newest result when the activity is reused
        // for another callback.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // The extra marks the non-WeChat paths; any other intent is treated as a WeChat callback.
        if (intent.hasExtra("resultCode")) {
            // Only a result that carries "Ali" here sets the flag; any other value or a missing
            // extra clears it.
            mIsAliFromPage = "Ali".equals(intent.getStringExtra("resultType"));
            showResult(intent.getIntExtra("resultCode", -1));
        } else {
            // The API checks the intent and calls back onResp on this handler.
            mApi.handleIntent(intent, this);
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other WeChat response types are ignored and leave the screen as it is.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // PaymentActivity waits for the WeChat result as this broadcast, with a String code.
            sendBroadcast(new Intent(Constants.WEIXIN_ACTION_RESULT_MSG).setPackage(getPackageName())
                    .putExtra("weixin_result_code", String.valueOf(resp.errCode)));
            // WeChat's errCode follows the same scheme as the resultCode extra (0 success, -2 user
            // cancel, anything else failure), so both paths share the labels below.
            showResult(resp.errCode);
        }
    }

    private void showResult(int code) {
        mResultCode = code;
        mTxtResult.setText(getString(R.string.pay_result_callback_msg,
                code == 0 ? "支付成功" : code == -2 ? "已取消支付" : "支付失败"));
    }

    private void goOn() {
        // Only a successful payment moves on; a failure or a cancel just closes this screen.
        if (mResultCode == 0 && !mIsAliFromPage) {
            if (TYPE == SETTLEMENT) {
                // Recreated, so the bills now paid are reloaded.
                startActivity(new Intent(this, SettlementActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else if (TYPE == COLLECTION) {
                // The orders page, as the cart payment opens it after an order that needs no pay.
                startActivity(new Intent(this, WebDetailActivity.class)
                        .putExtra("url", Config.PAGE_ADDRESS + "/Shop/myorder.html")
                        .putExtra("data", "00").putExtra("title", "商城订单")
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else {
                // No screen is started here; finishing returns to the ordering page, which reads
                // this flag when it shows again.
                SHOULD_FINISH_PAGE = true;
            }
        }
        // Runs on every path, so this screen never stays in the back stack once the user leaves
        // it.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through goOn as well, so the back key does not skip the navigation that
        // follows a payment.
        goOn();
    }
}
