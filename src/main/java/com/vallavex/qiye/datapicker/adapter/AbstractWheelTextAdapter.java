/*
 * Base for wheel item sources: subclasses supply the count and the text at an index, and the
 * shared text size (default 18, scaled as sp) sets both the wheel's font and its row height.
 */
package com.vallavex.qiye.datapicker.adapter;

import android.content.Context;

/** 滚轮的文字项 */
public abstract class AbstractWheelTextAdapter {
	protected Context context;
	private int textSize = 18;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextSize() {
		return textSize;
	}

	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);
}
