/*
 * Callbacks WheelView invokes when a drag starts and when that touch ends.
 */
package com.vallavex.qiye.datapicker;

/** 滚轮拖动开始与结束 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
