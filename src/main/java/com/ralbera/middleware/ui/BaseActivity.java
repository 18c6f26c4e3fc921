/*
 * Base activity that gives subclasses a Handler on the main thread for results from pool threads.
 * It also gives them access to the process-wide ImageCache, so a bitmap decoded on one screen is
 * reused on others.
 */
package com.ralbera.middleware.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.ralbera.middleware.cache.ImageCache;

/**
 * 功能描述：页面基类
 */
public class BaseActivity extends Activity
{
	// Bound to the main looper when the activity is constructed, so it is ready before any
	// subclass onCreate body runs; pool threads post their results through it.
	protected Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * 功能描述：从图片缓存中取本地图片，宽高不大于0时不缩放
	 */
	protected Bitmap getImageFromCache(String path, int width, int height)
	{
		ImageCache cache = ImageCache.getInstance();
		return null == cache ? null : cache.getImageFromCache(path, width, height);
	}
}
