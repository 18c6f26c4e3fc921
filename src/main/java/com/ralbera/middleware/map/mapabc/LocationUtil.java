/*
 * Supplies the Baidu SDK calls that the base class leaves abstract for location updates and
 * geocoding, while still leaving the key and provider methods to subclasses. The constructor takes
 * the location manager from the base class's started manager and binds an MKSearch to the base
 * search listener, so results of getAddress and getLocationAddress come back through
 * onGetAddrResult.
 */
package com.ralbera.middleware.map.mapabc;

import android.content.Context;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKSearch;
import com.ralbera.middleware.map.BaseLocationUtil;

public abstract class LocationUtil extends BaseLocationUtil {
	private MKLocationManager mLocationManager = null;
	private MKSearch mSearch = null;

	public LocationUtil(Context context) {
		super(context);
		if (mBMapMgr != null) {
			mLocationManager = mBMapMgr.getLocationManager();
			mSearch = new MKSearch();
			if (mSearch != null) {
				mSearch.init(mBMapMgr, mSearchListener);
			}
		}
	}

	@Override
	protected void requestLocationUpdates(LocationListener listener) {
		// The manager is restarted every time because removeUpdates below stops it.
		if (mLocationManager != null) {
			mBMapMgr.start();
			mLocationManager.requestLocationUpdates(listener);
		}
	}

	@Override
	protected void removeUpdates(LocationListener listener) {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(listener);
			mBMapMgr.stop();
		}
	}

	@Override
	public void getAddress(double dLatitude, double dLongtitude) {
		if (mContext == null || mApiKey == null || mApiKey.length() <= 0
				|| mSearch == null) {
			return;
		}
		else {
			// GeoPoint takes coordinates in micro-degrees
			GeoPoint geoPoint = new GeoPoint((int) (dLatitude * 1e6),
											 (int) (dLongtitude * 1e6));
			if (geoPoint != null) {
				// Asynchronous: the address arrives later in onGetAddrResult as a type 1 result.
				// The coordinates become micro-degrees by truncation, e.g. 30.5 becomes 30500000.
				mSearch.reverseGeocode(geoPoint);
			}
		}
	}
	@Override
	public void getLocationAddress(String strAddress, String strCity) {
		if (strAddress == null || strAddress.length() <= 0
				|| strCity == null || strCity.length() <= 0 
				|| mContext == null || mApiKey == null 
				|| mApiKey.length() <= 0 || mSearch == null) {
			return;
		}
		else {
			// Needs a non-empty address and city; the point comes back in onGetAddrResult as a
			// type 0 result.
			mSearch.geocode(strAddress, strCity);
		}
	}
}
