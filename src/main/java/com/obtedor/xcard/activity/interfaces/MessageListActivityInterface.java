/*
 * Declares message-list operations: fetching the list, deleting several messages or one, syncing
 * with the server, and setting a message's read state.
 */
package com.obtedor.xcard.activity.interfaces;

import com.obtedor.xcard.database.model.MessageModel;

import java.util.List;

public interface MessageListActivityInterface {

	List<MessageModel> getMessageList();

	boolean deleteMessgaes(List<MessageModel> messageModelList);

	boolean syncMessageWithServer();

	boolean deleteMessageById(MessageModel messageModel);

	boolean updateReadState(MessageModel messageModel, boolean readState);

}
