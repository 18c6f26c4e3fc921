/*
 * Syncs the user's private cards from the server. geCards sends the optional lastUpdateDateStr. On
 * state 0, parseCards records the reply's sync timestamp and returns the ParsePrivateCard list.
 * The timestamp is kept in a field of the shared instance and read with getSyncTimeStamp after
 * geCards.
 */
package com.obtedor.xcard.http.api.card;

import android.content.Context;

import com.obtedor.xcard.database.model.PrivateCardModel;
import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParsePrivateCard;
import com.obtedor.xcard.http.parser.ParseState;
import com.obtedor.xcard.http.parser.ParseSyncTime;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class GetPrivateCardAPI extends MyBaseHttpRestApi {
	private static GetPrivateCardAPI mInstance = null;
	
	/**
	 * Set only by a successful parse, so it stays null until then and keeps its old value after a
	 * failed call.
	 */
	private String mSyncTimeStamp = null;
	
	private ParsePrivateCard mParser = null; 

	public GetPrivateCardAPI(Context context) {
		super(context);
		mParser = ParsePrivateCard.getInstance();
	}
	
	public static GetPrivateCardAPI getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new GetPrivateCardAPI(context);
		}
		return mInstance;
	}

	@Override
	protected String getMethod() {
		return "kinghhPrivateCardService.synCard";
	}
	
	/**
	 * Returns null when the URL can't be built, no reply comes, or the state is non-zero.
	 */
	public List<PrivateCardModel> geCards (String lastUpdateDateStr) {
		List<PrivateCardModel> retVal = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (params == null) {
			return retVal;
		}
		// A null or empty lastUpdateDateStr sends no time parameter.
		if (lastUpdateDateStr != null && lastUpdateDateStr.length() > 0) {
			params.put("lastUpdateDateStr", lastUpdateDateStr);
		} 
		String url = createUrl(params);
		if (url == null) {
			return retVal;
		}
		JSONObject jo = get(url, null);
		if (jo == null) {
			return retVal;
		}
		
		int nRet = ParseState.parseState(jo);
		if (nRet == 0) {
			retVal = parseCards(jo);
		}
		return retVal;		
	}
	
	private List<PrivateCardModel> parseCards (JSONObject data) {
		List<PrivateCardModel> retVal = null;
		if (mParser == null || data == null) {
			return retVal;
		}
		mSyncTimeStamp = ParseSyncTime.parse(data);
		retVal = mParser.getCardList(data);
		return retVal;
	}
	
	public String getSyncTimeStamp () {
		return mSyncTimeStamp;
	}
}
