package com.obtedor.xcard.http.parser;

import com.ralbera.middleware.http.JsonParseUtil;

import org.json.JSONObject;

/**
 * Parses client state info.
 */
public class ParseState {
	/**
	 * Parses the client state.
	 * @return state of client
	 */
	public static int parseState(JSONObject root) {
		// Reads the integer "state" inside the root's "jsonData" object.
		return JsonParseUtil.parseChildInteger(root, "jsonData", "state");
	}

}
