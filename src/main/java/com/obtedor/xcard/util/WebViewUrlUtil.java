/*
 * Holds a single public constant string, KHH_URL_PRIVACY, for other code to read.
 */
package com.obtedor.xcard.util;

public class WebViewUrlUtil {
	public static final String KHH_URL_PRIVACY = "http://www.maker.example";
}
