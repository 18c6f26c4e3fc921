// Stand-in for the Baidu map SDK class com.baidu.mapapi.MKAddrInfo: a geocode (type 0) or reverse-geocode (type 1) result.
package com.baidu.mapapi;

public class MKAddrInfo {
	public int type = 0;
	public GeoPoint geoPt = null;
	public MKGeocoderAddressComponent addressComponents = null;
}
