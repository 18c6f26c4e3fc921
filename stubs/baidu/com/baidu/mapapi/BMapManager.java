// Stand-in for the Baidu map SDK class com.baidu.mapapi.BMapManager: the map engine's lifecycle. Position
// fixes come from Android's LocationManager (MKLocationManager), searches from Android's Geocoder (MKSearch).
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private Context mContext = null;
	private MKGeneralListener mGeneralListener = null;
	private MKLocationManager mLocationManager = null;
	private boolean mIsStarted = false;

	public BMapManager(Context context) {
		mContext = context;
	}

	/**
	 * The key is not checked with a server; only an empty one fails. The listener hears of network
	 * failures of the searches.
	 */
	public boolean init(String strKey, MKGeneralListener listener) {
		mGeneralListener = listener;
		return null != mContext && null != strKey && strKey.length() > 0;
	}

	/**
	 * Location updates are delivered only while the manager is started.
	 */
	public boolean start() {
		mIsStarted = true;
		if (null != mLocationManager) {
			mLocationManager.setActive(true);
		}
		return true;
	}

	public boolean stop() {
		mIsStarted = false;
		if (null != mLocationManager) {
			mLocationManager.setActive(false);
		}
		return true;
	}

	/**
	 * Stops and drops every location listener; a later start() begins afresh.
	 */
	public void destroy() {
		stop();
		if (null != mLocationManager) {
			mLocationManager.removeAllUpdates();
		}
	}

	public MKLocationManager getLocationManager() {
		if (null == mLocationManager && null != mContext) {
			mLocationManager = new MKLocationManager(mContext);
			mLocationManager.setActive(mIsStarted);
		}
		return mLocationManager;
	}

	Context getContext() {
		return mContext;
	}

	void notifyNetworkError(int iError) {
		if (null != mGeneralListener) {
			mGeneralListener.onGetNetworkState(iError);
		}
	}
}
