/*
 * Custom view that draws a vertical wheel of text items from an AbstractWheelTextAdapter, centred
 * on currentItem inside a highlighted band. A drag adds to a pixel offset and moves currentItem
 * one item each time the offset passes half an item. On release a fling adds whole-item steps and
 * the offset resets to zero. Index changes made through step and setCurrentItem wrap in cyclic
 * mode and notify the changing listeners, and the scrolling listeners bracket each drag.
 */
package com.vallavex.qiye.datapicker;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.vallavex.qiye.datapicker.adapter.AbstractWheelTextAdapter;

/**
 * 滚轮选择器：显示当前项及上下相邻项，拖动或快速滑动按整项滚动
 */
public class WheelView extends View {
	private AbstractWheelTextAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean cyclic = false;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GestureDetector gestureDetector;
	private boolean scrolling;
	/**
	 * lastY is the previous touch y; offset is how far the drawn items are shifted from rest, held
	 * within half an item while dragging.
	 */
	private float lastY, offset;
	private int flingItems;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFF4F4F4);
		paint.setTextAlign(Paint.Align.CENTER);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Converts velocity to items: with item height 72, an upward fling of −2880 px/s
				// gives 2880 / 576 = 5 items forward. The sign is flipped because upward finger
				// motion advances the wheel.
				flingItems = (int) (-velocityY / (itemHeight() * 8));
				return true;
			}
		});
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		// Keeps the index inside the new adapter, and an empty adapter leaves it at 0; layout is
		// requested because row height comes from the adapter's text size.
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps into range: −1 with 12 items gives (−1 % 12 + 12) % 12 = 11.
			index = (index % count + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemHeight() {
		// Row height is twice the text size in scaled pixels, so 18 at a scaled density of 2 gives
		// 72 px.
		int size = adapter == null ? 18 : adapter.getTextSize();
		return (int) (size * getResources().getDisplayMetrics().scaledDensity * 2);
	}

	/** 移动一项，到头且不循环时返回 false */
	private boolean step(int delta) {
		int next = currentItem + delta;
		// Without cyclic mode, a null adapter or a move past either end refuses the step, which
		// the touch loops use to clamp.
		if (!cyclic && (next < 0 || adapter == null || next >= adapter.getItemsCount())) {
			return false;
		}
		setCurrentItem(next);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int minWidth = (int) (60 * getResources().getDisplayMetrics().density);
		// Height asks for visibleItems rows, but resolveSize lets an exact or at-most spec
		// override it.
		setMeasuredDimension(getDefaultSize(minWidth, widthMeasureSpec),
				resolveSize(itemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = itemHeight();
		float cy = getHeight() / 2f;
		paint.setColor(0xFFCFE0F5);
		canvas.drawRect(0, cy - h / 2f, getWidth(), cy + h / 2f, paint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		paint.setTextSize(h / 2f);
		// One extra row past each side of the visible count is drawn, so rows sliding in during a
		// drag appear; with 5 visible items, i runs from −3 to 3.
		for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(i == 0 ? 0xFF000000 : 0xFF888888);
			// The text is half the row height, and the baseline sits h/6 below the row centre so
			// the glyphs centre roughly on it.
			canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, cy + i * h + offset + h / 6f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || !isEnabled()) {
			return true;
		}
		// The detector sees each event before the switch, so on release onFling has already set
		// flingItems when the UP case reads it.
		gestureDetector.onTouchEvent(event);
		int h = itemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			flingItems = 0;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down past half an item shows the previous item and moves the offset back by
			// one row; with h 72, an offset of 40 becomes −32. At a non-cyclic end the offset is
			// held at half an item.
			while (offset > h / 2f) {
				if (!step(-1)) {
					offset = h / 2f;
					break;
				}
				offset -= h;
			}
			while (offset < -h / 2f) {
				if (!step(1)) {
					offset = -h / 2f;
					break;
				}
				offset += h;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Steps once per fling item until the count runs out or an end is reached; the offset
			// then snaps to 0, so the current item sits in the band.
			for (int i = 0; i < Math.abs(flingItems) && step(flingItems > 0 ? 1 : -1); i++) {
			}
			flingItems = 0;
			offset = 0;
			// The finished callback fires only if a move started a scroll, so a plain tap reports
			// nothing.
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
			}
			invalidate();
			break;
		}
		return true;
	}
}
