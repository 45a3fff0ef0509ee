/*
 * Gives the app's fragments a shared life cycle. onCreateView inflates the layout named after the
 * class, then calls onFragmentChildInit, so subclasses can already look up views through
 * findViewById there. onActivityCreated then calls onFragmentPrepareData, and onDestroyView calls
 * onFragmentChildDestroy before the framework tears the views down. The fragment also holds the
 * progress dialog that its request tasks show; it must be set through setProgressDialog before a
 * task is built.
 */
package com.zaltavo.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.Locale;

/**
 * Base of the framework's fragments. Inflates the layout named after the class, calls the child
 * hooks (init, prepare data, refresh, destroy) and gives a toast and the back-end request task
 * (MyFragmentAsyncTask, the same request as ADBaseActivity.MyAsyncTask).
 */
public class ADBaseFragment extends Fragment {

    public LayoutInflater mLayoutInflater;
    /** Shown by MyFragmentAsyncTask while a request with a non-zero flag runs. */
    public Dialog mProgressDialog;
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        // "UnconfirmFragment" -> layout "unconfirm"
        String name = getClass().getSimpleName().replaceFirst("Fragment$", "").toLowerCase(Locale.ROOT);
        int layout = getResources().getIdentifier(name, "layout", getActivity().getPackageName());
        // getIdentifier returns 0 when no layout has that name; the fragment then has no root view
        // and onCreateView returns null.
        mRootView = layout == 0 ? null : inflater.inflate(layout, container, false);
        // Runs after mRootView is set, so the hook's findViewById calls already see the inflated
        // views.
        onFragmentChildInit(savedInstanceState);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onFragmentPrepareData();
    }

    @Override
    public void onDestroyView() {
        // The child hook runs before super, while the fragment's views still exist.
        onFragmentChildDestroy();
        super.onDestroyView();
    }

    /** Called once the layout is inflated: find and set up the views here. */
    protected void onFragmentChildInit(Bundle savedInstanceState) {
    }

    /** Called once the host activity is created: load the data here. */
    protected void onFragmentPrepareData() {
    }

    /** Redraws the fragment from its data. */
    protected void onFragmentRefresh() {
    }

    /** Called when the fragment's views go away. */
    protected void onFragmentChildDestroy() {
    }

    public View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    public void setProgressDialog(Dialog dialog) {
        mProgressDialog = dialog;
    }

    public void ADToastS(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void cancelTask(MyFragmentAsyncTask task) {
        if (task != null) task.cancel(true);
    }

    /** A back-end request, as ADBaseActivity.MyAsyncTask. */
    public abstract class MyFragmentAsyncTask extends ADHttpTask {
        public MyFragmentAsyncTask(int reqType, String content, int flag) {
            // The dialog field is read when the task is constructed, so a dialog set later is not
            // used by tasks that already exist.
            super(reqType, content, flag, getActivity(), mProgressDialog);
        }
    }
}
