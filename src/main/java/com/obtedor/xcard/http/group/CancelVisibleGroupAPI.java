/*
 * Clears the friends-only visibility of one card by sending a form-encoded POST to the
 * groupVisibleService.delGroupVisible service method, and reports whether the server's status
 * parsed to 0. cancelOnlyFriendVisible first builds an empty URL parameter map and has setParams
 * put the card id into the body. It then encodes the body as UTF-8 and hands it, with the URL from
 * the inherited createUrl, to the inherited post. One shared instance is built lazily from the
 * application context.
 */
package com.obtedor.xcard.http.group;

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

public class CancelVisibleGroupAPI extends MyBaseHttpRestApi {
	private static CancelVisibleGroupAPI mInstance = null;
	/**
	 * Later calls return the first instance and ignore their context. A null context before the
	 * first creation yields null.
	 */
	public static CancelVisibleGroupAPI getInstance (Context context){
		if (mInstance == null && context != null) {
			mInstance = new CancelVisibleGroupAPI(context.getApplicationContext());
		}
		return mInstance;
	}
	
	public CancelVisibleGroupAPI(Context context) {
		super(context);
	}

	@Override
	protected String getMethod() {
		return "groupVisibleService.delGroupVisible";
	}
	
	/**
	 * Returns true only when a response arrives and its parsed status is 0. It returns false when
	 * no URL is built, no response arrives or the status is non-zero.
	 */
	public boolean cancelOnlyFriendVisible(int cardId)
	{
		boolean isSuccess = false;
		JSONObject retJsonObj  = null;
		//1:URL Param
		TreeMap<String, String> paramsOfURL = new TreeMap<String, String>();
		if(null != paramsOfURL)
		{
			//2:Http params
			List<NameValuePair> paramsOfBody = setParams(cardId);
			if(null != paramsOfBody)
			{
				//3: Post
				HttpEntity entity = null;
				try {
					entity = new UrlEncodedFormEntity(paramsOfBody, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				String uri  = createUrl(paramsOfURL);
				if(null != uri)
				{
					//4: Get result
					retJsonObj = post(uri, entity);
					
					if(null != retJsonObj)
					{
						int nErrCode = ParseState.parseState(retJsonObj);
						if(nErrCode == 0)
						{
							isSuccess = true;
						}
					}
				 }				
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * The body holds the single field groupVisibleVO.cardId with the id in decimal; for example,
	 * 42 is sent as groupVisibleVO.cardId=42.
	 */
	private List<NameValuePair> setParams(int cardId)
	{
		List<NameValuePair> ret = new ArrayList<NameValuePair>();
		if(null == ret)
		{
			ret = null;
		}
		else
		{
			ret.add(new BasicNameValuePair("groupVisibleVO.cardId", Integer.toString(cardId)));
		}
		
		return ret;
	}
}
