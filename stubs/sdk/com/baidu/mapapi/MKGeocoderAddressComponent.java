// Stand-in for the Baidu map SDK (com.baidu.mapapi): the address parts of a reverse-geocode answer.
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String city;
}
