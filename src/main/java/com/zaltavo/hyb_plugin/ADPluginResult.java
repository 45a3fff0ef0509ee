/*
 * Wraps one JSONObject that starts with code, msg and data and can be extended through
 * getPluginResult. Its JSON text is what sendLocalScript passes to the page's function.
 */
package com.zaltavo.hyb_plugin;

import org.json.JSONException;
import org.json.JSONObject;

/** An answer for a web page: the JSON object {code, msg, data}; toString is its JSON text. */
public class ADPluginResult {
    private final JSONObject mResult = new JSONObject();

    public ADPluginResult(String code, String msg, String data) {
        try {
            mResult.put("code", code).put("msg", msg).put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the held object itself, so keys put on it show up in toString.
     */
    public JSONObject getPluginResult() {
        return mResult;
    }

    @Override
    public String toString() {
        return mResult.toString();
    }
}
