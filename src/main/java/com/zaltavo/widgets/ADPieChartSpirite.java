/*
 * Holds one pie sector's angles, bounding rects, value and name, plus a selection flag.
 * updateClickStatus hit-tests a touch point against the circle of mInnerRect and the sector's
 * angle range, then toggles or clears that flag.
 */
package com.zaltavo.widgets;

import android.graphics.RectF;

/** 
 * <pre>
 * class: ADPieChartSpirite
 * summary: 本类表示ADPieChart饼状图的扇形实体。
 * detail: 本类表示ADPieChart饼状图的扇形实体。
 * </pre>
 */
public class ADPieChartSpirite {
	
	/**
	 * Selection flag, toggled and cleared by updateClickStatus.
	 */
	private boolean isClicked;

	/**
	 * 起始角度
	 */
	private float mStartAngle;
	
	/**
	 * 扫描角度
	 */
	private float mSweepAngle;
	
	/**
	 * 内部环
	 */
	private RectF mInnerRect;
	
	/**
	 * 外部环
	 */
	private RectF mOuterRect;
	
	
	/**
	 * 所占百分比
	 */
	private double mValue;
	
	/**
	 * 所对应对象的名称
	 */
	private String mContentName;
	
	/**
	 * 无参构造
	 */
	public ADPieChartSpirite() {
		;
	}
	
	/**
	 * 饼状图扇区图形的全参构造函数
	 * @param sAngle 起始角度
	 * @param sweepAngle 扫描角度
	 * @param innerRect 内部圆形环
	 * @param outerRect 外部圆形环
	 * @param fillColor 填充色
	 * @param strokeColor 边框色
	 * @param value 所占比例
	 * @param contentName 所对应的实体名称
	 */
	public ADPieChartSpirite(float sAngle, float sweepAngle, RectF innerRect,
			RectF outerRect, int fillColor, int strokeColor, double value,
			String contentName) {
		super();
		this.mStartAngle = sAngle;
		this.mSweepAngle = sweepAngle;
		this.mInnerRect = innerRect;
		this.mOuterRect = outerRect;
		mValue = value;
		this.mContentName = contentName;
	}
	
	/**
	 * 检查该扇形是否被点击。
	 */
	public void updateClickStatus(float x, float y) {
		// The center is the middle of mInnerRect, and half its width is the hit radius, so the
		// outer rect plays no part in hit-testing.
		float centerX = mInnerRect.right - mInnerRect.width()/2;
		float centerY = mInnerRect.bottom - mInnerRect.height()/2;
		float dx = x - centerX;
		float dy = y - centerY;
		double length = Math.sqrt(dx*dx + dy*dy);
		// A point whose dx or dy is exactly 0, or that lies beyond the radius, leaves the flag
		// unchanged.
		if (dx != 0 && dy != 0 && length <= (mInnerRect.right-mInnerRect.left)/2) {
			double currA = Math.atan2(dy, dx);
			// atan2 gives radians in -π..π; these are turned into degrees, and negative values,
			// which occur only when dy < 0, are shifted by 360. For example, dx=10 and dy=-10 give
			// -45, which becomes 315.
			float currAngle = (float) (currA / Math.PI * 180);
			
			if (dy < 0) {
				currAngle = 360 + currAngle;
			}
			// Both bounds are strict. With start 90 and sweep 45, only angles between 90 and 135
			// match. A second tap inside the sector turns the flag off, and a tap elsewhere in the
			// circle clears it.
			if (currAngle > mStartAngle && currAngle < mStartAngle+mSweepAngle) {
				if (isClicked == false) {
					isClicked = true;
				} else {
					isClicked = false;
				}
			} else {
				isClicked = false;
			}
		}
	}
	
	public float getStartAngle() {
		return mStartAngle;
	}

	public void setStartAngle(float startAngle) {
		this.mStartAngle = startAngle;
	}

	public float getSweepAngle() {
		return mSweepAngle;
	}

	public void setSweepAngle(float sweepAngle) {
		this.mSweepAngle = sweepAngle;
	}

	public RectF getInnerRect() {
		return mInnerRect;
	}

	public void setInnerRect(RectF innerRect) {
		this.mInnerRect = innerRect;
	}

	public RectF getOuterRect() {
		return mOuterRect;
	}

	public void setOuterRect(RectF outerRect) {
		this.mOuterRect = outerRect;
	}
	public double getValue() {
		return mValue;
	}

	public void setValue(double value) {
		mValue = value;
	}

	public String getContentName() {
		return mContentName;
	}

	public void setContentName(String contentName) {
		this.mContentName = contentName;
	}

	public boolean isClicked() {
		return isClicked;
	}

	public void setClicked(boolean isClicked) {
		this.isClicked = isClicked;
	}
	
	

}
