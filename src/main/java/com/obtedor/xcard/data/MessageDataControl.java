/*
 * Merges company and system messages fetched from the server into the local message store, and
 * applies read and delete changes. A non-system message is marked read on the server before the
 * local row changes; system messages change only locally. getInstance builds the instance on the
 * first call with whatever context it is given. If that context is null, the fields stay null,
 * every method returns its false or 0 fallback, and later calls keep returning that same instance.
 */
package com.obtedor.xcard.data;

import android.content.Context;

import com.obtedor.xcard.database.manager.MessageDBManager;
import com.obtedor.xcard.database.model.MessageModel;
import com.obtedor.xcard.http.api.company.MessageDeleteApi;
import com.obtedor.xcard.http.api.company.MessageListAPI;
import com.obtedor.xcard.http.system.SysMessageListApi;
import com.obtedor.xcard.ui.broadcast.MainWindowBroadCastReceiver;
import com.ralbera.middleware.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageDataControl {
    private static MessageDataControl mInstance = null;

    private MessageDBManager mMsgDbMgr = null;
    private MessageListAPI mMessageListAPI = null;
    private MessageDeleteApi mMessageDeleteApi = null;
    private SysMessageListApi mSysMessageListApi = null;
    private Context mContext = null;

    private MessageDataControl(Context context) {
        if (context != null) {
            mContext = context;
            mMsgDbMgr = MessageDBManager.getInstance(context);
            mMessageListAPI = MessageListAPI.getInstance(context);
            mMessageDeleteApi = MessageDeleteApi.getInstance(context);
            mSysMessageListApi = SysMessageListApi.getInstance(context);
        }
    }

    public static MessageDataControl getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MessageDataControl(context);
        }

        return mInstance;
    }

    public List<MessageModel> getMessageList() {
        return mMsgDbMgr == null ? null : mMsgDbMgr.getAllMsgs();
    }

    /**
     * When offline, or when both server lists are null or empty, nothing is written and the method
     * returns false. Otherwise company messages come before system ones; for example, 3 company
     * and 2 system messages give 5 addMessage calls in one transaction. The results of addMessage
     * are not checked, so the transaction is always marked successful. After the commit, the
     * unread count is read back from the database and broadcast to the main window.
     */
    public boolean syncMessageList() {
        boolean success = false;

        if (mMsgDbMgr != null && mMessageListAPI != null && mSysMessageListApi != null && mContext != null) {
            List<MessageModel> newMsgList = new ArrayList<MessageModel>();

            if (newMsgList != null) {
                if (NetworkUtil.IsNetworkAvailable(mContext)) {
                    List<MessageModel> customMessageList = mMessageListAPI.getMessageList();
                    List<MessageModel> systemMessageList = mSysMessageListApi.getMessageList();

                    if (customMessageList != null && customMessageList.size() > 0) {
                        newMsgList.addAll(customMessageList);
                    }

                    if (systemMessageList != null && systemMessageList.size() > 0) {
                        newMsgList.addAll(systemMessageList);
                    }
                }

                if (newMsgList != null && newMsgList.size() > 0) {
                    mMsgDbMgr.beginTransaction();

                    for (MessageModel msg : newMsgList) {
                        if (msg != null) {
                            mMsgDbMgr.addMessage(msg);
                        }
                    }

                    mMsgDbMgr.setTransactionSuccessful();
                    mMsgDbMgr.endTransaction();
                    int newCount = getNewMessageCount();
                    MainWindowBroadCastReceiver.sendBroadcast(mContext, MainWindowBroadCastReceiver.MAINWINDOW_MESSAGE_TYPE_NEW_MESSAGE_COMMING, newCount);
                    success = true;
                }
            }
        }

        return success;
    }

    /**
     * messageId may be one id or a comma-joined list, as passed in by deleteMessages. Network
     * access is required even for the local update, so offline it returns false and changes
     * nothing. When marking read, a non-system message must first be accepted by readMessage;
     * otherwise the method returns false before touching the database. Marking unread skips both
     * the server call and the broadcast.
     */
    public boolean updateReadState(String messageId, boolean isRead, boolean isSytem, boolean isNeedBroadCast) {
        boolean success = false;

        if (mMsgDbMgr != null && messageId != null && messageId.trim().length() > 0
                && mMessageDeleteApi != null && mContext != null) {
            if (NetworkUtil.IsNetworkAvailable(mContext)) {
                if (isRead) {
                    if (!isSytem && !mMessageDeleteApi.readMessage(messageId)) {
                        return success;
                    }

                    if (isNeedBroadCast) {
                        MainWindowBroadCastReceiver.sendBroadcast(mContext, MainWindowBroadCastReceiver.MAINWINDOW_MESSAGE_TYPE_MESSAGE_COUNT_REDUCE);
                    }
                }

                success = mMsgDbMgr.updateReadState(messageId, isRead);
            }
        }

        return success;
    }

    /**
     * Works on a copy, so the caller's list is not changed. System messages are only flagged
     * deleted and are dropped from the copy. The ids of unread non-system messages are collected
     * for one combined read call, with the broadcast off; its result is ignored. Null entries stay
     * in the copy and are passed to the database delete.
     */
    public boolean deleteMessages(List<MessageModel> messages) {
        boolean success = false;

        if (messages != null && messages.size() > 0 && mMsgDbMgr != null) {
            StringBuilder builder = new StringBuilder();

            if (builder != null) {
                List<MessageModel> deleteList = new ArrayList<MessageModel>(messages);

                if (deleteList != null) {
                    for (Iterator<MessageModel> iterator = deleteList.iterator(); iterator.hasNext();) {
                        MessageModel model = iterator.next();

                        if (model != null) {
                            if (model.mIsSystem) {
                                mMsgDbMgr.updateDeleteState(model.mMsgID, true);
                                iterator.remove();
                                continue;
                            }

                            if (!model.mIsRead) {
                                builder.append(model.mMsgID);
                                builder.append(",");
                            }
                        }
                    }

                    // Strips the trailing comma, turning "4,7," into "4,7".
                    if (builder.length() > 1) {
                        builder.deleteCharAt(builder.length() - 1);
                    }

                    String ids = builder.toString();
                    if (ids != null && ids.trim().length() > 0) {
                        updateReadState(ids, true, false, false);
                    }

                    // At this point deleteList holds only non-system entries; empty, all were flagged above.
                    success = deleteList.isEmpty() || mMsgDbMgr.deleteMessages(deleteList);
                }
            }
        }

        return success;
    }

    /**
     * An unread message is marked read first, with the broadcast off; the result of that call is
     * ignored. A system message is then only flagged deleted, while other messages are removed by
     * id.
     */
    public boolean deleteMessageById(MessageModel model) {
        boolean success = false;

        if (model != null && mMsgDbMgr != null) {
            if (!model.mIsRead) {
                updateReadState(String.valueOf(model.mMsgID), true, model.mIsSystem, false);
            }

            success = model.mIsSystem ? mMsgDbMgr.updateDeleteState(model.mMsgID, true) : mMsgDbMgr.deleteMessageById(String.valueOf(model.mMsgID));
        }

        return success;
    }

    /**
     * Returns 0 when there is no database manager.
     */
    public int getNewMessageCount() {
        return mMsgDbMgr == null ? 0 : mMsgDbMgr.getNewMessageCount();
    }
}
