// Stand-in for the Baidu map SDK class com.baidu.mapapi.MapActivity: the Activity that hosts a MapView.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	private BMapManager mBMapMgr = null;

	/**
	 * Binds the map engine to this activity; false without one.
	 */
	public boolean initMapActivity(BMapManager bMapMgr) {
		mBMapMgr = bMapMgr;
		return null != mBMapMgr;
	}

	protected abstract boolean isRouteDisplayed();
}
