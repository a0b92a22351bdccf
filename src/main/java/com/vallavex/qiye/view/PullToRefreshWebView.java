/*
 * Supplies a WebView as the refreshable child of PullToRefreshBase and tells the base when that
 * page is scrolled to an edge.
 */
package com.vallavex.qiye.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context, AttributeSet attrs) {
		// The attributes are handed to the base view only; the WebView itself gets none.
		return new WebView(context);
	}

	@Override
	protected boolean isReadyForPull(boolean top) {
		WebView wv = getRefreshableView();
		// Ready at the top only when scrollY is 0; at the bottom when the visible bottom edge
		// reaches the zoomed content height, e.g. 1200 + 800 >= 1000 × 2.0.
		return top ? wv.getScrollY() == 0 : wv.getScrollY() + wv.getHeight() >= wv.getContentHeight() * wv.getScale();
	}
}
