/*
 * Supplies an ExpandableListView, built from the same XML attributes, as the scrollable child that
 * PullToRefreshBase wraps with its pull-to-refresh behaviour.
 */
package com.vallavex.qiye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class PullToRefreshExpandListView extends PullToRefreshBase<ExpandableListView> {

	public PullToRefreshExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		ExpandableListView list = new ExpandableListView(context, attrs);
		// The framework list id lets the inner list be looked up as android.R.id.list.
		list.setId(android.R.id.list);
		return list;
	}
}
