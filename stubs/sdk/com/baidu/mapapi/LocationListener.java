// Stand-in for the Baidu map SDK (com.baidu.mapapi): the listener that is handed location fixes.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
