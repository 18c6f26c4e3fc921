/*
 * Wraps java.util.Base64's basic encoder and decoder. Null input passes through as null, and
 * malformed input becomes a logged null instead of an exception.
 */
package com.ralbera.middleware.http;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 功能描述：标准Base64编解码（RFC 2045字母表，带填充，不换行）
 */
public class Base64Coder
{
	public static char[] encode(byte[] in)
	{
		if(null == in)
		{
			return null;
		}
		return Base64.getEncoder().encodeToString(in).toCharArray();
	}

	/**
	 * Encodes the UTF-8 bytes of s.
	 */
	public static String encodeString(String s)
	{
		if(null == s)
		{
			return null;
		}
		return new String(encode(s.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Returns null for null or malformed input.
	 */
	public static byte[] decode(String s)
	{
		if(null == s)
		{
			return null;
		}
		try
		{
			// The basic decoder rejects any character outside the alphabet, line breaks included,
			// so such text comes back as null.
			return Base64.getDecoder().decode(s);
		}
		catch(Exception e)
		{
			Log.e("com.ralbera.middleware", "Base64Coder.java,decode(),exception occur:" + e.getLocalizedMessage());
		}
		return null;
	}
}
