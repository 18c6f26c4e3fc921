/*
 * Null-safe readers over org.json objects. Each checks the object, the key and JSON null first,
 * catches and logs any parse error, and falls back to a fixed default. The child readers step into
 * a nested object through getChild, so a missing or non-object child gives the same default as a
 * missing key.
 */
package com.ralbera.middleware.http;

import android.util.Log;

import com.ralbera.middleware.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：JSON取值工具，不抛出异常。缺少键、值为null或对象为null时，字符串和列表返回null。
 */
public class JsonParseUtil
{
	// Missing int: parseInteger gives 0 (a missing "version" must not read as -1, deleted);
	// parseChildInteger gives -1 (a reply missing "state" must not read as 0, success).
	private static final int KHH_JSON_DEFAULT_INTEGER = 0;
	private static final int KHH_JSON_DEFAULT_CHILD_INTEGER = -1;

	public static String parseString(JSONObject object, String key)
	{
		try
		{
			// has and isNull are checked first so that a missing key or JSON null returns null
			// without raising; getString gives a number or boolean as its text.
			if(null != object && null != key && object.has(key) && !object.isNull(key))
			{
				return object.getString(key);
			}
		}
		catch(Exception e)
		{
			Log.e("com.ralbera.middleware", "JsonParseUtil.java,parseString(),exception occur:" + e.getLocalizedMessage());
		}
		return null;
	}

	public static int parseInteger(JSONObject object, String key)
	{
		return parseInteger(object, key, KHH_JSON_DEFAULT_INTEGER);
	}

	/**
	 * Reads a JSON array of strings, or a comma-joined string as StringUtil.transformListToString
	 * writes it. Null when the key is missing or the list is empty.
	 */
	public static List<String> parseStringList(JSONObject object, String key)
	{
		try
		{
			if(null == object || null == key || !object.has(key) || object.isNull(key))
			{
				return null;
			}
			JSONArray array = object.optJSONArray(key);
			if(null == array)
			{
				// The value is not an array, so its text is split by StringUtil, whose result is
				// returned as it is.
				return StringUtil.transformStringToList(object.getString(key));
			}
			List<String> list = new ArrayList<String>();
			for(int i = 0; i < array.length(); i++)
			{
				// An element that cannot be read throws, and the catch then returns null for the
				// whole list rather than the part already read.
				list.add(array.getString(i));
			}
			return list.size() > 0 ? list : null;
		}
		catch(Exception e)
		{
			Log.e("com.ralbera.middleware", "JsonParseUtil.java,parseStringList(),exception occur:" + e.getLocalizedMessage());
		}
		return null;
	}

	public static String parseChildString(JSONObject object, String child, String key)
	{
		return parseString(getChild(object, child), key);
	}

	public static int parseChildInteger(JSONObject object, String child, String key)
	{
		// Example: {"result":{"state":0}} gives 0, while {"result":{}} or {"result":"x"} gives -1.
		return parseInteger(getChild(object, child), key, KHH_JSON_DEFAULT_CHILD_INTEGER);
	}

	private static int parseInteger(JSONObject object, String key, int defaultValue)
	{
		try
		{
			if(null != object && null != key && object.has(key) && !object.isNull(key))
			{
				// getInt accepts numeric text such as "12"; other text throws, is logged, and
				// gives defaultValue.
				return object.getInt(key);
			}
		}
		catch(Exception e)
		{
			Log.e("com.ralbera.middleware", "JsonParseUtil.java,parseInteger(),exception occur:" + e.getLocalizedMessage());
		}
		return defaultValue;
	}

	private static JSONObject getChild(JSONObject object, String child)
	{
		// optJSONObject gives null when the child is missing or is not an object, which the
		// readers treat like a missing key.
		return (null == object || null == child) ? null : object.optJSONObject(child);
	}
}
