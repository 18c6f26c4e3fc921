/*
 * Maps the entries of the list array under jsonData to MessageModel objects. parseNode copies each
 * entry's fields one to one, and getMessageList runs it over a whole response through the
 * inherited parseList.
 */
package com.obtedor.xcard.http.parser;

import com.obtedor.xcard.database.model.MessageModel;
import com.ralbera.middleware.http.JsonParseUtil;
import com.ralbera.middleware.http.KhhHttpJsonParseBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ParseMessage extends KhhHttpJsonParseBase {
	private static ParseMessage mInstance = null;
	
	public static ParseMessage getInstance(){
		if (mInstance == null){
			mInstance = new ParseMessage();
		}
		return mInstance;
	}
	
	private ParseMessage(){
		
	}
	
	@Override
	protected String getRootString() {
		return "jsonData";
	}

	@Override
	protected String getListNodeString() {
		return "list";
	}
	
	@Override
	protected String getListSingleNodeString() {
		return null;
	}

	@Override
	protected <T> T parseNode(JSONObject object) {
		MessageModel msg = null;
		if(null == object)
		{
			msg = null;
		}
		else
		{
			msg = new MessageModel();
			if(null == msg)
			{
				msg = null;
			}
			else
			{
				// The message type is taken from the entry's companyName key.
				msg.mMsgType = JsonParseUtil.parseString(object, "companyName");
				msg.mMsgID = JsonParseUtil.parseInteger(object, "id");
				msg.mMsgContent = JsonParseUtil.parseString(object, "message");
				msg.mMsgImageLink = JsonParseUtil.parseString(object, "imgPath");
				// The send time is kept as the server's raw string; no date parsing happens here.
				String tempInfo = JsonParseUtil.parseString(object, "gmtSendTime");
				msg.mMsgTime = tempInfo;
				msg.mSenderID = JsonParseUtil.parseInteger(object, "userId");
				
				// Every message parsed here is marked as not a system message.
				msg.mIsSystem = false;
			}
		}
		
		return (T) msg;
	}

	@Override
	protected <T> List<T> getStoreList() {
		List<T> ret = new ArrayList<T>();
		return ret;
	}
	
	public List<MessageModel> getMessageList(JSONObject object) {
		return parseList(object);
	}

	public MessageModel getMessage(JSONObject object){
		return parseNode(object);
	}
}
