/*
 * Runs queued network requests one at a time on the thread that created the service, usually the
 * main thread. Callers add a NetRunnable to the static request list, usually through
 * NetServiceBroadcastReceiver.sendBroadcastAddOrDelRequest. The service then hears the broadcast
 * through the receiver it registered in onCreate. handleIntent calls runRequest, which posts the
 * one RequestRunnable. That runnable takes the head of the list, runs it, and posts itself again
 * until the list is empty.
 */
package com.obtedor.xcard.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.obtedor.xcard.ui.runnable.NetRunnable;

import java.util.LinkedList;
import java.util.List;

public class NetService extends Service
{
	private Handler mHandler = null;
	private RequestRunnable mRequestRunnable = null;
	private NetServiceBroadcastReceiver mBroadcastReceiver = null;
	/**
	 * True from the time RequestRunnable is posted until it finds the list empty, so that several
	 * broadcasts in a row post it only once.
	 */
	private Boolean mIsRunning = false;
	/**
	 * Static so that addRequest and delRequest can fill it without a service instance; requests
	 * added before the service starts stay queued until a broadcast arrives.
	 */
	private static List<NetRunnable> mRequestList = new LinkedList<NetRunnable>();
	public final static String KHH_NET_SERVICE_BUNDLE_RUN_REQUEST_RUNNABLE = "run";
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void onCreate() 
	{
		super.onCreate();
		mHandler = new Handler();
		mRequestRunnable = new RequestRunnable();
		mBroadcastReceiver = NetServiceBroadcastReceiver.register(this);
	}    
	
	public void onDestroy() 
	{
		if(mRequestList != null)
		{
			mRequestList.clear();
		}
		if(mBroadcastReceiver != null)
		{
			NetServiceBroadcastReceiver.unRegister(this, mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		super.onDestroy();
	}
	
	public static void addRequest(NetRunnable request)
	{
		if(mRequestList != null)
		{
			if(request != null)
			{
				mRequestList.add(request);
			}
		}
	}
	
	private void runRequest()
	{
		// Posts nothing while a run is pending or in progress; for example, three broadcasts
		// arriving together cause one post, and the chained posts in RequestRunnable drain the
		// three requests.
		if(mHandler != null && mRequestList != null && mRequestList.size() > 0 && mRequestRunnable != null && mIsRunning == false)
		{
			mIsRunning = true;
			mHandler.post(mRequestRunnable);
		}
	}

	public static void delRequest(Runnable request)
	{
		if(mRequestList != null && mRequestList.size() > 0)
		{
			mRequestList.remove(request);
		}
	}
	
	public static void startNetService(Context context)
	{
		if(context != null)
		{
			Intent myService = new Intent(context.getApplicationContext(), NetService.class);
			myService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startService(myService);
		}
	}
	
	public static void stopNetService(Context context)
	{
		if(context != null)
		{
			Intent myService = new Intent(context.getApplicationContext(), NetService.class);
			myService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().stopService(myService);
		}
	}
	
	public void handleBroadcast(Intent intent)
	{
		handleIntent(intent);
	}
	
	private void handleIntent(Intent intent)
	{
		if(intent != null)
		{
			// An absent extra counts as true, so any broadcast with the receiver's action starts
			// the queue, including those from NetServiceBroadcastReceiver.sendBroadcast, which
			// never sets this extra.
			Boolean isRun = intent.getBooleanExtra(NetService.KHH_NET_SERVICE_BUNDLE_RUN_REQUEST_RUNNABLE, true);
			if(isRun)
			{
				runRequest();
			}
		}
	}
	
	private class RequestRunnable implements Runnable
	{
		@Override
		public void run() 
		{
			if(mRequestList != null && mRequestList.size() > 0)
			{
				// Takes the oldest request first and runs it synchronously on the handler's
				// thread, so a slow request delays every later one.
				Runnable request = mRequestList.remove(0);
				if(request != null)
				{
					request.run();
				}
				// The flag must be cleared first, or the guard in runRequest would refuse to post
				// the next request; each request is handled in its own posted message.
				mIsRunning = false;
				runRequest();
			}
			else
			{
				mIsRunning = false;
			}
		}
	}
}
