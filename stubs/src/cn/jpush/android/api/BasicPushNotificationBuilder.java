// Stand-in for the JPush client SDK (cn.jpush.android.api.BasicPushNotificationBuilder), written from the app's calls.
package cn.jpush.android.api;

import android.content.Context;

/**
 * Style of the notifications the push service shows: Notification flags and defaults added to each one.
 */
public class BasicPushNotificationBuilder {
    public int notificationFlags;
    public int notificationDefaults;

    /**
     * The context is ignored, and the builder only carries the flags and defaults that deliverPush
     * adds to each notification.
     */
    public BasicPushNotificationBuilder(Context context) {
    }
}
