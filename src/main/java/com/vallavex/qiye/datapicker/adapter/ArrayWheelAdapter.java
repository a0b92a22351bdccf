/*
 * Wheel source over an array that shows each element's toString, or an empty string for a null
 * element.
 */
package com.vallavex.qiye.datapicker.adapter;

import android.content.Context;

/** 数组项 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		return items[index] == null ? "" : items[index].toString();
	}
}
