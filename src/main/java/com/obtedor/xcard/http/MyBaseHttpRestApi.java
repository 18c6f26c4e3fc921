/*
 * Base for the app's REST calls: a subclass names its remote method through getMethod, builds a
 * signed URL with createUrl or createUrlEX, then sends it through get, getGzip, post or postEX and
 * gets back the parsed JSONObject, or null on any failure. The constructor fetches shared
 * singletons (preferences, URL builder, HTTP client, JSON parser) that every other method reads,
 * so a null context leaves them all null and every request method quietly returns null. get,
 * getGzip and post attach the last-login id and password from UserPreferences, while postEX and
 * getStream send no stored credentials.
 */
package com.obtedor.xcard.http;

import android.content.Context;
import android.util.Log;

import com.obtedor.xcard.util.UserPreferences;
import com.ralbera.middleware.http.Base64Coder;
import com.ralbera.middleware.http.HttpRestApi;
import com.ralbera.middleware.http.KhhHttpClient;
import com.ralbera.middleware.http.KhhHttpJson;
import com.ralbera.middleware.util.SystemUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

public abstract class MyBaseHttpRestApi {
	/**
	 * createUrlEX builds on this registerOrLogin address and createUrl on the rest address below;
	 * both replace the KHH_HTTP_REST_SERVER prefix with the xcard.server property when it is set.
	 */
	protected static final String KHH_HTTP_REST_BASE_URL_EX = "http://www.server.example/XCardServer/registerOrLogin";
	protected static final String KHH_HTTP_REST_BASE_URL = "http://www.server.example/XCardServer/rest";
	protected static final String KHH_HTTP_REST_BASE_URL_PRODUCT_EX = KHH_HTTP_REST_BASE_URL_EX;
	protected static final String KHH_HTTP_REST_BASE_URL_PRODUCT = KHH_HTTP_REST_BASE_URL;
	protected static final String KHH_HTTP_REST_BASE_URL_INTENERAL = "http://192.168.1.151:9999/XCardServer/rest";
	protected static final String KHH_HTTP_REST_BASE_URL_INTENERAL_EX = "http://192.168.1.151:9999/XCardServer/registerOrLogin";
	
	protected static final String KHH_HTTP_REST_BASE_URL_INTENERAL_EXTENTED = "http://s2.server.example:9999/XCardServer/rest";
	protected static final String KHH_HTTP_REST_BASE_URL_INTENERAL_EX_EXTENTED = "http://s2.server.example:9999/XCardServer/registerOrLogin";

	protected static final String KHH_HTTP_REST_BASE_URL_INTENERAL_DARU = "http://192.168.1.61:8080/XCardServer/rest";
	protected static final String KHH_HTTP_REST_BASE_URL_INTENERAL_EX_DARU = "http://192.168.1.61:8080/XCardServer/registerOrLogin";

	protected static final String KHH_HTTP_REST_BASE_URL_INTENERAL_DAHAI = "http://192.168.1.30:8081/XCardServer/rest";
	protected static final String KHH_HTTP_REST_BASE_URL_INTENERAL_EX_DAHAI = "http://192.168.1.30:8081/XCardServer/registerOrLogin";

	protected static final String KHH_HTTP_REST_BASE_URL_INTENERAL_HAIBO = "http://192.168.1.170:8081/XCardServer/rest";
	protected static final String KHH_HTTP_REST_BASE_URL_INTENERAL_EX_HAIBO = "http://192.168.1.170:8081/XCardServer/registerOrLogin";
	
	
	protected static final String KHH_HTTP_REST_BASE_URL_EXTERNAL = "http://203.0.113.10:8080/XCardServer/rest";
	protected static final String KHH_HTTP_REST_BASE_URL_EXTERNAL_EX = "http://203.0.113.10:8080/XCardServer/rest";
	
	/**
	 * Name of the signature parameter handed to genUrl together with the secret key below.
	 */
	protected static final String KHH_HTTP_REST_SING_NAME = "sign";
	protected static final String KHH_HTTP_REST_SECRET_KEY = "YOUR_SECRET_KEY";
	protected static final String KHH_HTTP_REST_DEFAULT_FORMAT = "json";
	protected static final int KHH_HTTP_REST_PROJECT_ID = 1;
	protected static final int KHH_HTTP_REST_DEFAULT_PORT = 80;
	/**
	 * Key that subclasses pass to DesCoder.encrypt before a password goes into a request body.
	 */
	protected static final String KHH_HTTP_REST_BASE_DES_KEY = "YOUR_KEY";
	// the system property xcard.server (e.g. http://127.0.0.1:8088/XCardServer) replaces this part of the base URLs
	protected static final String KHH_HTTP_REST_SERVER = "http://www.server.example/XCardServer";
	
	/**
	 * All four helpers stay null when the constructor gets a null context; the request methods
	 * detect that case through their checks on mHttpClient and mHttpJson.
	 */
	protected UserPreferences mUserPreferences = null;
	protected HttpRestApi mRestApi = null;
	protected KhhHttpClient mHttpClient = null;
	protected KhhHttpJson mHttpJson = null;
	
	protected Context mContext = null;
	
	public MyBaseHttpRestApi(Context context){
		if (null != context){
			mContext = context;
			mUserPreferences = UserPreferences.getInstance(mContext.getApplicationContext());
			mRestApi = HttpRestApi.getInstance();
			mHttpClient = KhhHttpClient.getInstance();
			mHttpJson = KhhHttpJson.getInstance();
		}
	}
	
	/**
	 * Adds method, timestamp and format to the caller's map, changing it in place, and hands the
	 * map to genUrl with the rest base URL. Because the TreeMap is sorted by key, the parameters
	 * reach genUrl in key order. Returns null when the context was null or getMethod gives null or
	 * an empty string, so callers must check the result before sending. A caller key named method,
	 * timestamp or format is overwritten, because these values are put last.
	 */
	protected String createUrl(TreeMap<String, String> params) {
		String url = null;
		if ((null != mRestApi) && (null != params)){
			String method = getMethod();
			if ((null != method) && (method.length() > 0)){
				params.put("method", method);
				params.put("timestamp", Long.toString(SystemUtil.getCurTime()));
				params.put("format", KHH_HTTP_REST_DEFAULT_FORMAT);
				// When xcard.server is unset, the default replaces itself and the base URL is
				// unchanged; when it is set, only the server prefix changes and the trailing rest
				// part stays.
				url = mRestApi.genUrl(KHH_HTTP_REST_BASE_URL.replace(KHH_HTTP_REST_SERVER, System.getProperty("xcard.server", KHH_HTTP_REST_SERVER)), KHH_HTTP_REST_SING_NAME, KHH_HTTP_REST_SECRET_KEY, params);
			}
		}
		return url;
	}
	
	/**
	 * Same steps as createUrl, but on the registerOrLogin base URL; LoginAPI pairs it with postEX.
	 */
	protected String createUrlEX(TreeMap<String, String> params){
		String url = null;
		if ((null != mRestApi) && (null != params)){
			String method = getMethod();
			if ((null != method) && (method.length() > 0)){
				params.put("method", method);
				params.put("timestamp", Long.toString(SystemUtil.getCurTime()));
				params.put("format", KHH_HTTP_REST_DEFAULT_FORMAT);
				url = mRestApi.genUrl(KHH_HTTP_REST_BASE_URL_EX.replace(KHH_HTTP_REST_SERVER, System.getProperty("xcard.server", KHH_HTTP_REST_SERVER)), KHH_HTTP_REST_SING_NAME, KHH_HTTP_REST_SECRET_KEY, params);
			}
		}
		return url;
		
	}
	
	protected abstract String getMethod();
	
	/**
	 * Sends a GET with the last-login id and password from preferences plus the extra headers, and
	 * returns the parsed body, or null when the client returns no response. The check on
	 * mHttpClient also covers mUserPreferences, because the constructor sets both or neither.
	 */
	public JSONObject get(String uri, HashMap<String, String> headParams){
		JSONObject ret = null;
		if ((null != mHttpClient) && (null != mHttpJson) && (null != uri)){
			
			mUserPreferences.GetLastLoginUserId();
			mUserPreferences.GetLastLoginPwd();

			
			HttpResponse response = mHttpClient.get(uri, mUserPreferences.GetLastLoginUserId(), mUserPreferences.GetLastLoginPwd(), headParams);
			
			if (null != response){
				// now parsing 
				ret = mHttpJson.parse(response);
			}
		}
		return ret;
	}
	
	/**
	 * Same as get, except that the response goes to parseGzip for a compressed body.
	 */
	public JSONObject getGzip(String uri, HashMap<String, String> headParams){
		JSONObject ret = null;
		if ((null != mHttpClient) && (null != mHttpJson) && (null != uri)){
			
			mUserPreferences.GetLastLoginUserId();
			mUserPreferences.GetLastLoginPwd();

			
			HttpResponse response = mHttpClient.get(uri, mUserPreferences.GetLastLoginUserId(), mUserPreferences.GetLastLoginPwd(), headParams);
			
			if (null != response){
				// now parsing 
				ret = mHttpJson.parseGzip(response);
			}
		}
		return ret;
	}

	/**
	 * Posts the entity with the stored id and password, so LoginDeviceInfoAPI and
	 * ModifyPasswordAPI depend on a login having filled preferences first.
	 */
	public JSONObject post(String uri, HttpEntity entity) {
		JSONObject ret = null;
		if ((null != mHttpClient) && (null != mHttpJson) && (null != uri)){
			
			HttpResponse response = mHttpClient.post(uri, mUserPreferences.GetLastLoginUserId(), mUserPreferences.GetLastLoginPwd(), entity);
			
			if (null != response){
				// now parsing 
				ret = mHttpJson.parse(response);
			}
		}
		return ret;
	}
	
	/**
	 * Posts without stored credentials, which fits the login request itself, made before any id or
	 * password is stored.
	 */
	public JSONObject postEX(String uri, HttpEntity entity){
		JSONObject ret = null;
		if ((null != mHttpClient) && (null != mHttpJson) && (null != uri)){
			HttpResponse response = mHttpClient.postEX(uri, entity);
			if (null != response){
				// now parsing 
				ret = mHttpJson.parse(response);
			}
		}
		return ret;
		
	}
	
	/*
	 * Get stream data from http
	 */
	public InputStream getStream(String uri, HashMap<String, String> headParams){
		// Returns the raw body stream only for statuses from 200 up to 299. For example, 200 or
		// 206 pass, while 301 or 404 give null. The stream is still tied to the response, so the
		// caller reads it and closes it.
		InputStream ret = null;
		if ((null != mHttpClient) && (null != mHttpJson) && (null != uri)){
			HttpResponse response = mHttpClient.get(uri, headParams);
			if (null != response){
				if (null != response){
					int status_code = response.getStatusLine().getStatusCode();
					if((status_code >= HttpStatus.SC_OK) && (status_code < HttpStatus.SC_MULTIPLE_CHOICES))
					{
						HttpEntity entity = response.getEntity();
						if (null != entity)
						{
							try {
								ret = entity.getContent();
							} catch (Exception e) {
								Log.e("com.ralbera.middleware", "KhhHttpJson.java,parse(),exception occur:" + e.getLocalizedMessage());
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Registers the last-login user name (GetLastLoginUser, not the id) and the password as client
	 * credentials for the given uri.
	 */
	protected void setAuth(String uri) {
		if ((null != mUserPreferences) && (null != mHttpClient) && (null != uri)){
			String username = mUserPreferences.GetLastLoginUser();
			String password = mUserPreferences.GetLastLoginPwd();
			mHttpClient.setUserPwdCredentials(username, password, uri);
		}
	}
	
	/**
	 * Puts an Authorization header of Basic followed by the Base64 form of id:password. For
	 * example, id 42 and password pw encode the text 42:pw. The map is changed in place, and any
	 * existing Authorization entry is replaced.
	 */
	public void setAuthHeaderParams(HashMap<String, String> headParams) {
		if ((null != headParams) && (null != mUserPreferences)){
			String s = mUserPreferences.GetLastLoginUserId() + ":" + mUserPreferences.GetLastLoginPwd();
			if (null != s){
				String des_s = Base64Coder.encodeString(s);
				if (null != des_s){
					headParams.put("Authorization", "Basic " + des_s);
				}
			}
		}
	}
	
	/**
	 * Text made only of whitespace counts as empty: two spaces give false, while a letter with
	 * spaces around it gives true.
	 */
	protected boolean isNotNull(String str){
		boolean b = false;
		if ((null != str) && (str.trim().length() > 0)){
			b = true;
		}
		return b;
	}
	
	/**
	 * True only for a non-null list with at least one element, whatever the elements are, null
	 * elements included.
	 */
	protected <T> boolean isNotNull(List<T> list){
		boolean b = false;
		if ((null != list) && (list.size() > 0)){
			b = true;
		}
		return b;
	}
}
