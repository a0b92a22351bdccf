// Stand-in for the Baidu map SDK (com.baidu.mapapi): coordinate conversion. The stand-in map draws in the coordinates
// it is given, so both steps hand the point back unchanged.
package com.baidu.mapapi;

public class CoordinateConvert {
	public static GeoPoint fromGcjToBaidu(GeoPoint point) {
		return point;
	}

	public static GeoPoint bundleDecode(GeoPoint point) {
		return point;
	}
}
