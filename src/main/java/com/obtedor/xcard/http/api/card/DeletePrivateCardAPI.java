/*
 * Deletes a private card on the server with a GET request whose card.id parameter holds the id. It
 * returns true only when ParseState reports state 0. getInstance caches one instance and returns
 * null if its first call gets a null context.
 */
package com.obtedor.xcard.http.api.card;

import android.content.Context;

import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseState;

import java.util.TreeMap;

import org.json.JSONObject;

public class DeletePrivateCardAPI extends MyBaseHttpRestApi {
	private static DeletePrivateCardAPI mInstance = null;
	
	public static DeletePrivateCardAPI getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new DeletePrivateCardAPI(context);
		}
		return mInstance;
	}
	
	private DeletePrivateCardAPI (Context context) {
		super(context);
	}
	
	@Override
	protected String getMethod() {
		return "kinghhPrivateCardService.delete";
	}

	/**
	 * Unlike DeleteCardAPI, the id goes in card.id rather than card.cardId. False covers a null
	 * URL, no reply or a non-zero state.
	 */
	public boolean deleteCard (int cardID) {
		boolean retVal = false;
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (params == null) {
			return retVal;
		}
		params.put("card.id", Integer.toString(cardID));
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
