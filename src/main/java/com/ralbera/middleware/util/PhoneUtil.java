/*
 * Reads the device's line-one phone number through TelephonyManager and builds an intent that
 * places a call to a given number.
 */
package com.ralbera.middleware.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 功能描述：手机相关的一些参数的获取
 */
public class PhoneUtil
{
	/**
	 * 功能描述：获取手机的号码
	 * @param context：页面上下文
	 * @return String：手机的号码，如获取失败，返回空
	 */
	public static final String getPhoneNumber(Context context)
	{
		//1、输入参数判断
		if(context == null)
		{
			return null;
		}
		
		//2、获取用户手机的号码
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm == null)
		{
			Log.d("com.ralbera.middleware", "PhoneUtil.java, getPhoneNumber(),get phoneNumber fail!");
			return null;
		}
		
		try
		{
			// An exception here, such as one for a missing phone-state permission, is caught below
			// and gives null.
			String strPhonenumber = tm.getLine1Number();
			if(strPhonenumber != null && strPhonenumber.trim().length() > 0)
			{
				int index = strPhonenumber.indexOf("1");
				// Drops any prefix before the first 1: "+8613..." has its first 1 at index 3 and
				// becomes "13...", while a number starting with 1 or containing no 1 is kept
				// whole.
				if(index > 0)
				{
					strPhonenumber = strPhonenumber.substring(index);
				}
				return strPhonenumber;
			}
		}
		catch(Exception e)
		{
			Log.e("com.ralbera.middleware", "PhoneUtil.java, getPhoneNumber(),exception occur:" + e.getLocalizedMessage());
		}
		return null;
	}
	
	/**
	 * 功能描述：生成打电话的intent
	 * @param phone:手机号码
	 * @return :intent
	 */
	public static Intent getCallIntent(String phone)
	{
		//1、输入参数
		if(phone == null || phone.length() <= 0)
		{
			return null;
		}
		return new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
	}
}
