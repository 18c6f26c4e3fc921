// Stand-in for the Baidu map SDK interface com.baidu.mapapi.Projection: map position to screen pixels.
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);
}
