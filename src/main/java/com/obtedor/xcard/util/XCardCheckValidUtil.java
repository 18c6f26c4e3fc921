/*
 * Checks a password against KHH_PATTERN_PASSWORD; null or empty input returns false without
 * running the regex.
 */
package com.obtedor.xcard.util;

public class XCardCheckValidUtil {
	
	public final static String KHH_PATTERN_PASSWORD = "[a-zA-Z0-9\\_\\-]{4,12}";
	
	public static boolean isValidPassword(final String cs){
		boolean ret = false;
		
		if ((null != cs) && (0 != cs.length())){
			// matches needs the whole string to fit 4 to 12 letters, digits, underscores or
			// hyphens: "ab_12" passes, while "abc" (too short) and "ab c1" (space) fail.
			ret = cs.matches(KHH_PATTERN_PASSWORD);
		}
		
		return ret;
	}
	

}
