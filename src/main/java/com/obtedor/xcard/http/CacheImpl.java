/*
 * Backs the image cache with CacheDBManager, mapping a remote URL to a local file path. add skips
 * URLs that already have a non-blank path, get reads the stored path, and del removes the entry.
 */
package com.obtedor.xcard.http;

import android.content.Context;

import com.obtedor.xcard.database.manager.CacheDBManager;
import com.obtedor.xcard.database.model.CacheModel;

public class CacheImpl implements InterfaceCache{

	private static CacheImpl mInstance = null;
	private CacheDBManager mCache = null;

	private CacheImpl(Context context){
		mCache = CacheDBManager.getInstance(context);
	}
	
	public static CacheImpl getInstance(Context context){
		// Returns null if no instance exists yet and context is null; the application context is
		// kept rather than the caller's.
		if(null == mInstance && null != context){
			mInstance = new CacheImpl(context.getApplicationContext());
		}
		
		return mInstance;
	}
	
	@Override
	public boolean add(String url, String path) {
		if(null == url || null == path || null == mCache){
			return false;
		}
		
		//add缓存时不允许重复
		String localpath = get(url);
		if(null != localpath && 0 < localpath.trim().length()){
			return true;
		}
		
		CacheModel cache = new CacheModel();
		if(null != cache){
			cache.mUrl = url;
			cache.mPath = path;
			return mCache.addCache(cache);
		}
		
		return false;
	}

	@Override
	public String get(String url) {
		if(null == url || null == mCache){
			return null;
		}
		
		CacheModel cache = mCache.getCache(url);
		if(null == cache){
			return null;
		}
		
		return cache.mPath;
	}

	@Override
	public void del(String url) {
		if(null == url || null == mCache){
			return;
		}
		
		mCache.deleteCache(url);
	}
}
