/*
 * Removes one or more cards from the contact card book with a GET request. Its cardBookVo.cardIds
 * parameter lists the ids joined by '|'. Both public overloads turn their input into that string
 * and pass it to the private overload, which sends it and returns true only on state 0. The
 * constructor is public, so callers can create instances besides the one getInstance caches.
 */
package com.obtedor.xcard.http.api.card;

import android.content.Context;

import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseState;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class DeleteContactCardApi extends MyBaseHttpRestApi {
	private static DeleteContactCardApi mInstance = null;
	private Context mContext = null;
	
	public DeleteContactCardApi (Context context) {
		super(context);
	}
	
	public static DeleteContactCardApi getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new DeleteContactCardApi(context);
		}
		return mInstance;
	}
	
	@Override
	protected String getMethod() {
		return "relationGroupService.deleteCardBook";
	}

	public boolean deleteContactCard (int cardId) {
		// Ids of zero or less are rejected without sending a request.
		if (cardId <= 0) {
			return false;
		}
		
		return deleteContactCard(Integer.toString(cardId));
	}
	
	public boolean deleteContactCard (List<Integer> cardIdList) {
		boolean retVal = false;
		// A null or empty list returns false, which also keeps deleteCharAt from running on an
		// empty builder.
		if (cardIdList == null || cardIdList.size() <= 0) {
			return retVal;
		}
		
		StringBuilder sb = new StringBuilder();
		if (sb == null) {
			return retVal;
		}
		for (int i = 0; i < cardIdList.size(); i++) {
			sb.append(cardIdList.get(i));
			sb.append("|");
		}
		
		// Drops the trailing separator; for example, [3, 7, 9] builds "3|7|9|", which becomes
		// "3|7|9".
		sb.deleteCharAt(sb.length() - 1);
		retVal = deleteContactCard(sb.toString());
		return retVal;
	}
	
	/**
	 * Empty or null strings return false before any URL is built.
	 */
	private boolean deleteContactCard (String cardIdListStr) {
		boolean retVal = false;
		if (cardIdListStr == null || cardIdListStr.length() <= 0) {
			return retVal;
		}
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (params == null) {
			return retVal;
		}
		params.put("cardBookVo.cardIds", cardIdListStr);
		String url = createUrl(params);
		if (url == null) {
			return retVal;
		}
		JSONObject jo = get(url, null);
		if (jo == null) {
			return retVal;
		}
		int state = ParseState.parseState(jo);
		if (state == 0) {
			retVal = true;
		}
		return retVal;
	}
}
