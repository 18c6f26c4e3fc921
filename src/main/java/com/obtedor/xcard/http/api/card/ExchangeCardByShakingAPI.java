/*
 * Asks the server to exchange a card with another user after a shake, sending all data as GET
 * parameters. These are position, card id and version, receiver, invalid time and a GPS flag. The
 * state from ParseState is returned unchanged, so callers compare it with the
 * KHH_HTTP_REST_EXG_RESULT constants.
 */
package com.obtedor.xcard.http.api.card;

import android.content.Context;

import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseState;

import java.util.TreeMap;

import org.json.JSONObject;

public class ExchangeCardByShakingAPI extends MyBaseHttpRestApi {
	/**
	 * Codes that callers compare exchangeCard's result against; FAIL is also returned locally when
	 * the request can't be made.
	 */
	public static final int KHH_HTTP_REST_EXG_RESULT_FAIL = -1;
	public static final int KHH_HTTP_REST_EXG_RESULT_SUCCESS = 0;
	public static final int KHH_HTTP_REST_EXG_RESULT_IN_LINE = -11;
	public static final int KHH_HTTP_REST_EXG_RESULT_DUPLICATED = -12;
	
	private static ExchangeCardByShakingAPI mInstance = null;
	
	public static ExchangeCardByShakingAPI getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new ExchangeCardByShakingAPI(context);
		}
		return mInstance;
	}
	
	public ExchangeCardByShakingAPI(Context context) {
		super(context);
	}

	@Override
	protected String getMethod() {
		return "shakeExchangeCardService.shakeExchangeCard";
	}
	
	public int exchangeCard (String longitude, String latitude, int cardID, 
							int version, int receiverID, int invalidTime, boolean hasGPS) {
		int retVal = KHH_HTTP_REST_EXG_RESULT_FAIL;
		
		// Only -1 counts as a missing id, so other negative or zero ids are still sent.
		if (-1 == cardID || -1 == receiverID) {
			return retVal;
		}
		
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (params == null) {
			return retVal;
		}
		// Longitude and latitude are passed through as strings without any checks.
		params.put("shakeInfo.longitude", longitude);
		params.put("shakeInfo.latitude", latitude);
		params.put("shakeInfo.card.cardId", Integer.toString(cardID));
		params.put("shakeInfo.card.version", Integer.toString(version));
		params.put("shakeInfo.userId", Integer.toString(receiverID));
		params.put("shakeInfo.invalidTime", Integer.toString(invalidTime));
		// hasGPS is sent as the literal text "true" or "false".
		if (hasGPS) {
			params.put("shakeInfo.hasGps", "true");
		} else {
			params.put("shakeInfo.hasGps", "false");
		}
		
		String url = createUrl(params);
		if (url == null) {
			return retVal;
		}
		JSONObject jo = get(url, null);
		if (jo == null) {
			return retVal;
		}

		// Any state value is handed back as is, including codes not named by the constants.
		retVal = ParseState.parseState(jo);
		return retVal;
	}
}
