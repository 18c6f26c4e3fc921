/*
 * Adapts the shared LocationUtil engine to this app with one process-wide instance. It takes its
 * API key from a string resource, uses GPS as the provider and shows the app's location-error
 * notice. toCityCode never resolves a city code.
 */
package com.obtedor.xcard.util;

import android.content.Context;
import android.location.Address;
import android.location.LocationManager;

import com.obtedor.xcard.R;
import com.ralbera.middleware.map.mapabc.LocationUtil;

/**
 * The app's location and address lookup. Build it first on a thread with a Looper (the UI thread).
 */
public class MyLocationUtil extends LocationUtil {

	private static MyLocationUtil mInstance = null;

	/**
	 * Returns null when called with a null context before the first creation, and later calls
	 * ignore their context. The application context is stored so that the long-lived instance does
	 * not keep an activity alive.
	 */
	public static MyLocationUtil getInstance(Context context) {
		if (null == mInstance && null != context) {
			mInstance = new MyLocationUtil(context.getApplicationContext());
		}
		return mInstance;
	}

	private MyLocationUtil(Context context) {
		super(context);
	}

	/**
	 * Runs inside the super constructor, so only the base class's mContext is set.
	 */
	@Override
	protected String getAPIKey() {
		return mContext.getString(R.string.bmap_api_key);
	}

	/**
	 * The map engine reported a network problem: tell the user that location failed.
	 */
	@Override
	protected void notifyLocationResetting() {
		XCardNotifyUtil.LocationError(mContext);
	}

	@Override
	protected String getGpsProvider() {
		return LocationManager.GPS_PROVIDER;
	}

	/**
	 * No city-code table exists in the app.
	 */
	@Override
	protected String toCityCode(Address address) {
		return null;
	}
}
