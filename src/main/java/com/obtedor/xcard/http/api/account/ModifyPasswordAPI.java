/*
 * Changes the logged-in user's password. Both the old and the new password are DES-encrypted with
 * the shared key, posted as a form to updatePwd through the credentialed post, and the response
 * state is mapped to a result code. The request carries the id and password last stored in
 * UserPreferences, so it depends on a prior login having stored them.
 */
package com.obtedor.xcard.http.api.account;

import android.content.Context;

import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseState;
import com.ralbera.middleware.http.DesCoder;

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

public class ModifyPasswordAPI extends MyBaseHttpRestApi {
	public static final int KHH_HTTP_REST_MODIFYPWD_RESULT_SUCCESS = 0;
	public static final int KHH_HTTP_REST_MODIFYPWD_RESULT_FAIL = -1;
	public static final int KHH_HTTP_REST_MODIFYPWD_RESULT_INCONSISTENT = -13;
	private static ModifyPasswordAPI mInstance = null;
	
	public ModifyPasswordAPI(Context context) {
		super(context);
	}
	
	/**
	 * Creates the shared instance on the first call with a non-null context; the constructor
	 * remains public.
	 */
	public static ModifyPasswordAPI getInstance(Context context){
		if (null == mInstance){
			if (null != context){
				mInstance = new ModifyPasswordAPI(context);
			}
		}
		return mInstance;
	}
	
	@Override
	protected String getMethod() {
		return "userPasswordService.updatePwd";
	}
	
	/**
	 * Rejects only null passwords; empty strings are still encrypted and sent. Returns 0 on
	 * success, -13 for the inconsistent case, and -1 for anything else, including no response.
	 */
	public int modifyPassword(String oldPwd, String newPwd){
		int ret = KHH_HTTP_REST_MODIFYPWD_RESULT_FAIL;
		if ((null != oldPwd) && (null != newPwd)){
			TreeMap<String, String> params = new TreeMap<String, String>();
			if (null != params){
				String oldPwda = DesCoder.encrypt(KHH_HTTP_REST_BASE_DES_KEY, oldPwd);
				String newPwda = DesCoder.encrypt(KHH_HTTP_REST_BASE_DES_KEY, newPwd);
				
				HttpEntity httpEntity = null;
				List<NameValuePair> params2 = setParams(oldPwda, newPwda);
				if (null != params2){
					try {
						httpEntity = new UrlEncodedFormEntity(params2, HTTP.UTF_8);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// params is still empty here, so the URL gets only the fields that createUrl
					// adds.
					String url = createUrl(params);
					if (null != url){
						JSONObject obj = post(url, httpEntity);
						if (null != obj){
							ret = parseResult(obj);
						}
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Maps state 0 to success, -13 to the inconsistent code, and any other state, for example -2,
	 * to failure.
	 */
	private int parseResult(JSONObject obj) {
		int ret = KHH_HTTP_REST_MODIFYPWD_RESULT_FAIL;
		
		if (null != obj){
			int state = ParseState.parseState(obj);
			if (state == 0){
				ret = KHH_HTTP_REST_MODIFYPWD_RESULT_SUCCESS;
			}else if (-13 == state){
				ret = KHH_HTTP_REST_MODIFYPWD_RESULT_INCONSISTENT;
			}
		}
		
		return ret;
	}
	
	/**
	 * Adds oldPassword first, then newPassword; both values arrive already encrypted by the
	 * caller.
	 */
	private List<NameValuePair> setParams(String oldPwd, String newPwd) {
		List<NameValuePair> list = null;
		if ((null != oldPwd) && (null != newPwd)){
			list = new ArrayList<NameValuePair>();
			if (null != list){
				if (null != oldPwd){
					list.add(new BasicNameValuePair("oldPassword", oldPwd));
				}
				
				if (null != newPwd){
					list.add(new BasicNameValuePair("newPassword", newPwd));
				}
			}else{
				list = null;
			}
		}
		return list;
	}

}
