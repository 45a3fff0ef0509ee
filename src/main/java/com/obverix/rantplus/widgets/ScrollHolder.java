/*
 * Single-method contract for objects asked to adjust their scroll to a given height.
 */
package com.obverix.rantplus.widgets;

public interface ScrollHolder {
	void adjustScroll(int scrollHeight);
}
