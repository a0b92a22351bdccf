// Stand-in for the Baidu map SDK (com.baidu.mapapi): the location service; it hands Android's own GPS and network fixes to the
// registered LocationListeners while the BMapManager is started.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKLocationManager {
	private Context context;
	private List<LocationListener> listeners = new ArrayList<LocationListener>();
	private long minTime = 5000;
	private boolean started;

	private android.location.LocationListener systemListener = new android.location.LocationListener() {
		public void onLocationChanged(Location location) {
			for (LocationListener l : new ArrayList<LocationListener>(listeners)) {
				l.onLocationChanged(location);
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	MKLocationManager(Context context) {
		this.context = context;
	}

	/**
	 * Only min is used, as seconds between system updates, and it takes effect at the next start;
	 * max is ignored in this stub.
	 */
	public boolean setNotifyInternal(int max, int min) {
		minTime = min * 1000L;
		return true;
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
	}

	void start() {
		if (started) {
			return;
		}
		started = true;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return;
		}
		Location last = null;
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			try {
				lm.requestLocationUpdates(provider, minTime, 0, systemListener, Looper.getMainLooper());
				if (last == null) {
					last = lm.getLastKnownLocation(provider);
				}
			} catch (RuntimeException e) {
				// no such provider, or no permission
			}
		}
		// a fix the system already has is handed on at once, as a first fix
		if (last != null) {
			final Location fix = last;
			// The last known fix is posted instead of being delivered at once, so a stop before
			// the main looper runs drops it.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (started) {
						systemListener.onLocationChanged(fix);
					}
				}
			});
		}
	}

	void stop() {
		if (!started) {
			return;
		}
		started = false;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			lm.removeUpdates(systemListener);
		}
	}
}
