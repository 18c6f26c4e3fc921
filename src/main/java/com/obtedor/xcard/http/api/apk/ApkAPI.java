/*
 * Checks with the server whether a newer app version is available. isNeedUpdate builds query
 * parameters from prepareParams, sends a GET, and lets parseResult store the outcome in fields.
 * getMessage and getUri then return the stored message and update URL, so they are meaningful only
 * after isNeedUpdate has returned true. These fields live on the shared singleton and persist
 * between calls.
 */
package com.obtedor.xcard.http.api.apk;

import android.content.Context;

import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.ralbera.middleware.http.JsonParseUtil;
import com.ralbera.middleware.util.SystemUtil;

import java.util.TreeMap;

import org.json.JSONObject;

/*
 * this API is used to detect whether user need to update apk
 */
public class ApkAPI extends MyBaseHttpRestApi {
	
	private static ApkAPI mInstance = null;
	
	// client id
	public final int KHH_OS_VERSION_ANDROID = 0;
	
	// update result
	private boolean mIsNeedUpdate = false;
	/**
	 * Set only when a reply reports an update; a later reply without an update leaves the last
	 * values in place.
	 */
	private String mMessage = null;
	private String mUri = null;

	public static ApkAPI getInstance(Context context) {
		
		if (mInstance == null && context != null) {
			mInstance = new ApkAPI(context);
		}
		
		return mInstance;
	}
	
	public ApkAPI(Context context) {
		super(context);
	}
	
	@Override
	protected String getMethod() {
		return "clientVersionService.syncClientVersion";
	}
	
	/**
	 * Returns false when parameters, URL or reply are missing, leaving the stored fields
	 * untouched; otherwise it returns the flag parseResult just set.
	 */
	public boolean isNeedUpdate() {
		boolean bRet = false;
		
		TreeMap<String, String> param = prepareParams();
		if (param == null) {
			return bRet;
		}
		
		String url = createUrl(param);
		if (url == null) {
			return bRet;
		}
		
		JSONObject result = get(url, null);
		if (result != null) {
			parseResult(result);
			bRet = mIsNeedUpdate;
		}
		
		return bRet;
	} 
	
	public String getMessage() {
		return mMessage;
	}
	
	public String getUri() {
		return mUri;
	}
	
	/**
	 * Returns null when there is no context or the installed version cannot be read. For installed
	 * version "1.2" it yields clientId=0 and clientVersion=1.2.
	 */
	protected TreeMap<String, String> prepareParams() {
		
		if (mContext == null) {
			return null;
		}
		
		String nowVersion = SystemUtil.getApkVersion(mContext);
		if (nowVersion == null) {
			return null;
		}
		
		TreeMap<String, String> param = new TreeMap<String, String>();
		if (param == null) {
			return null;
		}
		
		param.put("clientId", Integer.toString(KHH_OS_VERSION_ANDROID));
		param.put("clientVersion", nowVersion);
		
		return param;
	}
	
	private void parseResult(JSONObject result) {
		if (result != null) {
			int nRet = JsonParseUtil.parseChildInteger(result, "jsonData", "result");
			// A positive jsonData.result means an update exists, for example 1 gives true, while 0
			// or a negative value gives false.
			if (nRet <= 0) {
				mIsNeedUpdate = false;
			} else {
				mIsNeedUpdate = true;
				mMessage = JsonParseUtil.parseChildString(result, "jsonData", "message");
				mUri = JsonParseUtil.parseChildString(result, "jsonData", "updateUrl");
			}
		}
	}	
	
}
