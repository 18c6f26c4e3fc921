/*
 * Relays in-app broadcasts to MainWindowActivity. Senders call one of three sendBroadcast
 * overloads. These put a message type, and optionally a new-item count and a delay flag, as extras
 * on an Intent whose action is the filter string. The activity registers a receiver with
 * register() and later passes that same receiver to unRegister(). onReceive hands each matching
 * intent to the activity, which reads the extras back through getMessage, getNewIncommingCount and
 * getRequestSign.
 */
package com.obtedor.xcard.ui.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obtedor.xcard.activity.MainWindowActivity;

public class MainWindowBroadCastReceiver extends BroadcastReceiver {

	/**
	 * Used both as the IntentFilter action in register() and as the Intent action in each
	 * sendBroadcast, so the two must stay identical.
	 */
	public static final String MAINWINDOW_BROADCAST_RECEIVER_FILTER = "KHH_MAINWINDOW://";
	public static final int MAINWINDOW_MESSAGE_TYPE_DEFAULT = -1;
	public static final int MAINWINDOW_MESSAGE_TYPE_RECEIVECARD_COUNT_REDUCE = 11;
	public static final int MAINWINDOW_MESSAGE_TYPE_MESSAGE_COUNT_REDUCE = 12;
	public static final int MAINWINDOW_MESSAGE_TYPE_NEW_MESSAGE_COMMING = 13;
	public static final int MAINWINDOW_MESSAGE_TYPE_NEW_RECEIVECARD_SYNC = 10;
	public static final int MAINWINDOW_MESSAGE_TYPE_SYNC_END = 14;
	// 标识增量同步是否有新的名片到来
	public static final String MAINWINDOW_NEW_COMMING_CONTACTS_CARD = "have_new_card_comming";
	/**
	 * Extra keys are private, so senders and readers must go through this class's methods.
	 */
	private final static String MAINWINDOW_MESSAGE_TYPE = "JHH_MAINWINDOW_MSG_TYPE";
	private final static String MAINWINDOW_NEW_INCOMMING_COUNT = "new_receivecard_count";
	private final static String MAINWINDOW_NEW_INCOMMING_IS_NEED_DELAY = "is_need_request_again";

	/*
	 * 将收到的广播转交给 MainWindowActivity 处理
	 */

	@Override
	public void onReceive(Context context, Intent intent) {
		// The context must be a MainWindowActivity, so a receiver registered with any other
		// context ignores every broadcast.
		if (context == null || intent == null
				|| !MainWindowActivity.class.isInstance(context)) {
			return;
		}

		((MainWindowActivity) context).handleBroadcast(intent);
	}

	/**
	 * 注册广播
	 * 
	 * @param context
	 */
	public static MainWindowBroadCastReceiver register(Context context) {
		if (context == null) {
			return null;
		}

		IntentFilter myFilter = new IntentFilter(
				MAINWINDOW_BROADCAST_RECEIVER_FILTER);
		if (myFilter == null) {
			return null;
		}

		MainWindowBroadCastReceiver receiver = new MainWindowBroadCastReceiver();
		if (receiver == null) {
			return null;
		}

		// The returned receiver must be kept and passed to unRegister; unregistering a receiver
		// that is not registered makes Android throw IllegalArgumentException.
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
			MainWindowBroadCastReceiver receiver) {
		if (context == null || receiver == null) {
			return;
		}

		context.unregisterReceiver(receiver);
	}

	/**
	 * Broadcast 广播
	 */
	public static void sendBroadcast(Context mContext, int whichMessage,
			int newIncommingCount) {
		if (mContext == null) {
			return;
		}

		Intent intent = new Intent(MAINWINDOW_BROADCAST_RECEIVER_FILTER);
		if (intent == null) {
			return;
		}

		intent.putExtra(MAINWINDOW_MESSAGE_TYPE, whichMessage);
		intent.putExtra(MAINWINDOW_NEW_INCOMMING_COUNT, newIncommingCount);

		mContext.sendBroadcast(intent);
	}

	/**
	 * Broadcast 广播
	 */
	public static void sendBroadcast(Context mContext, int whichMessage) {
		if (mContext == null) {
			return;
		}

		Intent intent = new Intent(MAINWINDOW_BROADCAST_RECEIVER_FILTER);
		if (intent == null) {
			return;
		}

		// No count or delay extra is put here, so the readers return 0 and false for this message.
		intent.putExtra(MAINWINDOW_MESSAGE_TYPE, whichMessage);

		mContext.sendBroadcast(intent);
	}

	/**
	 * Broadcast 广播
	 */
	public static void sendBroadcast(Context mContext, int whichMessage,
			int newIncommingCount, boolean isNeedDelay) {
		if (mContext == null) {
			return;
		}

		Intent intent = new Intent(MAINWINDOW_BROADCAST_RECEIVER_FILTER);
		if (intent == null) {
			return;
		}

		intent.putExtra(MAINWINDOW_MESSAGE_TYPE, whichMessage);
		intent.putExtra(MAINWINDOW_NEW_INCOMMING_COUNT, newIncommingCount);
		intent.putExtra(MAINWINDOW_NEW_INCOMMING_IS_NEED_DELAY, isNeedDelay);

		mContext.sendBroadcast(intent);
	}

	public static int getMessage(Intent intent) {

		// A missing intent or extra yields -1, which matches none of the defined types 10 to 14.
		return intent == null ? MAINWINDOW_MESSAGE_TYPE_DEFAULT : intent
				.getIntExtra(MAINWINDOW_MESSAGE_TYPE,
						MAINWINDOW_MESSAGE_TYPE_DEFAULT);
	}

	public static int getNewIncommingCount(Intent intent) {
		// Defaults to 0 when the intent is null or carries no count.
		return intent == null ? 0 : intent.getIntExtra(
				MAINWINDOW_NEW_INCOMMING_COUNT, 0);
	}

	public static boolean getRequestSign(Intent intent) {
		return intent == null ? false : intent.getBooleanExtra(
				MAINWINDOW_NEW_INCOMMING_IS_NEED_DELAY, false);
	}

}
