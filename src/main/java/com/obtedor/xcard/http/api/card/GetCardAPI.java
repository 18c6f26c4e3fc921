/*
 * Fetches the user's own cards and returns them with the server's sync timestamp. getCards sends
 * the optional lastUpdateDateStr. On state 0, parseCards fills a Result from ParseSyncTime and
 * ParseMyCard. A null return means the URL, the reply or the state failed, and a non-null Result
 * holds whatever the two parsers return.
 */
package com.obtedor.xcard.http.api.card;

import android.content.Context;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseMyCard;
import com.obtedor.xcard.http.parser.ParseState;
import com.obtedor.xcard.http.parser.ParseSyncTime;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class GetCardAPI extends MyBaseHttpRestApi {
	private static GetCardAPI mInstance = null;
	private ParseMyCard mParser = null;

	/**
	 * Holds the card list and the sync timestamp read from the same reply.
	 */
	public class Result {
		public List<CardModel> mCardList = null;
		public String mSyncTimeStamp = null;
	}

	public GetCardAPI(Context context) {
		super(context);
		mParser = ParseMyCard.getInstance();
	}

	public static GetCardAPI getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new GetCardAPI(context);
		}
		return mInstance;
	}

	@Override
	protected String getMethod() {
		return "kinghhCardService.synCard";
	}

	public Result getCards(String lastUpdateDateStr) {
		Result retVal = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (params == null) {
			return retVal;
		}
		// A null or empty lastUpdateDateStr leaves the parameter out entirely.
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

	/**
	 * Returns null only when no parser is set or data is null.
	 */
	private Result parseCards(JSONObject data) {
		Result retVal = null;
		if (mParser == null || data == null) {
			return retVal;
		}
		retVal = new Result();
		if (retVal == null) {
			return retVal;
		}
		retVal.mSyncTimeStamp = ParseSyncTime.parse(data);
		retVal.mCardList = mParser.getCardList(data);
		return retVal;
	}
}
