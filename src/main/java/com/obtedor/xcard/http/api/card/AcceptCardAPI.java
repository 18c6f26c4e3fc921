/*
 * Reports to the server whether the user exchanges a pending card. acceptCard sends pendingCardID
 * and isExchange ("true" or "false") as query parameters in a GET, and returns true only when the
 * reply state is 0.
 */
package com.obtedor.xcard.http.api.card;

import android.content.Context;

import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseState;

import java.util.TreeMap;

import org.json.JSONObject;

public class AcceptCardAPI extends MyBaseHttpRestApi {
	
	private static AcceptCardAPI mInstance = null;
	
	public static AcceptCardAPI getInstance(Context context) {
		
		if (mInstance == null && context != null) {
			mInstance = new AcceptCardAPI(context);
		}
		
		return mInstance;
	}
	
	public AcceptCardAPI(Context context) {
		super(context);
	}
	
	@Override
	protected String getMethod() {
		return "exchangeCardService.wheatherExchangeCard";
	}

	public boolean acceptCard(int pendingCardID, boolean isExchange) {
		
		boolean bRet = false;
		
		// Only -1 is rejected as "no card"; any other value, including other negatives, is sent.
		if (-1 == pendingCardID) {
			return bRet;
		}
		
		TreeMap<String, String> param = new TreeMap<String, String>();
		if (param == null) {
			return bRet;
		}
		
		param.put("pendingCardID", Integer.toString(pendingCardID));
		if (isExchange) {
			param.put("isExchange", "true");
		} else {
			param.put("isExchange", "false");
		}
		
		String url = createUrl(param);
		if (url != null) {
			JSONObject result = get(url, null);
			if (result != null) {
				int nRet = ParseState.parseState(result);
				if (nRet == 0) {
					bRet = true;
				}
			}
		}
		
		return bRet;
	}
}
