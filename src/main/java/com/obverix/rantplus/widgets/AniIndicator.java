/*
 * Fills the whole view with the background colour and draws one highlighted rectangle, one slot
 * wide, over it. setStateChange animates the slot position mPos, and onDraw reads mPos on every
 * frame. The setters only store a value and invalidate, so they can be called in any order.
 */
package com.obverix.rantplus.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Underline of a row of tabs: the bar is split into setSpaceCount slots, and the highlighted
 * slot slides to the tab given to setStateChange.
 */
public class AniIndicator extends View {
    private final Paint mPaint = new Paint();
    private int mSpaceCount = 1;
    private int mColor;
    private int mBackgroundColor;
    /** Left edge of the highlight, counted in slots. */
    private float mPos;

    public AniIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpaceCount(int count) {
        mSpaceCount = count;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        mColor = color;
        invalidate();
    }

    public void setIndicatorBackgroundColor(int color) {
        mBackgroundColor = color;
        invalidate();
    }

    /** Slides the highlight to slot index (0-based). */
    public void setStateChange(int index) {
        // The slide starts from the current mPos, so a change requested mid-slide continues from
        // where the bar is drawn. Every change takes 200 ms, whatever the distance.
        ValueAnimator ani = ValueAnimator.ofFloat(mPos, index).setDuration(200);
        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                mPos = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        ani.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mBackgroundColor);
        // The slot width is the view width divided by the slot count. For example, 300 px with 3
        // slots gives 100 px per slot, so mPos 1.5 draws the highlight from 150 to 250.
        float w = getWidth() / (float) mSpaceCount;
        mPaint.setColor(mColor);
        canvas.drawRect(mPos * w, 0, (mPos + 1) * w, getHeight(), mPaint);
    }
}
