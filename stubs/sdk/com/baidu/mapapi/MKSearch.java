// Stand-in for the Baidu map SDK (com.baidu.mapapi): the search service; reverseGeocode answers with the city whose centre is nearest.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

public class MKSearch {
	// city, centre latitude, centre longitude (degrees)
	private static final Object[][] CITIES = {
		{"北京市", 39.9042, 116.4074},
		{"上海市", 31.2304, 121.4737},
		{"广州市", 23.1291, 113.2644},
		{"深圳市", 22.5431, 114.0579},
		{"天津市", 39.3434, 117.3616},
		{"重庆市", 29.5630, 106.5516},
		{"成都市", 30.5728, 104.0668},
		{"武汉市", 30.5928, 114.3055},
		{"南京市", 32.0603, 118.7969},
		{"杭州市", 30.2741, 120.1551},
		{"西安市", 34.3416, 108.9398},
		{"沈阳市", 41.8057, 123.4315},
	};

	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/**
	 * Unlike the real search, no request is made: only the city field is filled in, the answer is
	 * posted to the main looper with error 0, and the call returns 0 whenever a listener and point
	 * exist.
	 */
	public int reverseGeocode(GeoPoint point) {
		if (listener == null || point == null) {
			return -1;
		}
		final MKAddrInfo info = new MKAddrInfo();
		info.geoPt = point;
		double lat = point.getLatitudeE6() / 1E6, lon = point.getLongitudeE6() / 1E6;
		double best = Double.MAX_VALUE;
		for (Object[] c : CITIES) {
			double dLat = lat - (Double) c[1], dLon = (lon - (Double) c[2]) * Math.cos(Math.toRadians(lat));
			double d = dLat * dLat + dLon * dLon;
			if (d < best) {
				best = d;
				info.addressComponents.city = (String) c[0];
			}
		}
		final MKSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				l.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}
}
