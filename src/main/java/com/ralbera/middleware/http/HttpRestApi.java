/*
 * Builds signed request URLs. One pass over the sorted parameter map appends each pair both to the
 * query and to the text being signed, and the MD5 signature is then appended as the last
 * parameter. Because a TreeMap orders by key, the order in which callers inserted parameters never
 * changes the URL or its signature.
 */
package com.ralbera.middleware.http;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 功能描述：REST接口地址生成，参数按键排序并签名
 */
public class HttpRestApi
{
	private static HttpRestApi mInstance = null;

	protected HttpRestApi()
	{
	}

	public static synchronized HttpRestApi getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new HttpRestApi();
		}
		return mInstance;
	}

	/**
	 * Gives baseUrl?k1=v1&k2=v2...&signParamName=sign in the map's key order. Values go in as they
	 * are, since callers encode them where needed; null values are left out. sign is the lowercase
	 * hex MD5 of secretKey + k1 + v1 + k2 + v2 ... + secretKey. Returns null on failure.
	 */
	public String genUrl(String baseUrl, String signParamName, String secretKey, TreeMap<String, String> params)
	{
		if(null == baseUrl || null == signParamName || null == secretKey || null == params)
		{
			return null;
		}
		try
		{
			StringBuilder url = new StringBuilder(baseUrl);
			StringBuilder sign = new StringBuilder(secretKey);
			// The first pair gets '?' and later pairs get '&', so baseUrl must not carry its own
			// query. With no non-null values, the signature alone follows '?'.
			char separator = '?';
			for(Map.Entry<String, String> entry : params.entrySet())
			{
				if(null == entry.getValue())
				{
					continue;
				}
				url.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
				separator = '&';
				// Example: secretKey k and params {b=2, a=1} sign the text ka1b2k, and the result
				// is baseUrl?a=1&b=2&<signParamName>=<hex of that MD5>.
				sign.append(entry.getKey()).append(entry.getValue());
			}
			sign.append(secretKey);

			byte[] digest = MessageDigest.getInstance("MD5").digest(sign.toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for(byte b : digest)
			{
				// Masking with 0xff keeps negative bytes positive, so each byte gives exactly two
				// digits and the 16 digest bytes give 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			url.append(separator).append(signParamName).append('=').append(hex);
			return url.toString();
		}
		catch(Exception e)
		{
			Log.e("com.ralbera.middleware", "HttpRestApi.java,genUrl(),exception occur:" + e.getLocalizedMessage());
		}
		return null;
	}
}
