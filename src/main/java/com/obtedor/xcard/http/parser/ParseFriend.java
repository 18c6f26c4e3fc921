/*
 * Extracts a plain list of integer card ids from the allCardIdList array under jsonData. Unlike
 * the other parsers, it overrides parseList itself and reads each array element with getInt. It
 * does not map objects through parseNode, which here always returns null. GetFriendsAPI calls
 * getFriendList and turns the ids into FriendModel records.
 */
package com.obtedor.xcard.http.parser;

import com.ralbera.middleware.http.KhhHttpJsonParseBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseFriend extends KhhHttpJsonParseBase {
	private static ParseFriend mInstance = null;
	
	public static ParseFriend getInstance(){
		if (mInstance == null){
			mInstance = new ParseFriend();
		}
		return mInstance;
	}
	
	private ParseFriend(){
		
	}
	
	@Override
	protected String getRootString() {
		return "jsonData";
	}

	@Override
	protected String getListNodeString() {
		return "allCardIdList";
	}
	
	@Override
	protected String getListSingleNodeString() {
		return null;
	}

	@Override
	protected <T> T parseNode(JSONObject object) {
		return null;
	}

	@Override
	protected <T> List<T> getStoreList() {
		List<T> ret = new ArrayList<T>();
		return ret;
	}
	
	/**
	 * Returns null for a null object, a missing root or list key, a blank root name or an empty
	 * array. Otherwise it returns one Integer per element, in array order.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected <T> List<T> parseList(JSONObject object) {
		List<T>  retList = null;
		
		if(null == object)
		{
			retList = null;
		}
		else
		{
			try
			{
				JSONArray objArray = null;
				// When isParseFromRootObject, inherited here, is true, the list is looked up
				// directly on the given object.
				JSONObject rootObj = object; //In most case, the same
				boolean isParseFromRootObject = isParseFromRootObject();
				if(isParseFromRootObject == false)
				{
					String nodeStr = getRootString();
					if(null != nodeStr && nodeStr.length() > 0)
					{
						if(!object.has(nodeStr))
						{
							retList = null;
							return null;
						}
						else
						{
							rootObj = object.getJSONObject(nodeStr);
							if(null == rootObj)
							{
								retList = null;
								return null;
							}
						}
					}
					else
					{
						// A blank root name yields null rather than falling back to the given
						// object.
						return null;
					}
				}
				
				String listNode = getListNodeString();
				if(null != listNode && listNode.length() > 0)
				{
					if(!rootObj.has(listNode))
					{
						retList = null;
					}
					else
					{
						objArray = rootObj.getJSONArray(listNode);
						// An empty array gives null, not an empty list, so callers must treat null
						// as meaning no ids.
						if(null == objArray || objArray.length() <= 0)
						{
							retList = null;
						}
						else
						{
							retList = getStoreList();
							if(null == retList)
							{
								retList = null;
							}
							else
							{
								int nSize = objArray.length();
								for(int i = 0; i < nSize; i ++)
								{
									// getInt throws JSONException for a non-numeric element; the
									// catch then ends parsing, and the ids already added are
									// returned.
									Integer value = objArray.getInt(i);
									retList.add((T)value);
								}
							}
						}
					}
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return retList;
	}
	
	public List<Integer> getFriendList(JSONObject object) {
		return parseList(object);
	}
}
