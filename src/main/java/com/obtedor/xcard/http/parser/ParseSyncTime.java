/*
 * Static helpers that read strings under jsonData: parse and parseTime both return synTime, and
 * parseID returns lastCardbookId.
 */
package com.obtedor.xcard.http.parser;

import com.ralbera.middleware.http.JsonParseUtil;

import org.json.JSONObject;

public class ParseSyncTime {

	public static String parse(JSONObject root) {
		return JsonParseUtil.parseChildString(root, "jsonData", "synTime");
	}

	public static String parseTime(JSONObject root) {
		return JsonParseUtil.parseChildString(root, "jsonData", "synTime");
	}

	public static String parseID(JSONObject root) {
		return JsonParseUtil
				.parseChildString(root, "jsonData", "lastCardbookId");
	}

}
