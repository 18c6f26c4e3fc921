/*
 * Builds Intents for calling, texting, mailing, picking or taking photos, installing an APK and
 * opening settings. It only constructs them, and the caller starts each one. Methods that need an
 * address return null when it is null or empty; the two-argument SMS form is the exception.
 */
package com.ralbera.middleware.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;

/**
 * 功能描述：生成调用系统功能（电话、短信、邮件、相册、相机、安装、设置）的intent
 */
public class SystemIntentsUtil
{
	public static Intent getCallIntent(String phone)
	{
		return PhoneUtil.getCallIntent(phone);
	}

	public static Intent getSmsIntent(String phone)
	{
		if(null == phone || phone.length() <= 0)
		{
			return null;
		}
		// Only the one-argument form rejects an empty number; the two-argument form accepts null
		// as no recipient.
		return getSmsIntent(phone, null);
	}

	/**
	 * A null phone opens the composer with no recipient; a null body leaves it empty.
	 */
	public static Intent getSmsIntent(String phone, String body)
	{
		// A null phone gives the URI "smsto:"; "sms_body" is the extra that messaging apps read
		// for the prefilled text.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (null == phone ? "" : phone)));
		if(null != body)
		{
			intent.putExtra("sms_body", body);
		}
		return intent;
	}

	public static Intent getEmailIntent(String email)
	{
		if(null == email || email.length() <= 0)
		{
			return null;
		}
		return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
	}

	/**
	 * Picks an image; the result's data is its content URI.
	 */
	public static Intent getGalleryIntent()
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		return intent;
	}

	/**
	 * Takes a photo and writes it to out.
	 */
	public static Intent getCameraIntent(Uri out)
	{
		if(null == out)
		{
			return null;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		return intent;
	}

	public static Intent getInstallApkIntent(String path)
	{
		if(null == path || path.length() <= 0)
		{
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// NEW_TASK lets the intent be started from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static Intent getNetworkSettingIntent()
	{
		return new Intent(Settings.ACTION_WIRELESS_SETTINGS);
	}

	public static Intent getLcationSettingIntent()
	{
		return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	}
}
