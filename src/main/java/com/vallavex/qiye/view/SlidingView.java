/*
 * A horizontal container with up to three panes side by side: an optional left panel, the main
 * view and an optional right panel. Which pane shows is chosen by scrolling the container, not by
 * moving children. nowState (0 main, 1 left, 2 right) decides the scroll offset: the show methods
 * set it and call scrollToState, and onLayout applies it again after every layout. A horizontal
 * drag, or a tap on the strip of main view left showing beside a panel, is intercepted and settled
 * in onTouchEvent on ACTION_UP. initScreenSize must run before the first layout, because onLayout
 * uses mainView.
 */
package com.vallavex.qiye.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 左菜单、主界面、右面板三屏滑动的容器
 */
public class SlidingView extends ViewGroup {
	/** 0 主界面, 1 左菜单, 2 右面板 */
	private int nowState = 0;
	private int screenWidth, screenHeight;
	private View mainView, leftView, rightView;
	private boolean canFlip = true;
	/**
	 * Touch position at ACTION_DOWN; both drag checks measure movement from here.
	 */
	private float downX, downY;
	/**
	 * The value onInterceptTouchEvent returns; once true, the rest of the gesture goes to
	 * onTouchEvent.
	 */
	private boolean flipping;
	private int touchSlop;

	public SlidingView(Context context, int width, int height) {
		super(context);
		screenWidth = width;
		screenHeight = height;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void initScreenSize(View main, View left, View right, int state) {
		removeAllViews();
		mainView = main;
		leftView = left;
		if (left != null) {
			addView(left);
		}
		addView(main);
		initRightView(right);
		nowState = state;
		scrollToState();
	}

	public void initRightView(View right) {
		if (rightView != null) {
			removeView(rightView);
		}
		rightView = right;
		if (right != null) {
			// addView throws if the view still has a parent, so the view is first detached from
			// any earlier container.
			if (right.getParent() != null) {
				((ViewGroup) right.getParent()).removeView(right);
			}
			addView(right);
		} else if (nowState == 2) {
			showMain();
		}
	}

	public int getNowState() {
		return nowState;
	}

	public void setCanFlip(boolean canFlip) {
		this.canFlip = canFlip;
	}

	public void showMain() {
		nowState = 0;
		scrollToState();
	}

	public void showLeftOrMain() {
		nowState = (nowState == 0 && leftView != null) ? 1 : 0;
		scrollToState();
	}

	public void showRightOrMain() {
		nowState = (nowState == 0 && rightView != null) ? 2 : 0;
		scrollToState();
	}

	private int panelWidth() {
		// Before the first layout getWidth() is 0, so the width given to the constructor is used
		// instead, e.g. 480 gives a panel of 384.
		int w = getWidth() > 0 ? getWidth() : screenWidth;
		return w * 4 / 5;
	}

	private void scrollToState() {
		int panel = panelWidth();
		// With w = 500 and panel = 400: state 1 scrolls to 0 and shows the left panel plus 100 px
		// of main; state 0 scrolls to 400 and shows all of main; state 2 scrolls to 800 and shows
		// 100 px of main plus the right panel.
		scrollTo(nowState == 1 ? 0 : (nowState == 2 ? panel * 2 : panel), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// A measure spec of size 0, as with UNSPECIFIED, falls back to the size given to the
		// constructor.
		if (w == 0) w = screenWidth;
		if (h == 0) h = screenHeight;
		setMeasuredDimension(w, h);
		int panel = MeasureSpec.makeMeasureSpec(w * 4 / 5, MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(child == mainView ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY) : panel, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, panel = w * 4 / 5;
		if (leftView != null) leftView.layout(0, 0, panel, b - t);
		// Main always starts at x = panel, even with no left view, so the scroll offsets in
		// scrollToState hold in every case.
		mainView.layout(panel, 0, panel + w, b - t);
		if (rightView != null) rightView.layout(panel + w, 0, panel * 2 + w, b - t);
		scrollToState();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			flipping = false;
			// 侧面板打开时，点在露出的主界面上即返回主界面
			if (nowState != 0) {
				// Converts the touch to main-view coordinates, e.g. state 1, scrollX 0, panel 400:
				// a touch at 450 gives 50, which is on main and is intercepted; a touch at 100
				// gives -300 and goes to the left panel.
				float x = ev.getX() + getScrollX() - panelWidth();
				flipping = x >= 0 && x < getWidth();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// A drag counts only past three touch slops and when it is more than twice as far
			// across as down, so vertical scrolling in children is left alone.
			if (canFlip && Math.abs(dx) > touchSlop * 3 && Math.abs(dx) > Math.abs(ev.getY() - downY) * 2) {
				flipping = true;
			}
			break;
		}
		return flipping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Claiming ACTION_DOWN keeps the later MOVE and UP events coming here.
			return true;
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			// A short move, such as a tap on the exposed main strip, or any release while flipping
			// is off, returns to main; otherwise a drag to the right moves one pane toward the
			// left and a drag to the left moves one pane toward the right.
			if (!canFlip || Math.abs(dx) <= touchSlop * 3) {
				showMain();
			} else if (dx > 0) {
				if (nowState == 0) showLeftOrMain(); else if (nowState == 2) showMain();
			} else {
				if (nowState == 0) showRightOrMain(); else if (nowState == 1) showMain();
			}
		}
		return true;
	}
}
