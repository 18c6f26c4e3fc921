/*
 * Reports the active network's connection state and type name. Both public calls share one helper
 * that fetches the active NetworkInfo and turns a null context, a missing service or an exception
 * into null.
 */
package com.ralbera.middleware.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * 功能描述：网络状态
 */
public class NetworkUtil
{
	/**
	 * True when the active network is connected.
	 */
	public static boolean IsNetworkAvailable(Context context)
	{
		NetworkInfo info = getActiveNetworkInfo(context);
		return null != info && info.isConnected();
	}

	/**
	 * The active network's type name, such as "WIFI" or "MOBILE"; null when there is none.
	 */
	public static String getNetworkType(Context context)
	{
		NetworkInfo info = getActiveNetworkInfo(context);
		return null == info ? null : info.getTypeName();
	}

	/**
	 * Returning null instead of throwing lets callers treat every failure as no network:
	 * IsNetworkAvailable gives false and getNetworkType gives null.
	 */
	private static NetworkInfo getActiveNetworkInfo(Context context)
	{
		if(null == context)
		{
			return null;
		}
		try
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return null == cm ? null : cm.getActiveNetworkInfo();
		}
		catch(Exception e)
		{
			Log.e("com.ralbera.middleware", "NetworkUtil.java,getActiveNetworkInfo(),exception occur:" + e.getLocalizedMessage());
		}
		return null;
	}
}
