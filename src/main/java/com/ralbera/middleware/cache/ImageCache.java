/*
 * Keeps decoded local bitmaps for the whole process, keyed by file path and requested size.
 * Lookups go through BaseCache, whose createCache builds nothing here, so getImageFromCache
 * decodes a miss itself and stores it with addCache.
 */
package com.ralbera.middleware.cache;

import android.graphics.Bitmap;

import com.ralbera.middleware.util.ImageUtil;

/**
 * 功能描述：图片缓存，本地图片按路径和宽高缓存解码后的Bitmap
 */
public class ImageCache extends BaseCache
{
	private static ImageCache mInstance = null;

	protected ImageCache()
	{
		super();
	}

	public static synchronized ImageCache getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new ImageCache();
		}
		return mInstance;
	}

	/**
	 * Nothing is built for an unknown key, so a miss on a key added by addCache stays null.
	 */
	@Override
	protected Object createCache(Object key)
	{
		return null;
	}

	/**
	 * Decodes the local file at path, downscaled towards width x height (sizes of 0 or less mean
	 * full size), once per path and size. Null when the file does not exist or cannot be decoded.
	 */
	public Bitmap getImageFromCache(String path, int width, int height)
	{
		if(null == path || path.length() <= 0)
		{
			return null;
		}
		// For example, /a.jpg at 100x200 gives the key /a.jpg_100_200, and the same file at
		// another size is a separate entry.
		String key = path + "_" + width + "_" + height;
		Bitmap bitmap = (Bitmap) getFromCache(key);
		// A bitmap that has been recycled is decoded again and replaces the stale entry.
		if(null == bitmap || bitmap.isRecycled())
		{
			bitmap = ImageUtil.decodeBitmap(path, width, height);
			if(null != bitmap)
			{
				addCache(key, bitmap);
			}
		}
		return bitmap;
	}
}
