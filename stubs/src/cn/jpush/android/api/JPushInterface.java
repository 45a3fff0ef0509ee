// Stand-in for the JPush client SDK (cn.jpush.android.api.JPushInterface): the push service is played
// in-process; deliverPush(...) is what a test or the start runner calls to make a push arrive.
package cn.jpush.android.api;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

/**
 * Push client: registration id, alias, and the broadcasts the push service sends to the app's receiver.
 */
public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPush";
    private static boolean sDebug;
    private static BasicPushNotificationBuilder sBuilder;
    private static int sNotificationId;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    /** Connects to the push service; the first time, registers this device and keeps its id. */
    public static void init(Context context) {
        // Unlike the SDK, which reaches its push server and gets the registration id from there,
        // this makes the id locally from a random UUID and sends the REGISTRATION and CONNECTION
        // broadcasts at once, the latter always reporting connected.
        SharedPreferences sp = prefs(context);
        if (!sp.contains("registration_id")) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            sp.edit().putString("registration_id", id).commit();
            Bundle b = new Bundle();
            b.putString(EXTRA_REGISTRATION_ID, id);
            send(context, ACTION_REGISTRATION_ID, b);
        }
        Bundle b = new Bundle();
        b.putBoolean(EXTRA_CONNECTION_CHANGE, true);
        send(context, ACTION_CONNECTION_CHANGE, b);
    }

    /** The id made at init, or "" before the device is registered. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    /** Pushes addressed to {@code alias} reach this device from now on ("" clears it). */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        prefs(context).edit().putString("alias", alias).commit();
        log("alias set: " + alias);
        if (callback != null) {
            // The SDK reports the outcome later, after its server answers; here the callback runs
            // at once, always with code 0 and null tags.
            callback.gotResult(0, alias, null);
        }
    }

    public static void setPushNotificationBuilder(int builderId, BasicPushNotificationBuilder builder) {
        // builderId is ignored: the SDK keeps builders by id, while here the last builder set
        // serves every push.
        sBuilder = builder;
    }

    public static void onResume(Activity activity) {
        // Only logs, and only in debug mode; the SDK uses these calls for its usage statistics.
        log("resumed " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        log("paused " + activity.getClass().getSimpleName());
    }

    /**
     * For tests and the start runner: a notification push with {@code extraJson} (the custom fields) arrives.
     * {@code alias} null sends to every device, else only to the device holding that alias. Shows the
     * notification (tapping it opens it), sends NOTIFICATION_RECEIVED and, when {@code open}, NOTIFICATION_OPENED.
     * Returns false when the push is not for this device.
     */
    public static boolean deliverPush(Context context, String alias, String alert, String extraJson, boolean open) {
        if (alias != null && !alias.equals(prefs(context).getString("alias", ""))) {
            return false;
        }
        int id = ++sNotificationId;
        Bundle b = new Bundle();
        b.putInt(EXTRA_NOTIFICATION_ID, id);
        b.putString(EXTRA_ALERT, alert);
        b.putString(EXTRA_EXTRA, extraJson);
        Intent opened = intent(context, ACTION_NOTIFICATION_OPENED, b);
        Notification n = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(alert)
                .setContentIntent(PendingIntent.getBroadcast(context, id, opened,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        if (sBuilder != null) {
            n.flags |= sBuilder.notificationFlags;
            n.defaults |= sBuilder.notificationDefaults;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, n);
        send(context, ACTION_NOTIFICATION_RECEIVED, b);
        if (open) {
            // The user taps the notification.
            if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                nm.cancel(id);
            }
            context.sendBroadcast(opened);
        }
        return true;
    }

    private static Intent intent(Context context, String action, Bundle extras) {
        // The service addresses the app's own receiver: its package as target and as category.
        return new Intent(action).setPackage(context.getPackageName())
                .addCategory(context.getPackageName()).putExtras(extras);
    }

    private static void send(Context context, String action, Bundle extras) {
        log("broadcast " + action);
        context.sendBroadcast(intent(context, action, extras));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }

    private static void log(String msg) {
        if (sDebug) {
            Log.d(TAG, msg);
        }
    }
}
