// Stand-in for the Baidu map SDK class com.baidu.mapapi.MapController: moves and zooms a MapView.
package com.baidu.mapapi;

public class MapController {
	private static final int KHH_ZOOM_MIN = 3;
	private static final int KHH_ZOOM_MAX = 18;
	private MapView mMapView = null;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void animateTo(GeoPoint geoPoint) {
		if (null != geoPoint) {
			mMapView.setCenter(geoPoint);
		}
	}

	/**
	 * Clamps to the levels 3 to 18 and returns the level set.
	 */
	public int setZoom(int zoomLevel) {
		int level = Math.max(KHH_ZOOM_MIN, Math.min(KHH_ZOOM_MAX, zoomLevel));
		mMapView.setZoomLevel(level);
		return level;
	}
}
