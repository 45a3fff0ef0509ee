/*
 * Serves rows from an untyped list and leaves inflating and binding to subclasses through
 * inflateViews and getItemView. deleteCell animates a row's height down, then marks its holder so
 * getView inflates a new row for that view. It then removes the item by index, redraws and reports
 * the new count. Rows made by inflateViews must carry an ADAniViewHolder tag.
 */
package com.zaltavo.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter over a data list whose rows can be deleted with an animation: the row folds
 * away, its item is removed from the list and the listener hears the new count.
 */
public abstract class ADBaseAniAdapter extends BaseAdapter {

    public interface onItemChangedListener {
        void onItemChanged(int count);
    }

    /**
     * The list is used as given, not copied, so deleteCell removes items from the caller's own
     * list. setDataSource itself does not redraw.
     */
    private ArrayList<?> mDataSource = new ArrayList<>();
    private onItemChangedListener mListener;
    private int mAniDuration = 300;

    public void setOnItemChangedListener(onItemChangedListener listener) {
        mListener = listener;
    }

    public void setDataSource(ArrayList<?> dataSource) {
        mDataSource = dataSource;
    }

    public void setAniDuration(int millis) {
        mAniDuration = millis;
    }

    protected void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after a delete.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if deleteCell has never collapsed its holder.
        if (convertView == null || ((ADAniViewHolder) convertView.getTag()).mNeedInflate) {
            convertView = inflateViews(convertView, parent);
        }
        return getItemView(position, convertView, parent);
    }

    /** A new row whose tag is an ADAniViewHolder. */
    protected abstract View inflateViews(View convertView, ViewGroup parent);

    /** Binds the item at position to the row made by inflateViews. */
    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    /** Folds the row away, then removes its item and reports the new count. */
    public void deleteCell(final View cell, final int position) {
        // Shrinks from the row's current height down to 1 px. For example, a 120 px row shrinks
        // over 300 ms unless setAniDuration changed the duration.
        ValueAnimator ani = ValueAnimator.ofInt(cell.getHeight(), 1);
        ani.setDuration(mAniDuration);
        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                // Each frame writes the new height into the row's layout params and requests a new
                // layout.
                cell.getLayoutParams().height = (Integer) a.getAnimatedValue();
                cell.requestLayout();
            }
        });
        ani.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ((ADAniViewHolder) cell.getTag()).mNeedInflate = true;
                // remove(int) drops the item at position, the index given when the animation
                // began.
                mDataSource.remove(position);
                refresh();
                // The count is read after the removal, so 5 items are reported as 4.
                if (mListener != null) mListener.onItemChanged(getCount());
            }
        });
        ani.start();
    }
}
