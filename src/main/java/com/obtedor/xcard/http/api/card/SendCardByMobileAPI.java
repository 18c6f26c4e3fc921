/*
 * Sends a card to a phone number through sendCardService.sendCard, using a lazily created shared
 * client and a GET request, with a state of 0 from ParseState as the success test.
 */
package com.obtedor.xcard.http.api.card;

import android.content.Context;

import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseState;

import java.util.TreeMap;

import org.json.JSONObject;

public class SendCardByMobileAPI extends MyBaseHttpRestApi {
	private static SendCardByMobileAPI mInstance = null;

	public static SendCardByMobileAPI getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new SendCardByMobileAPI(context);
		}
		return mInstance;
	}

	public SendCardByMobileAPI(Context context) {
		super(context);
	}

	protected String getMethod() {
		return "sendCardService.sendCard";
	}

	public boolean sendCard(String mobile, int cardID, int version) {
		boolean bRet = false;

		// Only -1 rejects cardID, so 0 and other negatives are still sent, and version is not
		// checked at all; the whole mobile string goes under the "mobiles" key.
		if (mobile != null && mobile.length() > 0 && -1 != cardID) {
			TreeMap<String, String> params = new TreeMap<String, String>();

			if (params != null) {
				params.put("mobiles", mobile);
				params.put("cardId", Integer.toString(cardID));
				params.put("version", Integer.toString(version));

				String url = createUrl(params);

				if (url != null) {
					JSONObject result = get(url, null);

					if (result != null) {
						int nRet = ParseState.parseState(result);
						if (nRet == 0) {
							bRet = true;
						}
					}

				}
			}
		}

		return bRet;
	}
}
