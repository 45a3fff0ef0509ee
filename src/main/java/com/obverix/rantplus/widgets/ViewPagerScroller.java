/*
 * Replaces whatever duration a caller asks for with mDuration. mDuration is 250 ms until setSpeed
 * changes it.
 */
package com.obverix.rantplus.widgets;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller for a ViewPager: every page scroll takes the time set with setSpeed.
 */
public class ViewPagerScroller extends Scroller {
    private int mDuration = 250;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    /** Duration of each scroll, in milliseconds. */
    public void setSpeed(int ms) {
        mDuration = ms;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is ignored. For example, a 600 ms request after setSpeed(1000)
        // runs for 1000 ms.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
