/*
 * Runs the app side of a WeChat Pay order in two steps. pay shows a progress dialog, and on a
 * background thread getPrepayId posts a signed XML order and pulls prepay_id out of the reply.
 * Back on the UI thread, the six client fields are filled in, signed with the same sign routine
 * and sent to WeChat. A failed request and a reply without prepay_id both end with the failure
 * toast.
 */
package com.talvedex.paydemo.wxapi;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.obverix.rantplus.activities.R;
import com.obverix.rantplus.config.Config;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WeChat payment of a plain amount: gets a prepay id from the unified order at the back end
 * (Config.IP_ADDRESS + "/pay/unifiedorder", which places it with WeChat Pay), then hands
 * the signed PayReq to WeChat. The result comes back through WXPayEntryActivity, which sends it on
 * as the Constants.WEIXIN_ACTION_RESULT_MSG broadcast.
 */
public class WXPayUtil {
    /** The merchant's WeChat Pay account: merchant id, API key and payment-notice address. */
    private static final String MCH_ID = "YOUR_MCH_ID";
    /**
     * This is only ever used as the trailing key= part of what sign hashes; it is never itself put
     * into an order.
     */
    private static final String API_KEY = "YOUR_API_KEY";
    /**
     * Sent as notify_url in every order.
     */
    private static final String NOTIFY_URL = "YOUR_NOTIFY_URL";

    private final Context mContext;
    private final IWXAPI mApi;

    public WXPayUtil(Context context) {
        mContext = context;
        // The app id is registered once here, before any PayReq can be sent.
        mApi = WXAPIFactory.createWXAPI(context, null);
        mApi.registerApp(Constants.APP_ID);
    }

    /** Pays totalFee (in fen) for the goods named body. */
    public void pay(final String body, final String totalFee) {
        // The dialog is shown on the calling thread before the task starts, and onPostExecute
        // dismisses it on every outcome.
        final ProgressDialog dialog = ProgressDialog.show(mContext,
                mContext.getString(R.string.app_tip), mContext.getString(R.string.getting_prepayid));
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return getPrepayId(body, totalFee);
                } catch (IOException e) {
                    // A network failure becomes null, the same value returned for a reply that
                    // lacks prepay_id.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String prepayId) {
                dialog.dismiss();
                if (prepayId == null) {
                    Toast.makeText(mContext, R.string.get_prepayid_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(mContext, R.string.get_prepayid_succ, Toast.LENGTH_SHORT).show();
                PayReq req = new PayReq();
                req.appId = Constants.APP_ID;
                req.partnerId = MCH_ID;
                req.prepayId = prepayId;
                req.packageValue = "Sign=WXPay";
                req.nonceStr = nonce();
                // The timestamp is in seconds since the epoch, not milliseconds.
                req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                // These are the lowercase names the client signature covers. The TreeMap orders
                // them appid, noncestr, package, partnerid, prepayid, timestamp.
                TreeMap<String, String> p = new TreeMap<>();
                p.put("appid", req.appId);
                p.put("noncestr", req.nonceStr);
                p.put("package", req.packageValue);
                p.put("partnerid", req.partnerId);
                p.put("prepayid", req.prepayId);
                p.put("timestamp", req.timeStamp);
                // The request is signed only once every field is set, because a later change to
                // any field would no longer match the signature.
                req.sign = sign(p);
                mApi.sendReq(req);
            }
        }.execute();
    }

    /** Posts the unified order; the prepay_id of the answer, or null when it has none. */
    private static String getPrepayId(String body, String totalFee) throws IOException {
        // A TreeMap is used so that both sign and the XML loop see the keys in ascending order.
        TreeMap<String, String> p = new TreeMap<>();
        p.put("appid", Constants.APP_ID);
        p.put("body", body);
        p.put("mch_id", MCH_ID);
        p.put("nonce_str", nonce());
        p.put("notify_url", NOTIFY_URL);
        // A fresh random value, so each call places a new order even for the same goods and
        // amount.
        p.put("out_trade_no", nonce());
        p.put("spbill_create_ip", "127.0.0.1");
        p.put("total_fee", totalFee);
        p.put("trade_type", "APP");
        // sign runs before the sign entry exists, so the hash covers the other nine fields. The
        // entry is then written into the XML along with them.
        p.put("sign", sign(p));
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : p.entrySet()) {
            // Each entry becomes <key>value</key> in key order, for example <body>tea</body>.
            xml.append('<').append(e.getKey()).append('>').append(e.getValue())
                    .append("</").append(e.getKey()).append('>');
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(Config.IP_ADDRESS + "/pay/unifiedorder").openConnection();
        // Setting doOutput makes HttpURLConnection send a POST.
        conn.setDoOutput(true);
        // the order is written before the answer is asked for (asking sends the request)
        try (OutputStream out = conn.getOutputStream()) {
            out.write(xml.append("</xml>").toString().getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter reads the whole reply as one token. An empty reply gives an empty
        // string, no match and a null result.
        try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
            // prepay_id is accepted with or without a CDATA wrapper. Both
            // <prepay_id><![CDATA[abc]]></prepay_id> and <prepay_id>abc</prepay_id> give abc.
            Matcher m = Pattern.compile("<prepay_id>(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</prepay_id>")
                    .matcher(in.useDelimiter("\\A").hasNext() ? in.next() : "");
            return m.find() ? m.group(1) : null;
        }
    }

    /** WeChat Pay's signature: MD5 of the sorted k=v pairs joined by "&", then "&key=" API key. */
    private static String sign(TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Every pair is followed by &. For example, {a=1, b=2} becomes a=1&b=2&key= followed
            // by the API key.
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5")
                    .digest(sb.append("key=").append(API_KEY).toString().getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, so %032X pads the result back to 32 uppercase
            // hex digits. A digest starting with 0x0F still prints as 0F.
            return String.format("%032X", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm on every Java platform, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }

    private static String nonce() {
        // Gives 32 lowercase hex digits from a random UUID. The result is used both for nonces and
        // as the trade number.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
