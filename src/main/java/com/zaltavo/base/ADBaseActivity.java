/*
 * Gives subclasses a fixed start-up order: onCreate picks the layout from the class name, then
 * posts onPrepareData to run after onCreate returns. Messages sent to mHandler are handled on the
 * main thread by onHandleMessage. Waiting alerts are kept in a SparseArray keyed by a small
 * number. MyAsyncTask ties each request to this activity and to whatever progress dialog was set
 * when the task was built.
 */
package com.zaltavo.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.Toast;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Base of the framework's screens. Sets the layout named after the class, calls onPrepareData
 * once the screen is up, and gives toasts, resources, dialogs, the double-back exit and the
 * back-end request task (MyAsyncTask).
 */
public class ADBaseActivity extends Activity {

    /**
     * Filled in by onCreate; it is null before then.
     */
    public LayoutInflater mLayoutInflater;
    /** Shown by MyAsyncTask while a request with a non-zero flag runs. */
    public Dialog mProgressDialog;
    /** Hands its messages to onHandleMessage. */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // mHandler uses the main looper, so onHandleMessage runs on the UI thread even for
            // messages sent from a worker thread.
            onHandleMessage(msg);
        }
    };
    /**
     * Holds at most one alert per key: showAlert replaces the entry and hideAlert removes it.
     */
    private final SparseArray<Dialog> mAlerts = new SparseArray<>();
    /**
     * A value of 0 means no earlier back press has been recorded.
     */
    private long mLastBackTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutInflater = getLayoutInflater();
        // "LoginActivity" -> layout "login"; a screen without such a layout sets none
        String name = getClass().getSimpleName().replaceFirst("Activity$", "").toLowerCase(Locale.ROOT);
        // getIdentifier returns 0 when no such layout exists.
        int layout = getResources().getIdentifier(name, "layout", getPackageName());
        if (layout != 0) setContentView(layout);
        // Posted rather than called directly, so onPrepareData runs only after onCreate has
        // finished, including a subclass's code after super.onCreate.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onPrepareData();
            }
        });
    }

    /** Called once after the screen is up. */
    protected void onPrepareData() {
    }

    /** Redraws the screen from its data. */
    protected void onRefresh() {
    }

    /** Receives the messages sent to mHandler. */
    protected void onHandleMessage(Message msg) {
    }

    public void setProgressDialog(Dialog dialog) {
        mProgressDialog = dialog;
    }

    public void ADToastS(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void ADToastL(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public String getADString(int resId) {
        return getResources().getString(resId);
    }

    /** The dimension in pixels. */
    public int getADDimen(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    public Drawable getADDrawable(int resId) {
        return getResources().getDrawable(resId, getTheme());
    }

    public void cancelTask(MyAsyncTask task) {
        // A null task is ignored. cancel(true) also allows the thread of a running request to be
        // interrupted.
        if (task != null) task.cancel(true);
    }

    public void createDialog(String msg, Context ctx) {
        createDialog(msg, ctx, false);
    }

    /** With isFinish the screen closes when the message is confirmed. */
    public void createDialog(String msg, Context ctx, final boolean isFinish) {
        // The dialog is built on ctx rather than this, so ctx must be a context that can show a
        // dialog.
        new AlertDialog.Builder(ctx).setTitle("提示").setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isFinish) finish();
                    }
                }).show();
    }

    public void createDialog(String title, String msg, Context ctx,
            DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", positive).setNegativeButton("取消", negative).show();
    }

    /** Shows the waiting alert kept under {@code which} (1: locating, 2: loading). */
    public void showAlert(int which) {
        // Any earlier alert under the same key is dismissed first, so calling showAlert(2) twice
        // leaves one dialog, not two.
        hideAlert(which);
        ProgressDialog alert = new ProgressDialog(this);
        alert.setMessage("请稍候...");
        alert.show();
        mAlerts.put(which, alert);
    }

    public void hideAlert(int which) {
        Dialog alert = mAlerts.get(which);
        if (alert != null) {
            alert.dismiss();
            // Removed so that a second hideAlert for the same key does nothing.
            mAlerts.remove(which);
        }
    }

    /** A second back press within 2 s closes the screen (after doExit); the first one warns. */
    public void exitBy2Click() {
        // uptimeMillis is not affected by changes to the wall clock.
        long now = SystemClock.uptimeMillis();
        // Example: a first press at 10000 ms warns. A second press at 11500 exits. A second press
        // at 12500 instead warns again and becomes the new first press.
        if (mLastBackTime != 0 && now - mLastBackTime < 2000) {
            doExit();
            finish();
        } else {
            mLastBackTime = now;
            ADToastS("再按一次退出程序");
        }
    }

    /** Called just before exitBy2Click closes the screen. */
    public void doExit() {
    }

    /**
     * A back-end request: reqType 1 GET with content as the query, 2 POST form, 3 POST JSON;
     * flag 0 runs without the progress dialog.
     */
    public abstract class MyAsyncTask extends ADHttpTask {
        public MyAsyncTask(int reqType, String content, int flag) {
            // The activity and the current mProgressDialog are handed to ADHttpTask here, so only
            // tasks built after setProgressDialog use the new dialog.
            super(reqType, content, flag, ADBaseActivity.this, mProgressDialog);
        }

        public MyAsyncTask(int reqType, String content) {
            // Without a flag, the task uses flag 1, so the progress dialog is shown.
            this(reqType, content, 1);
        }

        public MyAsyncTask(int reqType, ArrayList<NameValuePair> params) {
            // The pairs become a form-encoded UTF-8 string. For example, name=a b and id=7 give
            // name=a+b&id=7.
            this(reqType, URLEncodedUtils.format(params, "UTF-8"));
        }
    }
}
