/*
 * Wheel source for the integers minValue to maxValue inclusive, where index 0 maps to minValue.
 */
package com.vallavex.qiye.datapicker.adapter;

import android.content.Context;

/** min..max 的数字项，format 为空时原样显示，后接 label */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private int minValue, maxValue;
	private String format, label;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format, String label) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
		this.label = label;
	}

	@Override
	public int getItemsCount() {
		// Both ends count, so 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		int value = minValue + index;
		// A format such as %02d turns 5 into 05, and a non-null label is appended after the text.
		String text = format != null ? String.format(format, value) : Integer.toString(value);
		return label != null ? text + label : text;
	}
}
