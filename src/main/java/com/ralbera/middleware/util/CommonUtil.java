/*
 * Static helpers that convert dip to pixels, format the current time and draw random numbers,
 * sharing one Random across all calls.
 */
package com.ralbera.middleware.util;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 功能描述：常用工具
 */
public class CommonUtil
{
	private static final Random mRandom = new Random();

	/**
	 * dip to pixels, rounded: 10 dip at density 1.5 gives 15.
	 */
	public static int dip2px(Context context, float dpValue)
	{
		if(null == context)
		{
			// Without a context the density is unknown, so the value is only truncated: 10.7 gives
			// 10.
			return (int) dpValue;
		}
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The current date and time in pattern, such as "yyyy-MM-dd"; null for a bad pattern.
	 */
	public static String getSysDate(String pattern)
	{
		try
		{
			return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
		}
		catch(Exception e)
		{
			Log.e("com.ralbera.middleware", "CommonUtil.java,getSysDate(),exception occur:" + e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * A random non-negative int.
	 */
	public static int getRandom()
	{
		// The bound is exclusive, so results run from 0 to Integer.MAX_VALUE minus one.
		return mRandom.nextInt(Integer.MAX_VALUE);
	}
}
