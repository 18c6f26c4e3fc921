/*
 * Registers an account with the server. The password is DES-encrypted with the base class key,
 * then sent with the account as a UTF-8 form-encoded POST body; the URL carries no query
 * parameters. register hands the parsed reply to parseRegisterResult, which maps the state onto
 * the four result constants. On success parseUserID reads the new user id; on failure the numeric
 * code itself is returned as text. A single instance is shared through getInstance.
 */
package com.obtedor.xcard.http.api.account;

import android.content.Context;

import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseState;
import com.ralbera.middleware.http.DesCoder;
import com.ralbera.middleware.http.JsonParseUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RegisterAPI extends MyBaseHttpRestApi {

	/**
	 * Result codes for register. The -2 and -3 values are compared directly with the state parsed
	 * from the reply, so they must equal the codes the server sends.
	 */
	public static final int KHH_HTTP_REST_REGISTER_RESULT_SUCCESS               = 0;
	public static final int KHH_HTTP_REST_REGISTER_RESULT_FAIL                  = -1;
	public static final int KHH_HTTP_REST_REGISTER_RESULT_ERROR_SERVER_INTERNAL_ERROR = -2;
	public static final int KHH_HTTP_REST_REGISTER_RESULT_ERROR_ALREADY_EXISTS  = -3;
	
	/**
	 * Created by the first getInstance call that passes a non-null context, then reused; the
	 * context of later calls is ignored.
	 */
	private static RegisterAPI mInstance = null;
	
	public static RegisterAPI getInstance(Context context) {
		
		if (mInstance == null && context != null) {
			mInstance = new RegisterAPI(context);
		}
		
		return mInstance;
	}
	
	private RegisterAPI(Context context) {
		super(context);
	}
	
	@Override
	protected String getMethod() {
		return "accountService.registerAccount";
	}

	/**
	 * The returned string is the user id on success, or the failure code as text, for example "-3"
	 * when the account already exists. It is null for null input or when no URL or reply is
	 * obtained. Callers tell these apart by comparing with String.valueOf of the constants.
	 */
	public String register(String account, String pwd) {
		
		String userID = null;
		
		if (account == null || pwd == null) {
			return null;
		}
		
		// The map is left empty, so the account data travels only in the request body.
		TreeMap<String, String> param = new TreeMap<String, String>();
		if (param == null) {
			return null;
		}
		
		// Encryption happens before setParams, so the form field userPassword carries ciphertext,
		// not the plain password.
		String userPwd = DesCoder.encrypt(KHH_HTTP_REST_BASE_DES_KEY, pwd);
		HttpEntity entity = null;
		List<NameValuePair> values = setParams(account, userPwd);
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
					int nRet = parseRegisterResult(result);
					if (nRet == 0) {
						userID = parseUserID(result);
					} else {
						userID = String.valueOf(nRet);
					}
				}
			}
		}
		
		return userID;
	}

	/**
	 * Any state other than 0, -2 or -3 becomes FAIL (-1), as does a null reply; for example, a
	 * state of 5 yields -1.
	 */
	private int parseRegisterResult(JSONObject result) {
		
		int nRet = KHH_HTTP_REST_REGISTER_RESULT_FAIL;
		
		if (result != null) {
			int res = ParseState.parseState(result);
			if (0 == res) {
				nRet = KHH_HTTP_REST_REGISTER_RESULT_SUCCESS;
			}
			else if (KHH_HTTP_REST_REGISTER_RESULT_ERROR_SERVER_INTERNAL_ERROR == res) {
				nRet = KHH_HTTP_REST_REGISTER_RESULT_ERROR_SERVER_INTERNAL_ERROR;
			}
			else if (KHH_HTTP_REST_REGISTER_RESULT_ERROR_ALREADY_EXISTS == res) {
				nRet = KHH_HTTP_REST_REGISTER_RESULT_ERROR_ALREADY_EXISTS;
			}
		}
		
		return nRet;
	}
	
	private String parseUserID(JSONObject result) {
		return JsonParseUtil.parseChildString(result, "jsonData", "id");
	}
	
	/**
	 * Builds the two form fields, accountNo and userPassword; returns null if either value is
	 * null.
	 */
	private List<NameValuePair> setParams(String account, String pwd) {
		if (account == null || pwd == null) {
			return null;
		}
		
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if (list == null) {
			return null;
		}
		
		if (account != null) {
			list.add(new BasicNameValuePair("accountNo", account));
		}
		
		if (pwd != null) {
			list.add(new BasicNameValuePair("userPassword", pwd));
		}
		
		return list;
	}
}
