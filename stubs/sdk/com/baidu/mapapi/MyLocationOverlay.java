// Stand-in for the Baidu map SDK (com.baidu.mapapi): the overlay that follows the device's own position (Android's
// GPS and network fixes) and draws it as a dot.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class MyLocationOverlay extends Overlay implements LocationListener {
	private Context context;
	private MapView mapView;
	private GeoPoint myLocation;
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
	}

	public boolean enableMyLocation() {
		if (enabled) {
			return true;
		}
		enabled = true;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			try {
				lm.requestLocationUpdates(provider, 5000, 0, this, Looper.getMainLooper());
				Location last = lm.getLastKnownLocation(provider);
				if (myLocation == null && last != null) {
					onLocationChanged(last);
				}
			} catch (RuntimeException e) {
				// no such provider, or no permission
			}
		}
		return true;
	}

	public void disableMyLocation() {
		if (enabled) {
			enabled = false;
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		}
	}

	/**
	 * No compass in this stub: this always returns false and no heading is drawn, while the real
	 * overlay starts the compass.
	 */
	public boolean enableCompass() {
		return false;
	}

	public void disableCompass() {
	}

	public GeoPoint getMyLocation() {
		return myLocation;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (myLocation != null && !shadow) {
			Point p = mapView.toPixels(myLocation);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xFF2266DD);
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
	}

	public void onLocationChanged(Location location) {
		myLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		mapView.postInvalidate();
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
