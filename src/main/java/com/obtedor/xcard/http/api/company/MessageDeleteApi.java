/*
 * Deletes messages through customFsendService.delete by sending the given ids as the ids query
 * parameter of a GET request, and reports true only when the reply's state parses to 0. A single
 * instance is shared through getInstance.
 */
package com.obtedor.xcard.http.api.company;

import android.content.Context;

import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseState;

import java.util.TreeMap;

import org.json.JSONObject;

public class MessageDeleteApi extends MyBaseHttpRestApi {

	private static MessageDeleteApi mInstance = null;
	
	public static MessageDeleteApi getInstance(Context context){
		if(mInstance == null && context != null){
			mInstance = new MessageDeleteApi(context);
		}
		return mInstance;
	}
	
	private MessageDeleteApi(Context context) {
		super(context);
	}

	@Override
	protected String getMethod() {
		return "customFsendService.delete";
	}
	
	/**
	 * Null, empty or whitespace-only ids return false with no request; otherwise the value is
	 * passed on untrimmed as the ids parameter.
	 */
	public boolean readMessage(String messageTransactionId){
		boolean isSuccessed = false;
		
		if(messageTransactionId == null || messageTransactionId.trim().length() <=0){
			return isSuccessed;
		}
		
		TreeMap<String, String> params = new TreeMap<String, String>();
		if(params == null){
			 return isSuccessed;
		}
		
		params.put("ids", messageTransactionId);
    	
    	String url = createUrl(params);
    	if(url != null){
    		JSONObject json = get(url, null);
    		if(json != null){
    			
    			int nRet = ParseState.parseState(json);
    			if(nRet == 0){
    				isSuccessed = true;
    			}
    		}
    	}
    	
		return isSuccessed;
	}

}
