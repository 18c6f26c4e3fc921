/*
 * Reads app, device and locale information: the app's versionName through PackageManager, fields
 * of Build, the default Locale, the clock, and services looked up on a Context. Calls that need a
 * Context return null for a null one. Calls that can throw log the exception and return null.
 */
package com.ralbera.middleware.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

/**
 * 功能描述：系统和设备信息
 */
public class SystemUtil
{
	private static final String KHH_OS_NAME = "Android";

	/**
	 * The app's versionName, or null.
	 */
	public static String getApkVersion(Context context)
	{
		if(null == context)
		{
			return null;
		}
		try
		{
			// getPackageInfo throws NameNotFoundException for an unknown package; the catch below
			// handles it.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch(Exception e)
		{
			Log.e("com.ralbera.middleware", "SystemUtil.java,getApkVersion(),exception occur:" + e.getLocalizedMessage());
		}
		return null;
	}

	public static String getBrand()
	{
		return Build.BRAND;
	}

	public static String getModel()
	{
		return Build.MODEL;
	}

	public static String getOS()
	{
		return KHH_OS_NAME;
	}

	public static String getOSVersion()
	{
		return Build.VERSION.RELEASE;
	}

	/**
	 * The device id from TelephonyManager, or null when there is none or it may not be read.
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context)
	{
		if(null == context)
		{
			return null;
		}
		try
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId throws SecurityException without the phone-state permission, and the
			// catch below turns that into null.
			return null == tm ? null : tm.getDeviceId();
		}
		catch(Exception e)
		{
			Log.e("com.ralbera.middleware", "SystemUtil.java,getIMEI(),exception occur:" + e.getLocalizedMessage());
		}
		return null;
	}

	/** Language code of the default locale, such as "zh". */
	public static String getLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	/** Country code of the default locale, such as "TW". */
	public static String getCountryCode()
	{
		return Locale.getDefault().getCountry();
	}

	/** Milliseconds since 1970, as used in the REST timestamp. */
	public static long getCurTime()
	{
		return System.currentTimeMillis();
	}

	@SuppressWarnings("deprecation")
	public static android.text.ClipboardManager getSystemClipboardManager(Context context)
	{
		if(null == context)
		{
			return null;
		}
		// The CLIPBOARD_SERVICE object is an android.content.ClipboardManager, which extends the
		// text one, so the cast holds.
		return (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}
}
