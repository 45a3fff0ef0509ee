// Stand-in for the QQ SDK (com.tencent.tauth.Tencent): shares are recorded, not sent (lastShare()).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * The app's link to QQ.
 */
public class Tencent {
    private static Bundle sLastShare;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Hands the share (keys req_type, title, summary, appName, targetUrl) to QQ. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        // Only copies params: no QQ screen opens and listener is never called.
        sLastShare = new Bundle(params);
    }

    /** For tests: the last share handed to QQ, or null. */
    public static Bundle lastShare() {
        return sLastShare;
    }
}
