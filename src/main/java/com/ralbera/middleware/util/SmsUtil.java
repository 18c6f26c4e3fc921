/*
 * Sends a single plain-text SMS through the default SmsManager after rejecting a null context, an
 * empty number or empty text.
 */
package com.ralbera.middleware.util;

import android.content.Context;
import android.telephony.SmsManager;
import android.util.Log;

/**
 * 功能描述：短信发送
 */
public class SmsUtil
{
	/**
	 * Sends text to number as one SMS. True when it was handed to SmsManager.
	 */
	@SuppressWarnings("deprecation")
	public static boolean sendTextSms(Context context, String number, String text)
	{
		if(null == context || null == number || number.length() <= 0 || null == text || text.length() <= 0)
		{
			return false;
		}
		try
		{
			SmsManager smsManager = SmsManager.getDefault();
			if(null == smsManager)
			{
				return false;
			}
			// The null sent and delivery intents mean no outcome is reported back, so true only
			// means the request was accepted without an exception.
			smsManager.sendTextMessage(number, null, text, null, null);
			return true;
		}
		catch(Exception e)
		{
			Log.e("com.ralbera.middleware", "SmsUtil.java,sendTextSms(),exception occur:" + e.getLocalizedMessage());
		}
		return false;
	}
}
