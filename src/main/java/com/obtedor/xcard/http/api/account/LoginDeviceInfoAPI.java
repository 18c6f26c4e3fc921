/*
 * Reports the device and location of a login to the server's saveLoginInfo method. upload builds a
 * DeviceInfo snapshot from the network type, the location fields cached in UserPreferences and
 * system values of the phone. It turns the non-empty fields into form pairs, signs a URL with
 * createUrl and posts it with the stored login credentials, so it is meant to run after a
 * successful login. The result is true only when the response state is 0.
 */
package com.obtedor.xcard.http.api.account;

import android.content.Context;

import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseState;
import com.obtedor.xcard.util.UserPreferences;
import com.ralbera.middleware.util.NetworkUtil;
import com.ralbera.middleware.util.SystemUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class LoginDeviceInfoAPI extends MyBaseHttpRestApi {
	private static LoginDeviceInfoAPI mInstance = null;
	/**
	 * Shadows the inherited field; prepareInfo reads the location values through it.
	 */
	private UserPreferences mUserPreferences = null;
	
	/**
	 * The constructor is public, so callers can create instances besides the shared one that
	 * getInstance returns.
	 */
	public LoginDeviceInfoAPI(Context context) {
		super(context);
		mUserPreferences = UserPreferences.getInstance(context);
	}
	
	/**
	 * Creates one shared instance on the first call with a non-null context; a null context before
	 * that returns null.
	 */
	public static LoginDeviceInfoAPI getInstance(Context context){
		if (null == mInstance){
			if (null != context){
				mInstance = new LoginDeviceInfoAPI(context);
			}
		}
		return mInstance;
	}

	@Override
	protected String getMethod() {
		return "kinghhLoginInfoService.saveLoginInfo";
	}
	
	/**
	 * Inner class, so each instance is bound to a LoginDeviceInfoAPI; any field left null or empty
	 * is simply omitted from the request.
	 */
	public class DeviceInfo{
		public String mNetType = null;
		public String mCountry = null;
		public String mProvince = null;
		public String mCity  = null;
		public String mDetailAddress = null;
		public String mPhoneBrand = null;
		public String mPhoneType = null;
		public String mDeviceToken = null;
		public String mOS = null;
		public String mOSVersion = null;
	}
	
	/**
	 * Returns false when preparation fails, the URL cannot be built, the post gets no parsed
	 * response, or the state is anything other than 0.
	 */
	public boolean upload(){
		boolean ret = false;
		DeviceInfo deviceInfo = prepareInfo();
		
		if (null != deviceInfo){
			HttpEntity httpEntity = null;
			List<NameValuePair> params = setParams(deviceInfo);
			if (null != params){
				try {
					httpEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// The map is empty, so createUrl fills in only method, timestamp and format, and
				// the device data goes in the body.
				TreeMap<String, String> treeMap = new TreeMap<String, String>();
				if (null != treeMap){
					String url = createUrl(treeMap);
					if (null != url){
						JSONObject obj = post(url, httpEntity);
						if (null != obj){
							int state = ParseState.parseState(obj);
							if (state == 0){
								ret = true;
							}
						}
					}
				}
			}
			
		}
		return ret;
	}

	/**
	 * Adds one pair per non-empty field, in a fixed order, under the server's names. For example,
	 * mDetailAddress becomes loginAddress and mOS becomes device.opsType. When every field is
	 * empty the list is empty rather than null, so upload still posts an empty form.
	 */
	private List<NameValuePair> setParams(DeviceInfo deviceInfo) {
		List<NameValuePair> params = null;
		if (null == deviceInfo){
			params = null;
		}else{
			params = new ArrayList<NameValuePair>();
			if (null == params){
				params = null;
			}else{
				
				// net type
				if ((null == deviceInfo.mNetType) || (deviceInfo.mNetType.length() <= 0)){

				}else{
					params.add(new BasicNameValuePair("netType", deviceInfo.mNetType));
				}

				// country
				if ((null == deviceInfo.mCountry) || (deviceInfo.mCountry.length() <= 0)){

				}else{
					params.add(new BasicNameValuePair("country", deviceInfo.mCountry));
				}
				
				// province
				if ((null == deviceInfo.mProvince) || (deviceInfo.mProvince.length() <= 0)){

				}else{
					params.add(new BasicNameValuePair("province", deviceInfo.mProvince));
				}
				
				// detail address
				if ((null == deviceInfo.mDetailAddress) || (deviceInfo.mDetailAddress.length() <= 0)){

				}else{
					params.add(new BasicNameValuePair("loginAddress", deviceInfo.mDetailAddress));
				}				
				
				// phone brand
				if ((null == deviceInfo.mPhoneBrand) || (deviceInfo.mPhoneBrand.length() <= 0)){

				}else{
					params.add(new BasicNameValuePair("device.phoneBrand", deviceInfo.mPhoneBrand));
				}
				
				// phone type
				if ((null == deviceInfo.mPhoneType) || (deviceInfo.mPhoneType.length() <= 0)){

				}else{
					params.add(new BasicNameValuePair("device.phoneType", deviceInfo.mPhoneType));
				}
				
				// device token
				if ((null == deviceInfo.mDeviceToken) || (deviceInfo.mDeviceToken.length() <= 0)){

				}else{
					params.add(new BasicNameValuePair("device.deviceToken", deviceInfo.mDeviceToken));
				}
				
				// os
				if ((null == deviceInfo.mOS) || (deviceInfo.mOS.length() <= 0)){

				}else{
					params.add(new BasicNameValuePair("device.opsType", deviceInfo.mOS));
				}
				
				// osVersion
				if ((null == deviceInfo.mOSVersion) || (deviceInfo.mOSVersion.length() <= 0)){

				}else{
					params.add(new BasicNameValuePair("device.opsVersion", deviceInfo.mOSVersion));
				}
			}			
		}
		return params;
	}
	
	/**
	 * Returns null only when the context or the preferences are missing; otherwise each field
	 * takes whatever its helper returns, and setParams later drops the null or empty ones.
	 */
	protected DeviceInfo prepareInfo(){
		DeviceInfo deviceInfo = null;
		if ((null == mContext) || (null == mUserPreferences)){
			deviceInfo = null;
		}else{
			deviceInfo = new DeviceInfo();
			if (null == deviceInfo){
				deviceInfo = null;
			}else{
				deviceInfo.mNetType = NetworkUtil.getNetworkType(mContext);
				deviceInfo.mCountry = mUserPreferences.getLocationAddressCountry();
				deviceInfo.mProvince = mUserPreferences.getLocationAddressProvince();
				deviceInfo.mCity = mUserPreferences.getLocationAddressCity();
				deviceInfo.mDetailAddress = mUserPreferences.getLocationAddress();
				
				deviceInfo.mPhoneBrand = SystemUtil.getBrand();
				deviceInfo.mPhoneType = SystemUtil.getModel();
				// Holds the value from SystemUtil.getIMEI, which is sent as device.deviceToken.
				deviceInfo.mDeviceToken = SystemUtil.getIMEI(mContext);
				deviceInfo.mOS = SystemUtil.getOS();
				deviceInfo.mOSVersion = SystemUtil.getOSVersion();
			}
		}
		return deviceInfo;
	}

}
