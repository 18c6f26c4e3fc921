/*
 * Converts between a list of strings and one comma-joined string, in both directions.
 */
package com.ralbera.middleware.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能描述：字符串列表与逗号分隔字符串的互相转换
 */
public class StringUtil
{
	private static final String KHH_LIST_SEPARATOR = ",";

	/**
	 * Joins the items with commas, skipping null items: ["a","b"] gives "a,b". A null or empty
	 * list gives null.
	 */
	public static String transformListToString(List<String> list)
	{
		if(null == list || list.size() <= 0)
		{
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for(String item : list)
		{
			if(null == item)
			{
				continue;
			}
			if(builder.length() > 0)
			{
				builder.append(KHH_LIST_SEPARATOR);
			}
			builder.append(item);
		}
		// A list holding only nulls yields an empty string, not null.
		return builder.toString();
	}

	/**
	 * Splits on commas into a new modifiable list: "a,b" gives ["a","b"]. A null or empty string
	 * gives null.
	 */
	public static List<String> transformStringToList(String str)
	{
		if(null == str || str.length() <= 0)
		{
			return null;
		}
		// split drops trailing empty parts, so "a,,b," gives ["a", "", "b"]; an item that contains
		// a comma does not survive a round trip.
		return new ArrayList<String>(Arrays.asList(str.split(KHH_LIST_SEPARATOR)));
	}
}
