/*
 * Wraps a shared executor. The default instance uses a cached pool, and subclasses pass their own
 * ExecutorService through the protected constructor. runInThread hands a task over without waiting
 * and logs any rejection.
 */
package com.ralbera.middleware.threads;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能描述：通用后台线程池，线程按需创建，空闲后回收
 */
public class KhhThreadPool
{
	private static KhhThreadPool mInstance = null;
	private ExecutorService mExecutor = null;

	protected KhhThreadPool()
	{
		this(Executors.newCachedThreadPool());
	}

	protected KhhThreadPool(ExecutorService executor)
	{
		mExecutor = executor;
	}

	public static synchronized KhhThreadPool getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new KhhThreadPool();
		}
		return mInstance;
	}

	/**
	 * Runs the task later on a pool thread. Threads are made on demand and reclaimed when idle, so a waiting task never blocks another.
	 */
	public void runInThread(Runnable runnable)
	{
		if(runnable == null || mExecutor == null)
		{
			return;
		}
		try
		{
			mExecutor.execute(runnable);
		}
		catch(Exception e)
		{
			// getClass names the subclass, so a failure in the network pool is logged as
			// KhhNetThreadPool.java.
			Log.e("com.ralbera.middleware", getClass().getSimpleName() + ".java,runInThread(),exception occur:" + e.getLocalizedMessage());
		}
	}
}
