/*
 * Base class for parsing a JSON reply into a list. Subclasses name the wrapper object and the
 * array key, supply the list to fill, and turn each element into an item with parseNode. parseList
 * walks root, then wrapper, then array, or goes from root straight to the array when
 * isParseFromRootObject returns true.
 */
package com.ralbera.middleware.http;

import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：JSON列表解析基类。列表位于root.getRootString().getListNodeString()（或直接位于root），
 * 每个元素交给parseNode解析。
 */
public abstract class KhhHttpJsonParseBase
{
	protected abstract String getRootString();
	protected abstract String getListNodeString();
	/** Not used here: a subclass whose elements wrap the item reads it in its own parseNode. */
	protected abstract String getListSingleNodeString();
	protected abstract <T> T parseNode(JSONObject item);
	protected abstract <T> List<T> getStoreList();

	/**
	 * True when the list node sits directly in the object passed to parseList.
	 */
	protected boolean isParseFromRootObject()
	{
		return false;
	}

	/**
	 * Null when the root or list node is missing or the list is empty. Elements parseNode cannot
	 * parse (null) are left out; a JSON error stops the loop and returns what was parsed so far.
	 */
	protected <T> List<T> parseList(JSONObject root)
	{
		List<T> retList = null;
		if(null == root)
		{
			return null;
		}
		try
		{
			JSONObject node = root;
			if(!isParseFromRootObject())
			{
				String rootStr = getRootString();
				if(null == rootStr || rootStr.length() <= 0 || !root.has(rootStr))
				{
					return null;
				}
				// This throws when the value is not an object; the catch then returns null,
				// because nothing has been stored yet.
				node = root.getJSONObject(rootStr);
			}
			String listStr = getListNodeString();
			if(null == listStr || listStr.length() <= 0 || !node.has(listStr))
			{
				return null;
			}
			JSONArray array = node.getJSONArray(listStr);
			if(array.length() <= 0)
			{
				return null;
			}
			// Items are appended to whatever list the subclass returns, so anything that list
			// already holds stays in front.
			retList = getStoreList();
			if(null == retList)
			{
				return null;
			}
			for(int i = 0; i < array.length(); i++)
			{
				// Only JSONException is caught, so any other exception from parseNode leaves this
				// method. If every element gives null, an empty list is returned, not null.
				T item = parseNode(array.getJSONObject(i));
				if(null != item)
				{
					retList.add(item);
				}
			}
		}
		catch(JSONException e)
		{
			Log.e("com.ralbera.middleware", "KhhHttpJsonParseBase.java,parseList(),exception occur:" + e.getLocalizedMessage());
		}
		return retList;
	}
}
