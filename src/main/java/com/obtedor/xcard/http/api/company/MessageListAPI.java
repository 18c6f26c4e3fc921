/*
 * Fetches the message list from customFsendService.list with a parameterless GET, checks the reply
 * state and hands the JSON to the shared ParseMessage parser. Each returned model is then stamped
 * with the id of the last logged-in real user from UserPreferences before the list goes back to
 * the caller.
 */
package com.obtedor.xcard.http.api.company;

import android.content.Context;

import com.obtedor.xcard.database.model.MessageModel;
import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseMessage;
import com.obtedor.xcard.http.parser.ParseState;
import com.obtedor.xcard.util.UserPreferences;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class MessageListAPI extends MyBaseHttpRestApi {

	private static MessageListAPI mInstance = null;
	/**
	 * Taken once in the constructor; if it is null, every getMessageList call returns null.
	 */
	private ParseMessage mParser = null;
	
	public MessageListAPI(Context context) {
		super(context);
		mParser = ParseMessage.getInstance();
	}
	
	public static MessageListAPI getInstance(Context context){
		if(mInstance == null && context != null){
			mInstance = new MessageListAPI(context);
		}
		return mInstance;
	}

	@Override
	protected String getMethod() {
		return "customFsendService.list";
	}
	
	public List<MessageModel> getMessageList(){
		List<MessageModel> modelList = null;
		
		if(mParser == null){
			return modelList;
		}
		
		TreeMap<String, String> params = new TreeMap<String, String>();
		if(params == null){
			return modelList;
		}
		
		String url = createUrl(params);
		if(url == null){
			return modelList;
		}
		
		JSONObject json = get(url, null);
		if(json == null){
			return modelList;
		}
			
		int nRet = ParseState.parseState(json);
		if(nRet != 0){
			return modelList;
		}

		modelList = mParser.getMessageList(json);
		// An empty result is returned as null, so callers need only one check for no messages.
		if(modelList == null || modelList.size() <= 0){
			return null;
		}
		
		int nUserId = UserPreferences.getInstance(mContext).GetLastLoginRealUserId();
		for(MessageModel model : modelList){
			model.mUserID = nUserId;
		}
		
		return modelList;
	}

}
