/*
 * Relays in-app broadcasts to SignInActivity. sendBroadcast puts an int message type on an Intent
 * with the filter action. A receiver created by register() forwards it to the activity, and
 * getMessage reads the type back. The same receiver object must later be handed to unRegister.
 */
package com.obtedor.xcard.ui.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obtedor.xcard.activity.SignInActivity;

public class SignInBroadCastReceiver extends BroadcastReceiver {

	/**
	 * Shared action string for the filter and every sent intent.
	 */
	public static final String SIGNIN_BROADCAST_RECEIVER_FILTER = "KHH_SIGNIN://";

	// 消息类型定义
	public final static int SIGNIN_MESSAGE_TYPE_DEFAULT = -1;
	public static final int SIGNIN_MESSAGE_TYPE_LOCATION_GET_ADDRESS_SUCCESS = 20;

	// 消息参数点定义

	private final static String SIGNIN_MESSAGE_TYPE = "JHH_SIGNIN_MSG_TYPE";

	/*
	 * 将收到的广播转交给 SignInActivity 处理
	 */

	@Override
	public void onReceive(Context context, Intent intent) {
		// Anything other than a SignInActivity context is ignored, so register with the activity
		// itself.
		if (context == null || intent == null
				|| !SignInActivity.class.isInstance(context)) {
			return;
		}

		((SignInActivity) context).handleBroadcast(intent);
	}

	/**
	 * 注册广播
	 * 
	 * @param context
	 */
	public static SignInBroadCastReceiver register(Context context) {
		if (context == null) {
			return null;
		}

		IntentFilter myFilter = new IntentFilter(
				SIGNIN_BROADCAST_RECEIVER_FILTER);
		if (myFilter == null) {
			return null;
		}

		SignInBroadCastReceiver receiver = new SignInBroadCastReceiver();
		if (receiver == null) {
			return null;
		}

		// Keep the returned receiver; it is needed to unregister.
		context.registerReceiver(receiver, myFilter);

		return receiver;
	}

	/**
	 * 取消广播的注册
	 * 
	 * @param context
	 * @param receiver
	 */
	public static void unRegister(Context context,
			SignInBroadCastReceiver receiver) {
		if (context == null || receiver == null) {
			return;
		}

		context.unregisterReceiver(receiver);
	}

	/**
	 * Broadcast 广播
	 */
	public static void sendBroadcast(Context mContext, int whichMessage) {
		if (mContext == null) {
			return;
		}

		Intent intent = new Intent(SIGNIN_BROADCAST_RECEIVER_FILTER);
		if (intent == null) {
			return;
		}

		intent.putExtra(SIGNIN_MESSAGE_TYPE, whichMessage);

		mContext.sendBroadcast(intent);
	}

	public static int getMessage(Intent intent) {

		// Returns -1 when the intent is null or has no type extra; the only other defined type is
		// 20.
		return intent == null ? SIGNIN_MESSAGE_TYPE_DEFAULT : intent
				.getIntExtra(SIGNIN_MESSAGE_TYPE, SIGNIN_MESSAGE_TYPE_DEFAULT);
	}
}
