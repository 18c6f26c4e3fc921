/*
 * Uploads a set of friend card ids as one form field to the
 * relationGroupService.addRelationGroupByCard service method, and reports whether the server's
 * status parsed to 0. setFriendList works in a fixed order: it builds an empty URL parameter map,
 * builds the body from the models' card ids, encodes the body as UTF-8, builds the URL with the
 * inherited createUrl, posts it, and checks the status with ParseState. Only mCardID is read from
 * each FriendModel; group and user ids are not sent.
 */
package com.obtedor.xcard.http.group;

import android.content.Context;

import com.obtedor.xcard.database.model.FriendModel;
import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseState;
import com.ralbera.middleware.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SetFriendsAPI extends MyBaseHttpRestApi {
	private static SetFriendsAPI mInstance = null;
	public static SetFriendsAPI getInstance (Context context){
		if (mInstance == null && context != null) {
			mInstance = new SetFriendsAPI(context.getApplicationContext());
		}
		return mInstance;
	}
	
	public SetFriendsAPI(Context context) {
		super(context);
	}

	@Override
	protected String getMethod() {
		return "relationGroupService.addRelationGroupByCard";
	}
	
	/**
	 * Returns true only when a response arrives and its status is 0. A null or empty list still
	 * posts, sending an empty id field.
	 */
	public boolean setFriendList(List<FriendModel> friendList)
	{
		boolean isSuccess = false;
		JSONObject retJsonObj  = null;
		//1:URL Param
		TreeMap<String, String> paramsOfURL = new TreeMap<String, String>();
		if(null != paramsOfURL)
		{
			//2:Http params
			List<NameValuePair> paramsOfBody = setParams(friendList);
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
	 * Collects each card id in list order and joins the ids with StringUtil.transformListToString
	 * into the cardBookVo.cardIds field.
	 */
	private List<NameValuePair> setParams(List<FriendModel> friendList)
	{
		List<NameValuePair> ret = new ArrayList<NameValuePair>();
		if(null == ret)
		{
			ret = null;
		}
		else
		{
			if(null != friendList && friendList.size() > 0)
			{
				List<String> idList = new ArrayList<String>();
				if(null != idList)
				{
					Iterator<FriendModel> iter = friendList.iterator();
					while(iter.hasNext())
					{
						FriendModel relation = iter.next();
						// Each element of friendList must be a non-null model, because its mCardID
						// is read directly.
						idList.add(Integer.toString(relation.mCardID));
					}
					
					ret.add(new BasicNameValuePair("cardBookVo.cardIds", StringUtil.transformListToString(idList)));
				}
				else
				{
					ret = null;
				}
			}
			else
			{
				// An absent or empty list sends the field with an empty value rather than leaving
				// it out.
				ret.add(new BasicNameValuePair("cardBookVo.cardIds", ""));
			}
		}
		
		return ret;
	}
}
