// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): WeChat is not installed and pays nothing
// unless a test's own call says otherwise (setWXAppInstalled, setPayAnswer).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the app's {@link IWXAPI}; holds the simulated WeChat app.
 */
public class WXAPIFactory {
    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final List<BaseReq> SENT = new ArrayList<>();
    private static final List<String> REGISTERED = new ArrayList<>();
    private static boolean sInstalled;
    private static Integer sPayAnswer;

    /**
     * appId is ignored, whereas the real factory keeps it for the API it makes; every Api made
     * here shares one static WeChat state.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context);
    }

    /** For tests: whether WeChat is on the device (it is not until a test says so). */
    public static void setWXAppInstalled(boolean installed) {
        sInstalled = installed;
    }

    /**
     * For tests: WeChat answers the next payment request with this errCode (0 paid, -1 failed, -2 cancelled),
     * once. Without it no payment answer ever comes back.
     */
    public static void setPayAnswer(int errCode) {
        sPayAnswer = errCode;
    }

    /** For tests: every request the app handed to the SDK, oldest first. */
    public static List<BaseReq> sentRequests() {
        return SENT;
    }

    /** For tests: every app id the app registered with WeChat, oldest first. */
    public static List<String> registeredApps() {
        return REGISTERED;
    }

    private static class Api implements IWXAPI {
        private final Context mContext;

        Api(Context context) {
            mContext = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Registration is made with the WeChat app.
            REGISTERED.add(appId);
            return sInstalled;
        }

        @Override
        public boolean isWXAppInstalled() {
            return sInstalled;
        }

        @Override
        public int getWXAppSupportAPI() {
            // 0x22000001: the first WeChat API level that can pay.
            return sInstalled ? 0x22000001 : 0;
        }

        /** Records the request; WeChat (when installed and told to by a test) answers a payment. */
        @Override
        public boolean sendReq(BaseReq req) {
            SENT.add(req);
            // Only payments get an answer: a share request is recorded but never answered, while
            // real WeChat returns share results to the app's .wxapi.WXEntryActivity.
            if (sInstalled && sPayAnswer != null && req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                // WeChat returns to the app's <package>.wxapi.WXPayEntryActivity with its answer.
                String pkg = mContext.getPackageName();
                mContext.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_TYPE, req.getType()).putExtra(EXTRA_ERR_CODE, (int) sPayAnswer));
                sPayAnswer = null;
            }
            return sInstalled;
        }

        /** Hands an answer that WeChat put in the intent to the handler; false when the intent holds none. */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            final int type = intent.getIntExtra(EXTRA_TYPE, 0);
            BaseResp resp = new BaseResp() {
                @Override
                public int getType() {
                    return type;
                }
            };
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
            handler.onResp(resp);
            return true;
        }
    }
}
