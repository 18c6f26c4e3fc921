/*
 * Serializable message record with sender, type, time, content and image link strings, plus read,
 * selection and system flags.
 */
package com.obtedor.xcard.database.model;

public class MessageModel implements java.io.Serializable {
	private static final long serialVersionUID = 7957622013365441165L;
	public int mMsgID = 0;
	public int mUserID = 0;
	public int mSenderID = 0;
	public String mMsgType = null;
	public String mMsgTime = null;
	public String mMsgContent = null;
	public String mMsgImageLink = null;
	public boolean mIsRead = false;
	public boolean mIsSelected = false;
	public boolean mIsSystem = false;
	
	/**
	 * Two messages are equal when mMsgID and mIsSystem both match; all other fields are ignored,
	 * and a null argument gives false.
	 */
	public boolean equals(Object obj) {
		MessageModel model = (MessageModel)obj;
		return model != null && mMsgID == model.mMsgID && mIsSystem == model.mIsSystem;
	}
}
