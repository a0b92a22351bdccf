// Stand-in for the Baidu map SDK (com.baidu.mapapi): the map view. Here a plain ViewGroup that draws no map
// tiles: it draws its overlays, places child views at their GeoPoints and hands taps to the overlays.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	GeoPoint center = new GeoPoint(39904200, 116407400);
	int zoom = 12;
	private MapController controller = new MapController(this);
	private List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * These three switches do nothing in this stub: no zoom buttons are shown and double taps
	 * never zoom, unlike the real MapView.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void setDrawOverlayWhenZooming(boolean on) {
	}

	public void setDoubleClickZooming(boolean on) {
	}

	// pixels per degree of latitude at the current zoom (256-pixel world at zoom 0)
	private double scale() {
		return 256.0 * (1 << zoom) / 360.0;
	}

	Point toPixels(GeoPoint p) {
		double s = scale();
		double x = (p.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * s * Math.cos(Math.toRadians(center.getLatitudeE6() / 1E6));
		double y = (center.getLatitudeE6() - p.getLatitudeE6()) / 1E6 * s;
		return new Point(getWidth() / 2 + (int) Math.round(x), getHeight() / 2 + (int) Math.round(y));
	}

	GeoPoint fromPixels(int x, int y) {
		double s = scale();
		double lon = center.getLongitudeE6() / 1E6 + (x - getWidth() / 2) / (s * Math.cos(Math.toRadians(center.getLatitudeE6() / 1E6)));
		double lat = center.getLatitudeE6() / 1E6 - (y - getHeight() / 2) / s;
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int x = 0, y = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				if (lp.point != null) {
					Point p = toPixels(lp.point);
					x = p.x;
					y = p.y;
				}
				int hg = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK, vg = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
				x -= hg == Gravity.CENTER_HORIZONTAL ? w / 2 : hg == Gravity.RIGHT ? w : 0;
				y -= vg == Gravity.CENTER_VERTICAL ? h / 2 : vg == Gravity.BOTTOM ? h : 0;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	/**
	 * No map tiles are drawn beneath the overlays, unlike the real MapView; the overlays are
	 * copied first so one may add or remove overlays while drawing.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			o.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	/**
	 * A drag never pans or zooms the map here, unlike the real MapView: only the lift of a finger
	 * counts, as a tap handed to the topmost overlay first.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this)) {
					break;
				}
			}
		}
		return true;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
