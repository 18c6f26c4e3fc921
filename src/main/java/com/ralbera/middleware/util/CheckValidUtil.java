/*
 * Checks user input against three regular expressions for email, mobile and landline numbers; each
 * public check goes through one helper that rejects null and empty input before matching.
 */
package com.ralbera.middleware.util;

/**
 * 功能描述：输入合法性检查
 */
public class CheckValidUtil
{
	public final static String KHH_PATTERN_EMAIL = "[\\w\\.\\-\\+]+@[\\w\\-]+(\\.[\\w\\-]+)+";
	// 手机号码：1开头的11位数字
	public final static String KHH_PATTERN_PHONE = "1\\d{10}";
	// 固定电话或传真：可带区号（0开头3-4位）和分机号，如010-12345678-123；也接受手机号码
	public final static String KHH_PATTERN_TELEPHONE = "(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?|" + KHH_PATTERN_PHONE;

	public static boolean isValidEmail(String email)
	{
		return isMatch(email, KHH_PATTERN_EMAIL);
	}

	public static boolean isValidPhoneNum(String phone)
	{
		return isMatch(phone, KHH_PATTERN_PHONE);
	}

	public static boolean isValidTelePhoneNum(String telephone)
	{
		return isMatch(telephone, KHH_PATTERN_TELEPHONE);
	}

	private static boolean isMatch(String cs, String pattern)
	{
		// String.matches needs the whole string to match, so "a 13800000000" fails the mobile
		// check.
		return (null != cs) && (0 != cs.length()) && cs.matches(pattern);
	}
}
