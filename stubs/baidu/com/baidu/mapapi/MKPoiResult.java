// Stand-in for the Baidu map SDK class com.baidu.mapapi.MKPoiResult: the places a search found.
package com.baidu.mapapi;

import java.util.List;

public class MKPoiResult {
	private List<MKPoiInfo> mPois = null;

	MKPoiResult(List<MKPoiInfo> pois) {
		mPois = pois;
	}

	/**
	 * Returns null when there is no place at that index.
	 */
	public MKPoiInfo getPoi(int index) {
		if (null == mPois || index < 0 || index >= mPois.size()) {
			return null;
		}
		return mPois.get(index);
	}
}
