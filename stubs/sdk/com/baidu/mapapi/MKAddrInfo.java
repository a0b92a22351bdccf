// Stand-in for the Baidu map SDK (com.baidu.mapapi): a reverse-geocode answer.
package com.baidu.mapapi;

public class MKAddrInfo {
	public GeoPoint geoPt;
	public MKGeocoderAddressComponent addressComponents = new MKGeocoderAddressComponent();
}
