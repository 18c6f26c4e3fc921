/*
 * Keeps the user's location in UserPreferences with the help of MyLocationUtil.
 * startLocationService registers a callback; each fix goes through handleLocation, which stores
 * the coordinates and GPS flag and, only if that store succeeds, asks MyLocationUtil for the
 * address of those coordinates. An address delivered to the callback is saved as detail text, a
 * fixed country, a province and a city, and then SignInBroadCastReceiver is sent code 20.
 * stopLocationService destroys the map manager, and the single instance holds the application
 * context.
 */
package com.obtedor.xcard.ui.manager;

import android.content.Context;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKGeocoderAddressComponent;
import com.obtedor.xcard.ui.broadcast.SignInBroadCastReceiver;
import com.obtedor.xcard.util.MyLocationUtil;
import com.obtedor.xcard.util.UserPreferences;

import java.util.Objects;

public class MyLocationManager {

	public static MyLocationManager getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new MyLocationManager(context.getApplicationContext());
		}
		
		return mInstance;
	}
	
	/**
	 * With a null context all three fields stay null, so both service methods return false.
	 */
	protected MyLocationManager(Context context) {
		
		if (context != null) {
			mContext = context;
			mUserPreferences = UserPreferences.getInstance(mContext);
			mLocationUtil = MyLocationUtil.getInstance(mContext);
		}
		
	}
	
	public boolean startLocationService() {
		
		boolean mResult = false;
		
		if (mContext != null &&
				mLocationUtil != null) {
			// MyLocationCallBack is an inner class of MyLocationUtil, so it is built on that
			// instance; geo point results are ignored.
			mLocationUtil.getLocation(
					Objects.requireNonNull(mLocationUtil).new MyLocationCallBack() {
						
						public void run(double latitude, double longitude, boolean isFromGPS) {
							handleLocation(latitude, longitude, isFromGPS);
						}

						public void getLocation(GeoPoint geoPoint) {
							
						}

						// The broadcast is sent only after the address fields are stored, and not
						// at all for a null address.
						public void getAddress(MKGeocoderAddressComponent address) {
							if (address != null) {
								storeLocationAddress(address);
								
								SignInBroadCastReceiver.sendBroadcast(mContext, 
										20);
							}
						}
					});
			
			mResult = true;
		}
		
		return mResult;
	}
	
	public boolean stopLocationService() {
		
		boolean mResult = false;
		
		if (mContext != null &&
				mLocationUtil != null) {
			mLocationUtil.destroyBMapManager();
			mResult = true;
		}
		
		return mResult;
	}
	
	protected boolean handleLocation(double latitude, double longitude, boolean isFromGPS) {
		
		boolean mResult = storeLocation(latitude, longitude, isFromGPS);
		
		if (mResult == false) {
			return mResult;
		}
		
		mResult = fetchLocationAddress(latitude, longitude);
		
		return mResult;
	}
	
	protected boolean storeLocation(double latitude, double longitude, boolean isFromGPS) {
		
		boolean mResult = false;
		
		if (mUserPreferences != null) {
			mResult = mUserPreferences.setLocation(latitude, longitude, isFromGPS);
		}
		
		return mResult;
	}
	
	/**
	 * Returns true even when doFetchLocationAddress returns false for a missing MyLocationUtil.
	 */
	protected boolean fetchLocationAddress(double latitude, double longitude) {
		
		doFetchLocationAddress(latitude, longitude);
		
		return true;
	}
	
	public boolean doFetchLocationAddress(double latitude, double longitude) {
		
		boolean mResult = false;
		
		if (mLocationUtil == null) {
			return mResult;
		}
		
		// The request is only handed to MyLocationUtil here; this method returns no address.
		mLocationUtil.getAddress(latitude, longitude);
		
		mResult = true;
		return mResult;
	}
	
	protected boolean storeLocationAddress(MKGeocoderAddressComponent addr) {
		
		boolean mResult;
		
		if (mUserPreferences != null && addr != null) {
			
			//detail
			String addrDetail = mLocationUtil.toAddressDetail(addr);
			mUserPreferences.setLocationAddress(addrDetail);
			
			//country
			String country = "中国";
			mUserPreferences.setLocationAddressCountry(country);
			
			//province
			String province = addr.province;
			mUserPreferences.setLocationAddressProvince(province);
			
			//city
			String city = addr.city;
			mUserPreferences.setLocationAddressCity(city);
			
			mResult = true;
		}
		else {
			mResult = false;
		}
		
		return mResult;
	}
	
	private static MyLocationManager mInstance = null;
	
	private Context mContext = null;
	private UserPreferences mUserPreferences = null;
	private MyLocationUtil mLocationUtil = null;
	
}
