/*
 * Creates image files under XCard/image on external storage through one shared instance.
 * genSavePath checks for the card and folder, then draws random names until one is unused.
 * storeResToSDCard decodes a drawable, optionally scales it and saves it at such a path.
 */
package com.obtedor.xcard.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.ralbera.middleware.util.CommonUtil;
import com.ralbera.middleware.util.FileUtil;
import com.ralbera.middleware.util.ImageUtil;

import java.io.File;
import java.util.Random;

/**
 * Image files on external storage, under XCard/image.
 */
public class ExternalStorageUtil {

	private static ExternalStorageUtil mInstance = null;
	/**
	 * Shared by every genSavePath call to make the random part of the file name.
	 */
	private Random mRandom = new Random();

	public static ExternalStorageUtil getInstance() {
		if (null == mInstance) {
			mInstance = new ExternalStorageUtil();
		}
		return mInstance;
	}

	private ExternalStorageUtil() {
	}

	/**
	 * A path no file has yet, <sdcard>/XCard/image/<yyyy-MM-dd>-<random>.jpg, with its folder
	 * created; null without external storage.
	 */
	public String genSavePath() {
		if (!FileUtil.isSdCardExist()) {
			return null;
		}
		String saveFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "XCard"
				+ File.separator + "image";
		if (!FileUtil.checkFolder(saveFolder)) {
			return null;
		}
		String path = null;
		// Loops until no file has the name. The path is returned without creating the file.
		do {
			// nextInt(Integer.MAX_VALUE) is never negative, so the name has no second "-".
			path = saveFolder + File.separator + CommonUtil.getSysDate("yyyy-MM-dd") + "-"
					+ mRandom.nextInt(Integer.MAX_VALUE) + ".jpg";
		} while (new File(path).exists());
		return path;
	}

	/**
	 * Writes a drawable to a new file and returns its path, or null. A width or height of 0 keeps
	 * the drawable's own size.
	 */
	public String storeResToSDCard(Context context, int resId, int width, int height) {
		if (null == context) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		if (null == bitmap) {
			return null;
		}
		// Scaling needs both sizes. A width of 100 with a height of 0 keeps the original size.
		if (width > 0 && height > 0) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		String path = genSavePath();
		// Returns null both when no path is available and when saving fails.
		if (null == path || !ImageUtil.saveBitmapToPng(bitmap, path)) {
			return null;
		}
		return path;
	}
}
