// Stand-in for the Baidu map SDK class com.baidu.mapapi.MapView: a plain view that draws no map, only its
// overlays, placed by a projection around the centre point at the zoom level.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private MapController mController = new MapController(this);
	private List<Overlay> mOverlays = new ArrayList<Overlay>();
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoomLevel = 12;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	/**
	 * There is no map to zoom, so no zoom controls are shown.
	 */
	public void setBuiltInZoomControls(boolean isOn) {
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/**
	 * Web Mercator at the zoom level (256 pixels for the world at level 0), with the centre point in
	 * the middle of the view.
	 */
	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				Point point = (null != out) ? out : new Point();
				GeoPoint geoPoint = (null != in) ? in : mCenter;
				double scale = 256 * Math.pow(2, mZoomLevel);
				point.x = getWidth() / 2 + (int) Math.round((toX(geoPoint) - toX(mCenter)) * scale);
				point.y = getHeight() / 2 + (int) Math.round((toY(geoPoint) - toY(mCenter)) * scale);
				return point;
			}
		};
	}

	void setCenter(GeoPoint geoPoint) {
		mCenter = geoPoint;
		invalidate();
	}

	void setZoomLevel(int zoomLevel) {
		mZoomLevel = zoomLevel;
		invalidate();
	}

	private static double toX(GeoPoint geoPoint) {
		return geoPoint.getLongitudeE6() / 1e6 / 360.0;
	}

	private static double toY(GeoPoint geoPoint) {
		double sinLat = Math.sin(Math.toRadians(geoPoint.getLatitudeE6() / 1e6));
		return -Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			if (overlay.draw(canvas, this, false, getDrawingTime())) {
				invalidate();
			}
		}
	}
}
