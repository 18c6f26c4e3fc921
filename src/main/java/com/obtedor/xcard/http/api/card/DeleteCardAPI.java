/*
 * Deletes a card on the server with a GET request carrying card.cardId, and returns true only when
 * ParseState reports state 0. getInstance caches one instance and returns null if its first call
 * gets a null context.
 */
package com.obtedor.xcard.http.api.card;

import android.content.Context;

import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseState;

import java.util.TreeMap;

import org.json.JSONObject;

public class DeleteCardAPI extends MyBaseHttpRestApi {
	private static DeleteCardAPI mInstance = null;
	
	public static DeleteCardAPI getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new DeleteCardAPI(context);
		}
		return mInstance;
	}
	
	private DeleteCardAPI (Context context) {
		super(context);
	}
	
	@Override
	protected String getMethod() {
		return "kinghhCardService.delete";
	}

	/**
	 * Any cardID is sent as given, with no range check. False covers a null URL, a null reply and
	 * any non-zero state.
	 */
	public boolean deleteCard (int cardID) {
		boolean retVal = false;
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (params == null) {
			return retVal;
		}
		params.put("card.cardId", Integer.toString(cardID));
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
