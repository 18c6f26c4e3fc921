/*
 * Builds system MessageModel entries from server JSON, using a shared instance that keeps an
 * Android Context for string resources. parseNode maps id, col1 as the type and gmtCreateTime, and
 * marks each message as system. It builds the text in getMessageContent, which appends the begin
 * and end time labels from resources to the message text. getMessageList goes through the
 * inherited parseList, with jsonData and tellActives as the key names.
 */
package com.obtedor.xcard.http.parser;

import android.content.Context;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.MessageModel;
import com.ralbera.middleware.http.JsonParseUtil;
import com.ralbera.middleware.http.KhhHttpJsonParseBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ParseSysMessage extends KhhHttpJsonParseBase {
	private static ParseSysMessage mInstance = null;
	private Context mContext = null;
	
	private ParseSysMessage(Context context) {
		super();
		mContext = context;
	}

	/**
	 * The first non-null context creates the instance and is kept; later contexts are ignored, and
	 * a null context before that returns null.
	 */
	public static ParseSysMessage getInstance(Context context){
		if (mInstance == null) {
			if (context != null) {
				mInstance = new ParseSysMessage(context);
			}
		}
		return mInstance;
	}
	
	@Override
	protected String getListNodeString() {
		return "tellActives";
	}

	@Override
	protected String getListSingleNodeString() {
		return null;
	}

	@Override
	protected String getRootString() {
		return "jsonData";
	}

	@Override
	protected <T> List<T> getStoreList() {
		List<T> tempList = new ArrayList<T>();
		return tempList;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <T> T parseNode(JSONObject item) {
		MessageModel msg = null;
		if (item == null) {
			return (T) msg;
		}

		msg = new MessageModel();
		if (msg == null) {
			return (T) msg;
		}

		msg.mMsgType = JsonParseUtil.parseString(item, "col1");
		msg.mMsgID = JsonParseUtil.parseInteger(item, "id");
		msg.mMsgContent = getMessageContent(item);
		msg.mMsgTime = JsonParseUtil.parseString(item, "gmtCreateTime");
		msg.mIsSystem = true;
		
		return (T) msg;
	}
	
	/**
	 * Returns null when item or context is missing; otherwise, for message "Sale", the result is
	 * "Sale", a newline and tab, the begin label, a tab and then the end label.
	 */
	private String getMessageContent(JSONObject item) {
		String result = null;
		if (item == null) {
			return result;
		}
		
		if (mContext == null) {
			return result;
		}
		
		StringBuilder builder = new StringBuilder(
				JsonParseUtil.parseString(item, "message"));
		if (builder == null) {
			return result;
		}
		
		builder.append("\n\t");
		builder.append(mContext.getString(R.string.activity_begin_time));
		builder.append("\t");
		builder.append(mContext.getString(R.string.activity_end_time));
		
		result = builder.toString();
		
		return result;
	}

	public List<MessageModel> getMessageList(JSONObject root) {
		return parseList(root);
	}

	public MessageModel getMessage(JSONObject root) {
		// The root is parsed directly as one message object, not unwrapped from jsonData.
		return parseNode(root);
	}
}
