/*
 * Supplies a plain ListView, built from the XML attributes, as the scrollable child that
 * PullToRefreshBase wraps, with its id and cache color hint set.
 */
package com.vallavex.qiye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.vallavex.qiye.syzx.R;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context, attrs);
		list.setId(android.R.id.list);
		// The cache color hint comes from a color resource; ListView uses this color to fill
		// behind its items while they scroll.
		list.setCacheColorHint(context.getResources().getColor(R.color.pulltorefreshlistview_cachecolorhint));
		return list;
	}
}
