/*
 * Runs network work on its own shared pool. It is built on KhhThreadPool with a fixed pool, so at
 * most three tasks run at once and the rest queue.
 */
package com.ralbera.middleware.threads;

import java.util.concurrent.Executors;

/**
 * 功能描述：网络访问线程池，最多同时运行KHH_NET_THREAD_MAX个网络任务，其余按顺序等待
 */
public class KhhNetThreadPool extends KhhThreadPool
{
	private static final int KHH_NET_THREAD_MAX = 3;
	private static KhhNetThreadPool mInstance = null;

	protected KhhNetThreadPool()
	{
		super(Executors.newFixedThreadPool(KHH_NET_THREAD_MAX));
	}

	/**
	 * Hides KhhThreadPool.getInstance and keeps a separate instance, so network tasks never take
	 * threads from the general pool.
	 */
	public static synchronized KhhNetThreadPool getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new KhhNetThreadPool();
		}
		return mInstance;
	}
}
