/*
 * After each scroll change, the new top offset t goes to the holder set with setOnScrollListener.
 * With no holder set, the view scrolls like a plain ScrollView.
 */
package com.obverix.rantplus.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position to a ScrollHolder.
 */
public class ScrollerView extends ScrollView {
    private ScrollHolder mHolder;

    public ScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(ScrollHolder holder) {
        mHolder = holder;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mHolder != null) {
            mHolder.adjustScroll(t);
        }
    }
}
