/*
 * Radio button that can paint a filled circle with a number at the top, just right of its label.
 * showBadge sets the count and turns the badge on, and hideBadge turns it off. Every setter calls
 * postInvalidate, so onDraw repaints with the new values.
 */
package com.obverix.rantplus.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.obverix.rantplus.activities.R;

public class RadioBadgeButton extends RadioButton {
	private int badgeRadius = 24;
	private int badgeCount = 99;
	private int backColor = Color.RED;
	private int foreColor = Color.WHITE;
	private boolean needShowBadge = false;

	public RadioBadgeButton(Context context) {
		super(context);
		badgeRadius = context.getResources().getDimensionPixelSize(
				R.dimen.badge_size);
	}

	public RadioBadgeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		badgeRadius = context.getResources().getDimensionPixelSize(
				R.dimen.badge_size);
	}

	public void setBadgeRadius(int badgeradius) {
		badgeRadius = badgeradius;
		postInvalidate();
	}

	public int getBadgeRadius() {
		return badgeRadius;
	}

	public void setBadgeBackgroundColor(int color) {
		backColor = color;
		postInvalidate();
	}

	public int getBadgeBackgroundColor() {
		return backColor;
	}

	public void setBadgeTextColor(int color) {
		foreColor = color;
		postInvalidate();
	}

	public void setBadgeCount(int count) {
		badgeCount = count;
		postInvalidate();
	}

	public int getBadgeCount() {
		return badgeCount;
	}

	public void showBadge(int count) {
		needShowBadge = true;
		badgeCount = count;
		postInvalidate();
	}

	public void hideBadge() {
		needShowBadge = false;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint textpaint = getPaint();
		float textwidth = textpaint.measureText(getText().toString());
		// No badge is drawn for a count of zero or below, even after showBadge.
		if (badgeCount > 0 && needShowBadge) {
			int width = getWidth();
			// The circle centers on the right edge of the centered label: a width of 200 and a
			// text width of 60 give centerX 130.
			float centerX = (width + textwidth) / 2;

			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(backColor);
			float centerY = badgeRadius;
			canvas.drawCircle(centerX, centerY, badgeRadius, p);

			p.setTextAlign(Paint.Align.CENTER);
			// Integer division happens before the value widens to float: radius 24 gives 32, and
			// radius 10 gives 13.
			float textsize = badgeRadius * 4 / 3;
			p.setTextSize(textsize);
			p.setFakeBoldText(true);
			p.setColor(foreColor);
			// Puts the baseline a third of the text size below center, about 10.7 for size 32, so
			// the digits sit roughly centered in the circle.
			float shiftY = textsize / 3;
			// Counts above 99 show "!" instead of the number.
			if (badgeCount <= 99) {
				canvas.drawText(String.valueOf(badgeCount), centerX, centerY
						+ shiftY, p);
			} else {
				canvas.drawText("!", centerX, centerY + shiftY, p);
			}
		}
	}
}
