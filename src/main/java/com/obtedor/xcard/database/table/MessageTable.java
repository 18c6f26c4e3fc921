/*
 * Stores messages with sender, type, time, content, image link and three integer flags.
 * getInstance lazily creates one shared object, and getCreateTblSql returns the schema.
 * getInsertValue converts a MessageModel into a ContentValues row, writing booleans as 1 or 0 and
 * starting the delete flag at 0.
 */
package com.obtedor.xcard.database.table;

import android.content.ContentValues;
import android.util.Log;

import com.obtedor.xcard.database.model.MessageModel;
import com.ralbera.middleware.sqlite.BaseTbl;

/**
 * 消息数据库，封装了消息的各个字段(消息类型、内容、时间)
 * 
 **/
public class MessageTable extends BaseTbl
{
    /**************************** TABLE NAME *****************************/
    public static final String TBL_NAME = "message";

    /**************************** TABLE KEY *****************************/
    /* 用户ID key */
    public static final String KEY_USER_ID = "user_id";
    /* 消息ID key */
    public static final String KEY_ID = "id";
    /* 消息发送者的ID key */
    public static final String KEY_SENDER_ID = "sender_id";
    /* 消息是否已读 key */
    public static final String KEY_MSG_IS_READ = "is_read";
    /* 消息是否为系统消息 key */
    public static final String KEY_MSG_IS_SYSTEM = "is_system";
    /* 消息是否为删除 key */
    public static final String KEY_MSG_IS_DELETE = "is_delete";    
    /* 消息类型 key */
    public static final String KEY_MSG_TYPE = "type";    
    /* 消息时间 key */
    public static final String KEY_MSG_TIME = "time";
    /* 消息内容 key */
    public static final String KEY_MSG_CONTENT = "content";
    /* 消息图片链接 key */
    public static final String KEY_MSG_IMAGE_LINK = "image_link";

    /**************************** TABLE INSTANCE *****************************/
    private static MessageTable mInstance = null;
    
    public static MessageTable getInstance()
    {
	if (mInstance == null)
	{
	    mInstance = new MessageTable();
	}
	return mInstance;
    }

    protected MessageTable()
    {
	super();
    }

    @Override
    public String getCreateTblSql()
    {
	// The key pairs id with is_system, so a system message and a user message may share an id; for
	// example, (5, 1) and (5, 0) are two rows. Two messages with the same id and the same flag
	// target one key.
	return  "CREATE TABLE IF NOT EXISTS " + TBL_NAME + " (" 
	    	+ KEY_ID + " INTEGER, " 
    	    	+ KEY_USER_ID+ " INTEGER, " 
                + KEY_SENDER_ID+ " INTEGER, " 
                + KEY_MSG_IS_READ+ " INTEGER, " 
                + KEY_MSG_IS_SYSTEM+ " INTEGER, " 
                + KEY_MSG_IS_DELETE+ " INTEGER, " 
                + KEY_MSG_TYPE + " TEXT, "
                + KEY_MSG_TIME + " TEXT, "
                + KEY_MSG_CONTENT + " TEXT, "
                + KEY_MSG_IMAGE_LINK + " TEXT, "
                + " PRIMARY KEY ( "+KEY_ID +" , "+ KEY_MSG_IS_SYSTEM+" ))";
    }

    @Override
    public <T> ContentValues getInsertValue(T model)
    {
	// There is no null check here: a null model passes the cast, then the first field read inside
	// the try throws NullPointerException, which the catch logs and turns into null.
	MessageModel mMsgModel = (MessageModel) model;
	ContentValues newValues = null;

	try
	{
	    newValues = new ContentValues();
	    if (null == newValues)
	    {
		return null;
	    }

	    newValues.put(KEY_ID, mMsgModel.mMsgID);
	    newValues.put(KEY_USER_ID, mMsgModel.mUserID);
	    newValues.put(KEY_SENDER_ID, mMsgModel.mSenderID);
	    newValues.put(KEY_MSG_TYPE, mMsgModel.mMsgType);
	    newValues.put(KEY_MSG_TIME, mMsgModel.mMsgTime);
	    newValues.put(KEY_MSG_CONTENT, mMsgModel.mMsgContent);
	    newValues.put(KEY_MSG_IMAGE_LINK, mMsgModel.mMsgImageLink);
	    // Flags are stored as the integers 1 or 0, unlike the "y" and "n" text used by CardTable.
	    if (mMsgModel.mIsRead)
	    {
		newValues.put(KEY_MSG_IS_READ, 1);
	    }
	    else
	    {
		newValues.put(KEY_MSG_IS_READ, 0);
	    }

	    if (mMsgModel.mIsSystem)
	    {
		newValues.put(KEY_MSG_IS_SYSTEM, 1);
	    }
	    else
	    {
		newValues.put(KEY_MSG_IS_SYSTEM, 0);
	    }
	    // Every inserted message starts as not deleted, whatever the model holds, because nothing
	    // from the model feeds is_delete here.
	    newValues.put(KEY_MSG_IS_DELETE, 0);

	}
	catch (Exception ex)
	{
	    // A failure produces only a log entry and a null return, the same result as a null model.
	    Log.e("XCardNew Project",
		    "MessageTbl.java" + ",getInsertValue()" + ",exception occure:" + ex.getLocalizedMessage());
	    ex.printStackTrace();
	    newValues = null;
	}

	return newValues;
    }

    @Override
    public String getTblName()
    {
	return TBL_NAME;
    }

}
