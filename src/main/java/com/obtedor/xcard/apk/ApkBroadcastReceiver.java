/*
 * Carries update-check and APK-download status between background work and MainWindowActivity as
 * broadcasts on one custom action. Senders put an int message type, and for progress a percentage,
 * into the Intent extras. A receiver registered through register() hands each Intent to the
 * activity, which decodes it with getMessage() and getDownloadProgress(). Every receiver that is
 * registered must later be passed to unRegister() with the same Context.
 */
package com.obtedor.xcard.apk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.obtedor.xcard.activity.MainWindowActivity;

public class ApkBroadcastReceiver extends BroadcastReceiver {
	
	/**
	 * Sentinel for no message: getMessage() returns it when the type extra is missing, and
	 * sendBroadcast() never sends it.
	 */
	public static final int JHH_APK_MESSAGE_TYPE_DEFALT = -1;
	public static final int JHH_APK_MESSAGE_TYPE_NEW_VERSION_TO_UPDATE = 1;
	public static final int JHH_APK_MESSAGE_TYPE_THE_NEWEST_VERSION = 2;
	public static final int JHH_APK_MESSAGE_TYPE_DOWNLOAD_PROGRESS = 3;
	public static final int JHH_APK_MESSAGE_TYPE_DOWNLOAD_OK = 4;
	public static final int JHH_APK_MESSAGE_TYPE_DOWNLOAD_FAIL = 5;	
	
	/**
	 * Extra keys. The filter string is used as the Intent action both when sending and when
	 * registering, so the two always match.
	 */
	public static final String JHH_APK_MESSAGE_TYPE = "JHH_APK_MESSAGE_TYPE";
	public static final String JHH_APK_BOUNDLE_DOWNLOAD_PROGRESS = "JHH_APK_BOUNDLE_DOWNLOAD_PROGRESS";
	public static final String JHH_APK_BROADCAST_RECEIVER_FILTER = "JHH_APK_BROADCAST_RECEIVER://";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The receiver acts only when it was registered on a MainWindowActivity context; on any
		// other context the broadcast is dropped.
		if (context != null && intent != null && MainWindowActivity.class.isInstance(context)) {
			MainWindowActivity activity = (MainWindowActivity)context;
			activity.handleApkBroadcastMessage(intent);
		}
	}
	
	public static int getMessage(Intent intent) {
		int message = JHH_APK_MESSAGE_TYPE_DEFALT;
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// Missing extras and a missing key both yield JHH_APK_MESSAGE_TYPE_DEFALT, so
				// callers can switch on the result without null checks.
				message = extras.getInt(JHH_APK_MESSAGE_TYPE, JHH_APK_MESSAGE_TYPE_DEFALT);
			}
		}		
		return message;
	}
	
	/**
	 * Returns the new receiver, or null when context is null; the caller keeps it for
	 * unRegister().
	 */
	public static ApkBroadcastReceiver register(Context context) {
		ApkBroadcastReceiver receiver = null;
		if (context != null) {
			IntentFilter myFilter=new IntentFilter(JHH_APK_BROADCAST_RECEIVER_FILTER);
			if (myFilter == null) {
				receiver = null;
			}
			else {
				receiver=new ApkBroadcastReceiver();
				if (receiver == null) {
					receiver = null;
				}
				else {
					context.registerReceiver(receiver,myFilter);
				}
			}			
		}		
		return receiver;
	}
	
	public static void unRegister(Context context,ApkBroadcastReceiver receiver) {
		if (context != null && receiver != null) {
			context.unregisterReceiver(receiver);
		}	
	}
	
	public static void sendBroadcast(Context context,int message) {
		// The sentinel is filtered out, so receivers never see a value that getMessage() also
		// reports for an empty Intent.
		if (context != null && JHH_APK_MESSAGE_TYPE_DEFALT != message) {
			Intent intent = new Intent(JHH_APK_BROADCAST_RECEIVER_FILTER);
			if (intent != null) {
				intent.putExtra(JHH_APK_MESSAGE_TYPE, message);
				context.sendBroadcast(intent);
			}
		}		
	}
	
	public static void sendBroadcastDownloadProgress(Context context,int progress) {
		if (context != null) {
			Intent intent = new Intent(JHH_APK_BROADCAST_RECEIVER_FILTER);
			if (intent != null) {
				// Progress broadcasts always carry the DOWNLOAD_PROGRESS type, so getMessage()
				// routes them before getDownloadProgress() reads the value.
				intent.putExtra(JHH_APK_MESSAGE_TYPE, JHH_APK_MESSAGE_TYPE_DOWNLOAD_PROGRESS);
				intent.putExtra(JHH_APK_BOUNDLE_DOWNLOAD_PROGRESS, progress);
				context.sendBroadcast(intent);
			}
		}	
	}
	
	public static int getDownloadProgress(Intent intent) {
		// -1 means no progress extra was present.
		int progress = -1;
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				progress = extras.getInt(JHH_APK_BOUNDLE_DOWNLOAD_PROGRESS, -1);
			}
		}	
				
		return progress;
	}

}
