package com.vallavex.qiye.util;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 右滑关闭当前页面，动画同返回键
 */
public class OverrideGestureListener extends GestureDetector.SimpleOnGestureListener {
	private static final int MIN_DISTANCE = 100;
	private Activity activity;

	public OverrideGestureListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		if (dx > MIN_DISTANCE && Math.abs(dx) > Math.abs(e2.getY() - e1.getY())) {
			activity.finish();
			CommonTool.closeAnimation(activity);
			return true;
		}
		return false;
	}
}
