// Stand-in for the Baidu map SDK class com.baidu.mapapi.MKLocationManager: hands location requests on to
// Android's LocationManager (GPS and network providers) and passes each fix to the listeners.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MKLocationManager {
	private static final String[] KHH_PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
	private LocationManager mSystemManager = null;
	private List<LocationListener> mListeners = new CopyOnWriteArrayList<LocationListener>();
	private boolean mIsActive = false;
	private boolean mIsRegistered = false;

	private android.location.LocationListener mSystemListener = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			for (LocationListener listener : mListeners) {
				listener.onLocationChanged(location);
			}
		}
	};

	MKLocationManager(Context context) {
		mSystemManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (null != listener && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
		updateRegistration();
	}

	public void removeUpdates(LocationListener listener) {
		mListeners.remove(listener);
		updateRegistration();
	}

	void removeAllUpdates() {
		mListeners.clear();
		updateRegistration();
	}

	void setActive(boolean isActive) {
		mIsActive = isActive;
		updateRegistration();
	}

	/**
	 * Listens to the platform only while started and wanted by at least one listener.
	 */
	private void updateRegistration() {
		boolean isWanted = mIsActive && !mListeners.isEmpty();
		if (null == mSystemManager || isWanted == mIsRegistered) {
			return;
		}
		try {
			if (isWanted) {
				List<String> providers = mSystemManager.getAllProviders();
				for (String provider : KHH_PROVIDERS) {
					if (null != providers && providers.contains(provider)) {
						mSystemManager.requestLocationUpdates(provider, 0, 0, mSystemListener, Looper.getMainLooper());
					}
				}
			} else {
				mSystemManager.removeUpdates(mSystemListener);
			}
			mIsRegistered = isWanted;
		} catch (RuntimeException e) {
			Log.e("com.baidu.mapapi", "MKLocationManager: " + e);
		}
	}
}
