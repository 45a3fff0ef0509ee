/*
 * Runs one back-end request off the main thread and turns its outcome into one callback on the
 * main thread. onPreExecute shows the progress dialog for a non-zero flag. doInBackground sends
 * the request and reads the JSON reply into a Map with the keys success, msg and data; a timeout
 * or other failure is recorded in mError instead of being thrown. onPostExecute then dismisses the
 * dialog and picks exactly one of onTimeoutError, onNetworkError, onSuccess or onFailure.
 * Subclasses supply onSuccess, and the other three toast a message by default.
 */
package com.zaltavo.base;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zaltavo.activities.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The request behind ADBaseActivity.MyAsyncTask and ADBaseFragment.MyFragmentAsyncTask: one HTTP
 * call to the back end, its reply envelope {"success", "msg", "data"} read into a Map, and the
 * callbacks for success, refusal, timeout and network failure.
 */
abstract class ADHttpTask extends AsyncTask<String, Integer, Map<String, Object>> {
    /**
     * Used for both the connect and the read timeout, in milliseconds, so each phase gives up
     * after 20 seconds.
     */
    private static final int TIMEOUT = 20000;
    private static final int ERR_TIMEOUT = 1, ERR_NETWORK = 2;

    private final int mReqType;     // 1 GET with query, 2 POST form, 3 POST JSON
    private final String mContent;
    private final int mFlag;        // 0 runs quietly, any other value shows the progress dialog
    private final Context mContext;
    private final Dialog mDialog;
    /**
     * Written on the background thread and read in onPostExecute. 0 means the reply arrived and
     * parsed.
     */
    private int mError;

    ADHttpTask(int reqType, String content, int flag, Context context, Dialog dialog) {
        mReqType = reqType;
        mContent = content;
        mFlag = flag;
        mContext = context;
        mDialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        if (mFlag != 0 && mDialog != null) mDialog.show();
    }

    @Override
    protected Map<String, Object> doInBackground(String... urls) {
        try {
            // For type 1, mContent becomes the query string as given, not encoded. For example,
            // url "/list" with content "page=2" is requested as "/list?page=2".
            String url = mReqType == 1 ? urls[0] + "?" + mContent : urls[0];
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Every type other than 1 is a POST that sends mContent as the UTF-8 body; only type 3
            // is labelled as JSON.
            if (mReqType != 1) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", (mReqType == 3 ? "application/json"
                        : "application/x-www-form-urlencoded") + "; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(mContent.getBytes(StandardCharsets.UTF_8));
                }
            }
            String text;
            // An HTTP error status makes getInputStream throw an IOException, so it ends in
            // onNetworkError, not onFailure.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(),
                    StandardCharsets.UTF_8))) {
                text = in.lines().collect(Collectors.joining("\n"));
            }
            // A body that is not a JSON object throws JSONException and is also reported as a
            // network error.
            JSONObject reply = new JSONObject(text);
            Object data = reply.opt("data");
            Map<String, Object> map = new HashMap<>();
            // optBoolean gives false when "success" is missing, so such a reply goes to onFailure.
            map.put("success", reply.optBoolean("success"));
            // A missing or null msg becomes "", so onFailure always has text to show.
            map.put("msg", reply.isNull("msg") ? "" : reply.getString("msg"));
            // A missing or JSON-null data becomes "", so the map never holds null under "data".
            map.put("data", data == null || data == JSONObject.NULL ? "" : data);
            return map;
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is a kind of IOException, so this catch must come first for
            // timeouts to be told apart from other failures.
            mError = ERR_TIMEOUT;
        } catch (IOException | JSONException e) {
            mError = ERR_NETWORK;
        }
        // Reached only after a failure; onPostExecute checks mError before it reads the map.
        return null;
    }

    @Override
    protected void onPostExecute(Map<String, Object> map) {
        // The flag test matches onPreExecute, so the dialog is dismissed only when this task
        // showed it.
        if (mDialog != null && mFlag != 0) mDialog.dismiss();
        if (mError == ERR_TIMEOUT) onTimeoutError();
        else if (mError == ERR_NETWORK) onNetworkError();
        else if ((Boolean) map.get("success")) onSuccess(map);
        else onFailure(map);
    }

    @Override
    protected void onCancelled() {
        // A cancelled task skips onPostExecute, so the dialog it showed is closed here and no
        // result callback runs.
        if (mDialog != null && mFlag != 0) mDialog.dismiss();
    }

    /** The back end answered with success true. */
    protected abstract void onSuccess(Map<?, ?> result);

    /** The back end answered with success false: shows its message. */
    protected void onFailure(Map<?, ?> result) {
        Toast.makeText(mContext, result.get("msg").toString(), Toast.LENGTH_SHORT).show();
    }

    protected void onTimeoutError() {
        Toast.makeText(mContext, R.string.msg_network_timeout, Toast.LENGTH_SHORT).show();
    }

    protected void onNetworkError() {
        Toast.makeText(mContext, R.string.msg_network_error, Toast.LENGTH_SHORT).show();
    }
}
