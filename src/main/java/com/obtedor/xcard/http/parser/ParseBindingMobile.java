/*
 * Reads the mobile string nested under the jsonData object of a response, using
 * JsonParseUtil.parseChildString.
 */
package com.obtedor.xcard.http.parser;

import com.ralbera.middleware.http.JsonParseUtil;

import org.json.JSONObject;

public class ParseBindingMobile {
	public static String parse(JSONObject object){
		return JsonParseUtil.parseChildString(object, "jsonData", "mobile");
		}
}
