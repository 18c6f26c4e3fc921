/*
 * Serves the message list screen through the MessageDataControl fetched when the single shared
 * instance is first built. It reads the stored messages, marks one read or unread, deletes one or
 * several, and syncs the list with the server. A null control makes each method return null or
 * false.
 */
package com.obtedor.xcard.activity.implement;

import android.content.Context;

import com.obtedor.xcard.activity.interfaces.MessageListActivityInterface;
import com.obtedor.xcard.data.MessageDataControl;
import com.obtedor.xcard.database.model.MessageModel;

import java.util.List;

public class MessageListActivityImpl implements MessageListActivityInterface {
	private static MessageListActivityImpl mInstance = null;
	private Context mContext = null;
	private MessageDataControl mMessageDataControl = null;
	
	private MessageListActivityImpl(Context context) {
		mContext = context;
		mMessageDataControl = MessageDataControl.getInstance(mContext);
	}
	
	public static MessageListActivityImpl getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new MessageListActivityImpl(context);
		}
		return mInstance;
	}

	@Override
	public List<MessageModel> getMessageList() {
		if (mMessageDataControl == null) {
			return null;
		}
		return mMessageDataControl.getMessageList();
	}

	@Override
	public boolean updateReadState(MessageModel messageModel,boolean isRead) {
		if (mMessageDataControl == null) {
			return false;
		}
		// The numeric message id is passed as its decimal string, so id 17 becomes "17", together
		// with the model's system flag. The final true is passed through unchanged.
		return mMessageDataControl.updateReadState(String.valueOf(messageModel.mMsgID), isRead, messageModel.mIsSystem, true);
	}

	@Override
	public boolean deleteMessgaes(List<MessageModel> msgIDs) {
		if (mMessageDataControl == null) {
			return false;
		}
		return mMessageDataControl.deleteMessages(msgIDs);
	}
	
	@Override
	public boolean deleteMessageById(MessageModel messageModel) {
		if (mMessageDataControl == null || messageModel == null) {
			return false;
		}
		return mMessageDataControl.deleteMessageById(messageModel);
	}

	@Override
	public boolean syncMessageWithServer() {
		if (mMessageDataControl == null) {
			return false;
		}
		// Makes the same call as MainWindowActivityImpl.syncMessage, so both screens trigger the
		// same sync.
		return mMessageDataControl.syncMessageList();
	}

}
