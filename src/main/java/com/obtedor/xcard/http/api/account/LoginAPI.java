/*
 * Performs account login: the password is DES-encrypted and sent, with the login type and account
 * number, as a form body to the registerOrLogin endpoint through postEX, and the JSON state is
 * mapped to one of three result codes. On success the user id from jsonData.id is saved with the
 * account and the entered password into UserPreferences, where the credentialed requests of
 * MyBaseHttpRestApi read them. Every parsed response also refreshes the cached binding mobile that
 * getBindingMobile and isBinding report. One shared instance is kept.
 */
package com.obtedor.xcard.http.api.account;

import android.content.Context;

import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseBindingMobile;
import com.obtedor.xcard.http.parser.ParseState;
import com.obtedor.xcard.util.UserPreferences;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class LoginAPI extends MyBaseHttpRestApi {
	public static final int KHH_HTTP_REST_LOGIN_RESULT_DB_EXCEPTION = -2;
	public static final int KHH_HTTP_REST_LOGIN_RESULT_FAIL = -1;
	public static final int KHH_HTTP_REST_LOGIN_RESULT_SUCCESS = 0;
	private static LoginAPI mInstance = null;
	/**
	 * Shadows the inherited field and comes from the given context rather than the application
	 * context; storeUserIdAndPwd writes through this one.
	 */
	private UserPreferences mUserPreferences = null;
	private String mBindingMobile = null;
	
	private LoginAPI(Context context) {
		super(context);
		mUserPreferences = UserPreferences.getInstance(context);
	}
	
	/**
	 * The first call with a non-null context creates the instance, and later contexts are ignored;
	 * before that, a null context returns null.
	 */
	public static LoginAPI getInstance(Context context){
		if (null == mInstance){
			if (null != context){
				mInstance = new LoginAPI(context);
			}
		}
		return mInstance;
	}

	@Override
	protected String getMethod() {
		return "accountService.login";
	}
	
	/**
	 * Returns 0 on success, -2 when the server reports a database exception, and -1 in every other
	 * case, including an empty account or password and a missing or unparsed response.
	 */
	public int login(String loginType, String accountNo, String userPassword){
		int ret = KHH_HTTP_REST_LOGIN_RESULT_FAIL;
		
		if ((null != accountNo) && (accountNo.length() > 0) && (null != userPassword) && (userPassword.length() > 0)){
			TreeMap<String, String> params = new TreeMap<String, String>();
			if (null != params){
				String s = DesCoder.encrypt(KHH_HTTP_REST_BASE_DES_KEY, userPassword);
				HttpEntity httpEntity = null;
				List<NameValuePair> params2 = setParams(loginType, accountNo, s);
				if (null != params2){
					try {
						httpEntity = new UrlEncodedFormEntity(params2, HTTP.UTF_8);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					// extended login
					String url = createUrlEX(params);
					if (null != url){
						JSONObject obj = postEX(url, httpEntity);
						if (null != obj){
							ret = parseResult(obj);
							if (ret == KHH_HTTP_REST_LOGIN_RESULT_SUCCESS){
								storeUserIdAndPwd(obj, loginType, accountNo, userPassword);
							}
						}
					}
				}
			}
		}
		
		return ret;
	}

	/**
	 * Maps state 0 to success, -2 to the database code, and any other value, for example 5, to
	 * failure. The binding mobile is replaced on every parsed response, even a failed one.
	 */
	private int parseResult(JSONObject obj) {
		int ret = KHH_HTTP_REST_LOGIN_RESULT_FAIL;
		
		if (null != obj){
			int state = ParseState.parseState(obj);
			mBindingMobile = ParseBindingMobile.parse(obj);
			if (state == 0){
				ret = KHH_HTTP_REST_LOGIN_RESULT_SUCCESS;
			}else if (-2 == state){
				ret = KHH_HTTP_REST_LOGIN_RESULT_DB_EXCEPTION;
			}
			
		}
		
		return ret;
	}

	private List<NameValuePair> setParams(String loginType, String accountNo, String userPassword) {

		List<NameValuePair> list = null;
		if ((null != loginType) && (null != accountNo) && (null != userPassword)){
			list = new ArrayList<NameValuePair>();
			if (null != list){
				if (null != loginType){
					list.add(new BasicNameValuePair("loginType", loginType));
				}
				
				if (null != accountNo){
					list.add(new BasicNameValuePair("accountNo", accountNo));
				}
				
				if (null != userPassword){
					list.add(new BasicNameValuePair("userPassword", userPassword));
				}
			}else{
				list = null;
			}
		}
		return list;
	}

	private String parseUserId(JSONObject obj) {
		final String bUserIdName = "id";
		String ret = null;
		ret = JsonParseUtil.parseChildString(obj, "jsonData", bUserIdName);
		return ret;
	}
	
	/**
	 * Stores the password as entered, not its DES form. For login type ID the account name is
	 * passed as null, so only the parsed id identifies the user. Nothing is stored when
	 * jsonData.id is missing.
	 */
	private void storeUserIdAndPwd(JSONObject obj, String loginType, String userAccount, String userPwd){
		if ((null != obj) && (null != userPwd) && (null != userAccount) && (null != loginType) && (null != mUserPreferences)){
			String s = parseUserId(obj);
			if (null != s){
				if (loginType.equals("ID")){
					mUserPreferences.setLastLoginAccount(s,null,userPwd);	
				}else {
					mUserPreferences.setLastLoginAccount(s,userAccount,userPwd);
				}
			}
		}
	}
	
	public String getBindingMobile(){
		return mBindingMobile;
	}
	
	/**
	 * False for a null, empty or whitespace-only binding mobile; it reflects only the most recent
	 * login response.
	 */
	public boolean isBinding(){
		boolean b = true;
		if (null == mBindingMobile){
			b = false;
		}else{
			b = (mBindingMobile.trim().length() > 0) ? true:false;
		}
		return b;
	}
}
