/*
 * Connects to the Baidu map SDK to get the device position and to geocode in both directions,
 * leaving the key, the provider name and the actual update and search calls to subclasses. The
 * constructor initializes and starts the map manager, then builds the location listener, the
 * search listener and a Handler, in that order. getLocation stores one shared callback and asks
 * the subclass to start updates. Location fixes reach that callback through MyLocationListener,
 * and geocoding results through MySearchListener, which then posts a request to stop updates.
 * Every result goes to the callback from the most recent getLocation call.
 */
package com.ralbera.middleware.map;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Location;
import android.os.Handler;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKGeocoderAddressComponent;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;

public abstract class BaseLocationUtil {
	protected BMapManager mBMapMgr = null;
	protected String mApiKey = null;
    protected LocationListener mListener = null;
    protected MKSearchListener mSearchListener = null;
    protected MyLocationCallBack mCallBack = null;
    protected Handler mHandler = null;
    protected Context mContext = null;
	protected final int KHH_MAP_ADDRESS_MAX_NUM = 8;
    
	protected abstract String getAPIKey();
	protected abstract void removeUpdates(LocationListener listener);
    protected abstract void requestLocationUpdates(LocationListener listener);
    protected abstract void notifyLocationResetting();
    
    protected abstract String getGpsProvider();
    protected abstract String toCityCode(Address address);
    
    protected abstract void getAddress(double dLatitude, double dLongtitude);
    abstract public void getLocationAddress(String strAddress, String strCity);
    
    
	/**
	 * getAPIKey runs here, inside the base constructor, before any subclass field initializers, so
	 * overrides must not depend on subclass state. With a null context or an empty key the manager
	 * is never started and mHandler stays null, which makes getLocation do nothing.
	 */
	public BaseLocationUtil(Context context) {
		if (context != null) {
			mContext = context;
			mBMapMgr = new BMapManager(mContext);
			if (mBMapMgr != null) {
				mApiKey = getAPIKey();
				if (mApiKey != null && mApiKey.length() > 0) {
					mBMapMgr.init(mApiKey,
							new MKGeneralListener(){
								@Override
								public void onGetNetworkState(int iError) {
									// Any network-state report, whatever its error code, calls the
									// subclass's notifyLocationResetting.
									notifyLocationResetting();
								}
								@Override
								public void onGetPermissionState(int iError) {
								}
							});
					// Started once here; LocationUtil starts it again on each update request
					// because its removeUpdates stops it.
					mBMapMgr.start();
					mListener = new MyLocationListener();
					if (mListener != null) {
				        mSearchListener = new MySearchListener();
				        if (mSearchListener != null) {
				        	mHandler = new Handler();
				        	if (mHandler != null) {
				        	}
				        }
					}
				}
			}
		}
	}

	/**
	 * Replaces any earlier callback, so a second call redirects all later fixes and geocoding
	 * results to the new one. Does nothing if the constructor did not finish its setup, since
	 * mHandler is then null.
	 */
	public void getLocation(MyLocationCallBack callBack) {
		if (callBack != null && mContext != null && mHandler != null) {
			mCallBack = callBack;
			// Without a listener, report an empty, non-GPS position at once
			if (mListener == null) {
				mCallBack.run(0, 0, false);
			} else {
				requestLocationUpdates(mListener);
			}
		}
    }
    
    /**
     * Non-static inner class, so each callback is created against an enclosing instance, e.g.
     * util.new MyLocationCallBack() {...}. run receives fixes, getAddress receives
     * reverse-geocoding results and getLocation receives forward-geocoding results.
     */
    public abstract class MyLocationCallBack {
	    public abstract void run(double dLatitude, double dLongtitude, boolean isByGps);
	    public abstract void getAddress(MKGeocoderAddressComponent addressComponent);
	    public abstract void getLocation(GeoPoint geoPoint);
    }
    
    private class MyLocationListener implements LocationListener {
        public void onLocationChanged(Location location) {
        	if (location != null && mCallBack != null) {
        		boolean isGps = false;
        		
        		String providerString = location.getProvider();
        		String GpsProvider = getGpsProvider();
        		// The comparison ignores case, so a provider "GPS" matches "gps"; a null on either
        		// side leaves the fix marked as not from GPS.
        		if (providerString != null && GpsProvider != null && providerString.equalsIgnoreCase(GpsProvider)) {
        			isGps = true;
        		}
        		double dLatitude = location.getLatitude();
        		double dLongiTude = location.getLongitude();
        		mCallBack.run(dLatitude, dLongiTude, isGps);
        	}
        }
    }

	/**
	 * Builds loose requirements: medium accuracy, low power, and no altitude, speed, bearing or
	 * cost.
	 */
	protected Criteria getCriteria() {
		Criteria criteria = new Criteria();
		if (criteria == null) {
			criteria = null;
		}
		else {
			criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			criteria.setAltitudeRequired(false);
			criteria.setSpeedRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(false);
		}
		
		return criteria;
	}
	
	/**
	 * Location.distanceBetween writes the distance in meters into results[0]; one slot is enough
	 * because bearings are only written when the array is longer. The int cast truncates, so
	 * 1234.9 m becomes 1234.
	 */
	public int countDistance(double dInitialStartLatitude,  double dInitialStartLongiTude,
			double dInitialEndLatitude, double dInitialEndLongiTude) {
		int distance = 0;
		float[] results = new float[1];
		Location.distanceBetween(dInitialStartLatitude, dInitialStartLongiTude,
				dInitialEndLatitude, dInitialEndLongiTude, results);
		distance = (int)results[0];
		
		return distance;
	}

	private class MySearchListener implements MKSearchListener {
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		}
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
	    }
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
	    }
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}
	    /**
	     * A non-zero error or a null result is dropped without stopping updates.
	     */
	    public void onGetAddrResult(MKAddrInfo result, int iError) {
	        if (iError == 0 && result != null) {
	        	int iType = result.type;
	        	// 1: reverse geocode result (address), 0: geocode result (point)
	        	if (1 == iType) {
	            	MKGeocoderAddressComponent addressComponent = result.addressComponents;
	            	if (addressComponent != null) {
	            		mCallBack.getAddress(addressComponent);
	            	}
	        	}
	        	else if (0 == iType) {
	            	GeoPoint geoPoint = result.geoPt;
	            	if (geoPoint != null) {
	            		mCallBack.getLocation(geoPoint);
	            	}
	        	}
	        	// Stops updates after any successful result, posted to the Handler so
	        	// removeUpdates runs on the looper of the thread that created this object.
	        	mHandler.post(new Runnable() {
					public void run() {
						removeUpdates(mListener);
					}
				});
	        }
	    }
	}

	/**
	 * Joins province, city and the detail from toAddressDetail with no separators, skipping null
	 * or empty parts: province "P", city "C", detail "D1" gives "PCD1". A null component returns
	 * null; all parts empty returns an empty string.
	 */
	public String toAddress(MKGeocoderAddressComponent addressComponent) {
		String strAddress = null;
		
		if (addressComponent != null) {
			StringBuffer str = new StringBuffer();
			if (str != null) {
				String strProvinceName = addressComponent.province;
				String strCityName = addressComponent.city; 
				String strDetail = toAddressDetail(addressComponent);
				if (strProvinceName != null && strProvinceName.length() > 0) {
					str.append(strProvinceName);
				}
				if (strCityName != null && strCityName.length() > 0) {
					str.append(strCityName);
				}
				if (strDetail != null && strDetail.length() > 0) {
					str.append(strDetail);
				}
				
				strAddress = str.toString();
			}
		}
		
		return strAddress;
	}
	
	/**
	 * Joins district, street and street number the same way, e.g. district "D", street "S", number
	 * "12" gives "DS12".
	 */
	public String toAddressDetail(MKGeocoderAddressComponent addressComponent) {
		String strAddressDetail = null;
		
		if (addressComponent != null) {
			String strDistrict = addressComponent.district;
			String strStreet = addressComponent.street;
			String strStreetNumber = addressComponent.streetNumber;

			StringBuffer str = new StringBuffer();
			if (str != null) {
				if (strDistrict != null && strDistrict.length() > 0) {
					str.append(strDistrict);
				}
				if (strStreet != null && strStreet.length() > 0) {
					str.append(strStreet);
				}
				if (strStreetNumber != null && strStreetNumber.length() > 0) {
					str.append(strStreetNumber);
				}
				
				strAddressDetail = str.toString();
			}
		}
		
		return strAddressDetail;
	}

	/**
	 * Releases the SDK manager; the field is not cleared, and nothing here rebuilds it.
	 */
	public void destroyBMapManager() {
		if (mBMapMgr != null) {
			mBMapMgr.destroy();
		}
	}
}
