/*
 * Requests a password reset for an account identified by its mobile number. resetPassword sends
 * the account as the single form field "mobile" in a UTF-8 POST body, with an empty query map. It
 * reports true only when the parsed reply state is 0. One instance is shared through getInstance.
 */
package com.obtedor.xcard.http.api.account;

import android.content.Context;

import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseState;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ResetPasswordAPI extends MyBaseHttpRestApi {

	private static ResetPasswordAPI mInstance = null;
	
	/**
	 * Keeps the first instance built with a non-null context; with a null context and no instance
	 * yet, it returns null.
	 */
	public static ResetPasswordAPI getInstance(Context context) {
		
		if (mInstance == null && context != null) {
			mInstance = new ResetPasswordAPI(context);
		}
		
		return mInstance;
	}

	public ResetPasswordAPI(Context context) {
		super(context);
	}
	
	@Override
	protected String getMethod() {
		return "userPasswordService.resetPwd";
	}

	/**
	 * Returns false for a null or empty account, when no URL or reply is obtained, or when the
	 * reply state is anything but 0.
	 */
	public boolean resetPassword(String account) {
		
		boolean bRet = false;
		
		if (account == null || account.length() <= 0) {
			return bRet;
		}
		
		TreeMap<String, String> param = new TreeMap<String, String>();
		if (param == null) {
			return bRet;
		}
		
		HttpEntity entity = null;
		List<NameValuePair> values = setParams(account);
		if (values != null) {
			
			try {
				entity = new UrlEncodedFormEntity(values, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String url = createUrlEX(param);
			if (url != null) {
				JSONObject result = postEX(url, entity);
				if (result != null) {
					int nRet = ParseState.parseState(result);
					if (nRet == 0) {
						bRet = true;
					}
				}
			}
		}
		
		return bRet;
	}
	
	private List<NameValuePair> setParams(String account) {
		if (account == null) {
			return null;
		}
		
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if (list == null) {
			return null;
		}
		
		if (account != null) {
			list.add(new BasicNameValuePair("mobile", account));
		}
		
		return list;
	}
}
