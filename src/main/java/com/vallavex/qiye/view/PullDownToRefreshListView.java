package com.vallavex.qiye.view;

import android.content.Context;
import android.util.AttributeSet;

/** 只能下拉刷新的列表 */
public class PullDownToRefreshListView extends PullToRefreshListView {

	public PullDownToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMode(MODE_PULL_DOWN_TO_REFRESH);
	}
}
