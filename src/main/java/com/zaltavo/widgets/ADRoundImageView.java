/*
 * Clips the image view's drawing to the circle centred in its bounds, rebuilt from the current
 * size on every draw.
 */
package com.zaltavo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView drawn clipped to the circle inscribed in its bounds (round avatars). */
public class ADRoundImageView extends ImageView {

    private final Path mClip = new Path();

    public ADRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mClip.reset();
        // The radius is half the shorter side, so a 120 by 80 view gets radius 40 around (60, 40).
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
