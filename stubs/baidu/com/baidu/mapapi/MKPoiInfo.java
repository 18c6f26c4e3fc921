// Stand-in for the Baidu map SDK class com.baidu.mapapi.MKPoiInfo: one place found by a search.
package com.baidu.mapapi;

public class MKPoiInfo {
	public GeoPoint pt = null;
}
