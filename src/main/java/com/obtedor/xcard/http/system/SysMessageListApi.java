/*
 * Loads the system message list from the server and hands it back as message models. One instance
 * is shared: getInstance creates it on the first call that passes a context, and the constructor
 * takes the shared parser. getMessageList builds a URL, fetches the JSON and checks its state
 * before parsing. It then stamps every message with the current user's id, so the list is only
 * useful after a login has been recorded.
 */
package com.obtedor.xcard.http.system;

import android.content.Context;

import com.obtedor.xcard.database.model.MessageModel;
import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseState;
import com.obtedor.xcard.http.parser.ParseSysMessage;
import com.obtedor.xcard.util.UserPreferences;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Fetches the system messages (jsonData.tellActives) for the logged-in user.
 */
public class SysMessageListApi extends MyBaseHttpRestApi {

	private static final String KHH_METHOD_SYS_MESSAGE_LIST = "tellActiveService.list";

	/**
	 * Set by the first getInstance call that has a non-null context. Until then, getInstance
	 * returns null.
	 */
	private static SysMessageListApi mInstance = null;
	private ParseSysMessage mParser = null;

	public SysMessageListApi(Context context) {
		super(context);
		mParser = ParseSysMessage.getInstance(context);
	}

	public static SysMessageListApi getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new SysMessageListApi(context);
		}
		return mInstance;
	}

	@Override
	protected String getMethod() {
		return KHH_METHOD_SYS_MESSAGE_LIST;
	}

	/**
	 * Returns null, never an empty list, when there are no messages, the request fails or the
	 * state is nonzero. Each message gets the last logged-in real user's id, as the local message
	 * list is read by user.
	 */
	public List<MessageModel> getMessageList() {
		if (mParser == null) {
			return null;
		}
		// The parameter map is empty because this request sends no arguments of its own.
		String url = createUrl(new TreeMap<String, String>());
		if (url == null) {
			return null;
		}
		JSONObject json = get(url, null);
		// A reply whose parsed state is not 0 counts as a failure, even though JSON came back.
		if (json == null || ParseState.parseState(json) != 0) {
			return null;
		}
		List<MessageModel> modelList = mParser.getMessageList(json);
		if (modelList == null || modelList.size() <= 0) {
			return null;
		}
		int nUserId = UserPreferences.getInstance(mContext).GetLastLoginRealUserId();
		for (MessageModel model : modelList) {
			model.mUserID = nUserId;
		}
		return modelList;
	}
}
