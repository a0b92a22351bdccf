package com.vallavex.qiye.tools;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtil {
	/**
	 * 是否打开了定位（GPS或网络）
	 */
	public static boolean isEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
