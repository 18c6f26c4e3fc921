/*
 * Keeps key-value pairs in one HashMap guarded by the object's monitor. getFromCache fills a miss
 * through the subclass's createCache and stores only non-null results, so a key with no value is
 * built again on every lookup.
 */
package com.ralbera.middleware.cache;

import java.util.HashMap;

/**
 * 功能描述：键值缓存基类。未命中时由createCache创建，非null的结果放入缓存。
 */
public abstract class BaseCache
{
	private HashMap<Object, Object> mCache = new HashMap<Object, Object>();

	public BaseCache()
	{
	}

	/** Builds the value for a missing key; null means there is none. */
	protected abstract Object createCache(Object key);

	public synchronized Object getFromCache(Object key)
	{
		if(null == key)
		{
			return null;
		}
		Object value = mCache.get(key);
		if(null == value)
		{
			// createCache runs while the lock is held, so a slow build blocks every other cache
			// call on this instance.
			value = createCache(key);
			if(null != value)
			{
				mCache.put(key, value);
			}
		}
		return value;
	}

	public synchronized void addCache(Object key, Object value)
	{
		if(null != key && null != value)
		{
			mCache.put(key, value);
		}
	}

	public synchronized void removeFromCache(Object key)
	{
		if(null != key)
		{
			mCache.remove(key);
		}
	}
}
