/*
 * Marks one card as visible to friends only by posting a form-encoded body to the
 * groupVisibleService.addGroupVisible service method. It returns true only when the server's
 * status parses to 0. setOnlyFriendVisible builds an empty URL parameter map and has setParams
 * fill the body with the card id and the caller's version string. It then encodes the body as
 * UTF-8 and sends it with the inherited post to the URL from createUrl. One shared instance is
 * built lazily from the application context.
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

public class SetVisibleGroupAPI extends MyBaseHttpRestApi {
	private static SetVisibleGroupAPI mInstance = null;
	public static SetVisibleGroupAPI getInstance (Context context){
		if (mInstance == null && context != null) {
			mInstance = new SetVisibleGroupAPI(context.getApplicationContext());
		}
		return mInstance;
	}
	
	public SetVisibleGroupAPI(Context context) {
		super(context);
	}

	@Override
	protected String getMethod() {
		return "groupVisibleService.addGroupVisible";
	}
	
	/**
	 * Returns false when no URL is built, no response arrives or the status is non-zero.
	 */
	public boolean setOnlyFriendVisible(int cardId, String cardVersion)
	{
		boolean isSuccess = false;
		JSONObject retJsonObj  = null;
		//1:URL Param
		TreeMap<String, String> paramsOfURL = new TreeMap<String, String>();
		if(null != paramsOfURL)
		{
			//2:Http params
			List<NameValuePair> paramsOfBody = setParams(cardId, cardVersion);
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
	 * Two fields are sent: groupVisibleVO.cardId as a decimal string, and groupVisibleVO.col1
	 * carrying cardVersion unchanged. For cardId 7 and version "3" the encoded body is
	 * groupVisibleVO.cardId=7&groupVisibleVO.col1=3.
	 */
	private List<NameValuePair> setParams(int cardId, String cardVersion)
	{
		List<NameValuePair> ret = new ArrayList<NameValuePair>();
		if(null == ret)
		{
			ret = null;
		}
		else
		{
			ret.add(new BasicNameValuePair("groupVisibleVO.cardId", Integer.toString(cardId)));
			ret.add(new BasicNameValuePair("groupVisibleVO.col1", cardVersion));
		}
		
		return ret;
	}
}
