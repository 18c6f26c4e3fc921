package com.ralbera.middleware.threads;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能描述：网络访问线程池，最多同时运行KHH_NET_THREAD_MAX个网络任务
 */
public class KhhNetThreadPool
{
	private static final int KHH_NET_THREAD_MAX = 3;
	private static KhhNetThreadPool mInstance = null;
	private ExecutorService mExecutor = null;

	protected KhhNetThreadPool()
	{
		mExecutor = Executors.newFixedThreadPool(KHH_NET_THREAD_MAX);
	}

	public static synchronized KhhNetThreadPool getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new KhhNetThreadPool();
		}
		return mInstance;
	}

	/**
	 * Runs the task later on a pool thread. At most KHH_NET_THREAD_MAX network tasks run at once;
	 * the rest wait in order.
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
			Log.e("com.ralbera.middleware", "KhhNetThreadPool.java,runInThread(),exception occur:" + e.getLocalizedMessage());
		}
	}
}
