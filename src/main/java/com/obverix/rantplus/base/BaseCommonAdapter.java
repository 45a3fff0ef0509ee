/*
 * Gives list widgets a base adapter whose rows come from a list handed in with setDataSource, so
 * subclasses only draw rows. The adapter keeps the caller's list object itself, so changes made to
 * that list show after refresh without handing it in again.
 */
package com.obverix.rantplus.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter over a list the screen owns (for ListView, GridView and Spinner): the rows are that
 * list's items, drawn by getItemView. The screen changes the list, then calls refresh().
 */
public abstract class BaseCommonAdapter extends BaseAdapter {

    // private, so that it hides no field of the screens whose inner classes extend this
    private ArrayList<?> mSource;

    public void setDataSource(ArrayList<?> source) {
        mSource = source;
    }

    @Override
    public int getCount() {
        // With no list set, the widget sees no rows, so getItem and getView are not called.
        return mSource == null ? 0 : mSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    /** Draws the row of the item at position (convertView is a reused row, or null). */
    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    /** Redraws the rows from the list. */
    protected void refresh() {
        // Needed after every change to the list, or the widget keeps drawing the old rows and the
        // old count.
        notifyDataSetChanged();
    }
}
