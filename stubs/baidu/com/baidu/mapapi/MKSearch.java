// Stand-in for the Baidu map SDK class com.baidu.mapapi.MKSearch: geocoding, reverse geocoding and place
// search through Android's Geocoder; the platform looks up off the calling thread and each result is posted
// to the main looper for the listener.
package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MKSearch {
	private static final int KHH_RESULT_OK = 0;
	private static final int KHH_ERROR_NETWORK = 2;
	private static final int KHH_ERROR_NOT_FOUND = 100;
	private static final int KHH_POI_MAX_NUM = 10;
	private static final int KHH_TYPE_POI_LIST = 11;

	private BMapManager mBMapMgr = null;
	private MKSearchListener mListener = null;
	private Geocoder mGeocoder = null;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	private interface Reply {
		void deliver(List<Address> found, int iError);
	}

	public boolean init(BMapManager bMapMgr, MKSearchListener listener) {
		mBMapMgr = bMapMgr;
		mListener = listener;
		if (null != mBMapMgr && null != mBMapMgr.getContext()) {
			mGeocoder = new Geocoder(mBMapMgr.getContext());
		}
		return null != mGeocoder && null != mListener;
	}

	/**
	 * Answers through onGetAddrResult with type 1 and the address parts. Returns 0 when the request
	 * was sent, -1 otherwise.
	 */
	public int reverseGeocode(final GeoPoint geoPoint) {
		if (null == geoPoint || !isReady()) {
			return -1;
		}
		mGeocoder.getFromLocation(geoPoint.getLatitudeE6() / 1e6, geoPoint.getLongitudeE6() / 1e6, 1,
				newGeocodeListener(new Reply() {
					public void deliver(List<Address> found, int iError) {
						mListener.onGetAddrResult(toAddrInfo(found, 1, geoPoint), iError);
					}
				}));
		return 0;
	}

	/**
	 * Answers through onGetAddrResult with type 0 and the point found.
	 */
	public int geocode(String strAddress, String strCity) {
		if (null == strAddress || strAddress.length() <= 0 || !isReady()) {
			return -1;
		}
		findByName(join(strCity, strAddress), 1, new Reply() {
			public void deliver(List<Address> found, int iError) {
				mListener.onGetAddrResult(toAddrInfo(found, 0, null), iError);
			}
		});
		return 0;
	}

	/**
	 * Answers through onGetPoiResult with the places found, or a null result when none was.
	 */
	public int poiSearchInCity(String strCity, String strKey) {
		if (null == strKey || strKey.length() <= 0 || !isReady()) {
			return -1;
		}
		findByName(join(strCity, strKey), KHH_POI_MAX_NUM, new Reply() {
			public void deliver(List<Address> found, int iError) {
				MKPoiResult result = null;
				if (KHH_RESULT_OK == iError) {
					List<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
					for (Address address : found) {
						MKPoiInfo poi = new MKPoiInfo();
						poi.pt = toGeoPoint(address);
						if (null != poi.pt) {
							pois.add(poi);
						}
					}
					result = new MKPoiResult(pois);
				}
				mListener.onGetPoiResult(result, KHH_TYPE_POI_LIST, iError);
			}
		});
		return 0;
	}

	private boolean isReady() {
		return null != mGeocoder && null != mListener;
	}

	private static String join(String strCity, String strKey) {
		return (null == strCity ? "" : strCity) + strKey;
	}

	private void findByName(String strName, int maxNum, Reply reply) {
		mGeocoder.getFromLocationName(strName, maxNum, newGeocodeListener(reply));
	}

	private Geocoder.GeocodeListener newGeocodeListener(final Reply reply) {
		return new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> found) {
				post(reply, found, (null != found && found.size() > 0) ? KHH_RESULT_OK : KHH_ERROR_NOT_FOUND);
			}

			@Override
			public void onError(String strError) {
				post(reply, null, KHH_ERROR_NETWORK);
			}
		};
	}

	private void post(final Reply reply, final List<Address> found, final int iError) {
		mMainHandler.post(new Runnable() {
			public void run() {
				if (KHH_ERROR_NETWORK == iError) {
					mBMapMgr.notifyNetworkError(iError);
				}
				reply.deliver(found, iError);
			}
		});
	}

	private static GeoPoint toGeoPoint(Address address) {
		if (!address.hasLatitude() || !address.hasLongitude()) {
			return null;
		}
		return new GeoPoint((int) (address.getLatitude() * 1e6), (int) (address.getLongitude() * 1e6));
	}

	/**
	 * Null unless something was found. The reverse-geocode result keeps the point asked for.
	 */
	private static MKAddrInfo toAddrInfo(List<Address> found, int type, GeoPoint geoPoint) {
		if (null == found || found.size() <= 0) {
			return null;
		}
		Address address = found.get(0);
		MKAddrInfo info = new MKAddrInfo();
		info.type = type;
		info.geoPt = (null != geoPoint) ? geoPoint : toGeoPoint(address);
		info.addressComponents = new MKGeocoderAddressComponent();
		info.addressComponents.province = address.getAdminArea();
		info.addressComponents.city = (null != address.getLocality()) ? address.getLocality() : address.getSubAdminArea();
		info.addressComponents.district = address.getSubLocality();
		info.addressComponents.street = address.getThoroughfare();
		info.addressComponents.streetNumber = address.getSubThoroughfare();
		return info;
	}
}
