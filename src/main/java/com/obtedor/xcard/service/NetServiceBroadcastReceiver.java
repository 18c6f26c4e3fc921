/*
 * Carries the service's broadcast action in both directions between app components. The receiver
 * hands each broadcast to whichever registered object it was registered on, either NetService or
 * ExchangeActivity. Static helpers register and unregister the receiver. They also queue or remove
 * a NetService request and then broadcast so the queue runs, and they send or read an integer
 * message type in the SYNC_MESSAGE_TYPE extra.
 */
package com.obtedor.xcard.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obtedor.xcard.activity.ExchangeActivity;
import com.obtedor.xcard.ui.runnable.NetRunnable;

public class NetServiceBroadcastReceiver extends BroadcastReceiver 
{
	/**
	 * Returned by getMessage when the intent is null or carries no message type, so callers can
	 * tell that no message was sent.
	 */
	public final static int SYNC_MESSAGE_TYPE_DEFAULT = -99;
	public final static String SYNC_MESSAGE_TYPE = "JHH_SYNC_MSG_TYPE";
	public final static String SYNC_MESSAGE_TYPE_ACCELEROMETER_SENSOR_CHANGED = "SENSOR_IS_CHANGED_BY_SHAKE";
	public static final String NET_BROADCAST_RECEIVER_FILTER = "KHH_NET://";
	public static final int SENSOR_IS_CHANGED = 100;
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if(context != null && intent != null)
		{
			// For a receiver registered through Context.registerReceiver, the context passed here
			// is the one it was registered with, which picks the handler; any other context type
			// ignores the broadcast.
			if(NetService.class.isInstance(context) == true)
			{
				((NetService)context).handleBroadcast(intent);
			}
			else if(ExchangeActivity.class.isInstance(context) == true)
			{
				((ExchangeActivity)context).handleBroadcast(intent);
			}
		}
	}
	
	public static NetServiceBroadcastReceiver register(Context context)
	{
		NetServiceBroadcastReceiver broadcastReceiver = null;
		// The do-while(false) block lets each failed check exit with break; a null context returns
		// a null receiver.
		do
		{
			if(context == null)
			{
				break;
			}
			IntentFilter filter = new IntentFilter(NET_BROADCAST_RECEIVER_FILTER);
			if(filter == null)
			{
				break;
			}
			broadcastReceiver = new NetServiceBroadcastReceiver();			
			if(broadcastReceiver == null)
			{
				break;
			}
			context.registerReceiver(broadcastReceiver, filter);
		}while(false);
		return broadcastReceiver;
	}
	
	public static void unRegister(Context context, NetServiceBroadcastReceiver broadcastReceiver)
	{
		do
		{
			if(context == null)
			{
				break;
			}
			if(broadcastReceiver == null)
			{
				break;
			}
			context.unregisterReceiver(broadcastReceiver);
		}while(false);
	}
	/**
	 * 
	 * @param context this context to send broadcast to which object
	 * @param isAdd true:add request, false:del request
	 * @param runnable the runnable to add to list
	 */
	public static void sendBroadcastAddOrDelRequest(Context context, Boolean isAdd, NetRunnable runnable)
	{
		// The static queue is changed before the broadcast goes out, so that NetService sees the
		// change when it handles the intent.
		if(context != null && runnable != null)
		{
			if(isAdd == true)
			{
				NetService.addRequest(runnable);
			}
			else
			{
				NetService.delRequest(runnable);
			}
			Intent intent = new Intent(NetServiceBroadcastReceiver.NET_BROADCAST_RECEIVER_FILTER);
			if(intent != null)
			{
				// Tells NetService to try running the queue, which happens whether the request was
				// added or removed.
				intent.putExtra(NetService.KHH_NET_SERVICE_BUNDLE_RUN_REQUEST_RUNNABLE, true);
				context.sendBroadcast(intent);
			}
		}
	}
	public static void sendBroadcast(Context mContext, int whichMessage) 
	{
		do
		{
			if(mContext == null)
			{
				break;
			}
			// Each registered receiver gets this broadcast, so the message reaches both NetService
			// and ExchangeActivity when both are registered.
			Intent intent = new Intent(NetServiceBroadcastReceiver.NET_BROADCAST_RECEIVER_FILTER);
			if(intent == null)
			{
				break;
			}
			intent.putExtra(NetServiceBroadcastReceiver.SYNC_MESSAGE_TYPE, whichMessage);
			mContext.sendBroadcast(intent);
		}while(false);
	}
	/**
	 * Reads the value written by sendBroadcast.
	 */
	public static int getMessage(Intent intent) 
	{
		int message = NetServiceBroadcastReceiver.SYNC_MESSAGE_TYPE_DEFAULT;
		if(intent != null)
		{
			message = intent.getIntExtra(NetServiceBroadcastReceiver.SYNC_MESSAGE_TYPE, NetServiceBroadcastReceiver.SYNC_MESSAGE_TYPE_DEFAULT);
		}
		return message;
	}

}
