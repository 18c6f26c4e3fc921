/*
 * Fetches the received contact card book from the server with getGzip and turns it into CardModel
 * lists. getCards sends optional lastUpdTime, lastCardbookId and number values. On state 0,
 * parseCards stores the sync timestamp and last card book id in fields. It then parses the cards
 * with the user's company ids from MyCardDataControl. Callers read getSyncTimeStamp and
 * getSyncCardBookID after getCards; these fields are shared by every user of the single instance,
 * and the next successful call overwrites them.
 */
package com.obtedor.xcard.http.api.card;

import android.content.Context;

import com.obtedor.xcard.data.MyCardDataControl;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.http.MyBaseHttpRestApi;
import com.obtedor.xcard.http.parser.ParseContactCard;
import com.obtedor.xcard.http.parser.ParseState;
import com.obtedor.xcard.http.parser.ParseSyncTime;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class GetContactCardAPI extends MyBaseHttpRestApi {
	private static GetContactCardAPI mInstance = null;
	/**
	 * Updated only when a reply with state 0 is parsed, so a failed call leaves the previous
	 * values in place.
	 */
	private String mSyncTimeStamp = null;
	private String mSyncCardBookID = null;
	private ParseContactCard mParser = null; 
	private MyCardDataControl mMyCardDataControl = null;

	public GetContactCardAPI(Context context) {
		super(context);
		mParser = ParseContactCard.getInstance();
		// The card data control is fetched once here and reused for every parse.
		mMyCardDataControl = MyCardDataControl.getInstance(context);
	}

	public static GetContactCardAPI getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new GetContactCardAPI(context);
		}
		return mInstance;
	}

	@Override
	protected String getMethod() {
		return "exchangeCardService.getReceiverCardBookSyn";
	}

	public List<CardModel> getCards(String lastUpdTime, String lastUpdateID, String number) {
		List<CardModel> retVal = null;
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (params == null) {
			return retVal;
		}
		if (lastUpdTime != null && lastUpdTime.length() > 0) {
			params.put("lastUpdTime", lastUpdTime);
		}
		if (lastUpdateID != null && lastUpdateID.length() > 0) {
			params.put("lastCardbookId", lastUpdateID);
		}
		// Both number and isGZip=yes depend on the same non-empty check, so isGZip is sent only
		// when number is given.
		if (number != null && number.length() > 0) {
			params.put("number", number);
		}
		if (number != null && number.length() > 0) {
			params.put("isGZip", "yes");
		}
		
		String url = createUrl(params);
		if (url == null) {
			return retVal;
		}
		// getGzip is used even when isGZip was not added to the parameters.
		JSONObject jo = getGzip(url, null);
		if (jo == null) {
			return retVal;
		}
		int nRet = ParseState.parseState(jo);
		if (nRet == 0) {
			retVal = parseCards(jo);
		}
		return retVal;
	}

	private List<CardModel> parseCards(JSONObject data) {
		List<CardModel> retVal = null;
		if (mParser == null || data == null) {
			return retVal;
		}
		mSyncTimeStamp = ParseSyncTime.parse(data);
		mSyncCardBookID = ParseSyncTime.parseID(data);
		// The user's company ids are passed to the parser with the reply, or null when there is no
		// MyCardDataControl.
		String myCompanyIds = getMyCompanyIds();
		retVal = mParser.getCardList(data, myCompanyIds);
		return retVal;
	}
	
	private String getMyCompanyIds() {
		return mMyCardDataControl == null ? null : mMyCardDataControl.getCompanyIds();
	}
	
	/**
	 * Value from the last successful getCards, or null before one has happened.
	 */
	public String getSyncTimeStamp() {
		return mSyncTimeStamp;
	}
	
	public String getSyncCardBookID() {
		return mSyncCardBookID;
	}
}
