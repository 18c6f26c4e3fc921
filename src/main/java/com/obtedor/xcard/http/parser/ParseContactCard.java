/*
 * Turns a card-book response into CardModel objects, each marked either as new or as one of the
 * user's own company cards. Each list entry is expected to wrap its card under a card key, beside
 * entry-level col1 and isDelete flags. parseNode reads those flags, delegates the card fields to
 * parseCard, and then compares the card's company id with the ids stored by getCardList. The
 * stored id string lives on the single shared instance and carries over between calls.
 */
package com.obtedor.xcard.http.parser;

import android.util.Log;

import com.obtedor.xcard.database.model.CardModel;
import com.ralbera.middleware.http.JsonParseUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseContactCard extends ParseCardBase {
	private static ParseContactCard mInstance = null;
	
	/**
	 * Comma-separated company ids, for example "12,40". Stays null until getCardList is given a
	 * non-blank value.
	 */
	private String mSelfCompanyIds = null;
	
	public static ParseContactCard getInstance(){
		if (mInstance == null){
			mInstance = new ParseContactCard();
		}
		return mInstance;
	}
	
	private ParseContactCard(){
		
	}
	
	@Override
	protected String getRootString() {
		return "jsonData";
	}

	@Override
	protected String getListNodeString() {
		return "cardBookList";
	}
	
	@Override
	protected String getListSingleNodeString() {
		return "card";
	}

	/**
	 * Returns null for a null entry or for one without a card object. A card whose fields fail to
	 * parse is still returned, after the failure is logged.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected <T> T parseNode(JSONObject object) {
		CardModel card = null;
		if(null == object)
		{
			card = null;
		}
		else
		{
			try
			{
				String nodeStr = getListSingleNodeString();
				if(null != nodeStr && nodeStr.length() > 0)
				{
					if(!object.has(nodeStr))
					{
						card = null;
					}
					else
					{
						JSONObject subObject = object.getJSONObject(nodeStr);
						if(null == subObject)
						{
							card = null;
						}
						else
						{
							card = new CardModel();
							if(null == card)
							{
								card = null;
							}
							else
							{
								//Get need reply flag
								String needReplyValue = JsonParseUtil.parseString(object, "col1");
								if(null != needReplyValue && needReplyValue.compareToIgnoreCase("y") == 0)
								{
									card.mIsNeedReply = true;
								}
								
								boolean isSuccess = parseCard(subObject, card);
								if(!isSuccess)
								{
									Log.e("XCard Project", "parse card fail!");
								}
								
								// The entry-level isDelete flag also marks the card deleted with
								// version -1, even when the nested card itself is not flagged.
								String isDeleteValue = JsonParseUtil.parseString(object, "isDelete");
								if(null != isDeleteValue && isDeleteValue.compareToIgnoreCase("y") == 0)
								{
									card.mVersion = -1;
								}
								
								// Blank ids or "0" make every card new. Otherwise the card's
								// company id must equal one of the comma-separated ids to count
								// as own.
								if(mSelfCompanyIds != null && mSelfCompanyIds.trim().length() > 0 && !mSelfCompanyIds.trim().equalsIgnoreCase("0"))
								{
									// Commas are added on both sides so only whole ids match. With
									// ids "12,40", company 12 gives ",12,40,", which contains
									// ",12,", so the card counts as own; company 4 does not match
									// the 40.
									if(("," + mSelfCompanyIds + ",").indexOf("," + card.mCompanyId + ",") >= 0)
									{
										card.mIsNewCard = false;
									}
									else
									{
										card.mIsNewCard = true;
									}
								}
								else
								{
									card.mIsNewCard = true;
								}
							}
						}
					}
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return (T) card;
	}

	@Override
	protected <T> List<T> getStoreList() {
		List<T> ret = new ArrayList<T>();
		return ret;
	}
	
	
	/**
	 * A null or blank selfCompanyIds leaves the previously stored ids in place on this shared
	 * instance.
	 */
	public List<CardModel> getCardList(JSONObject object, String selfCompanyIds) {
		if(null != selfCompanyIds && selfCompanyIds.trim().length() > 0)
		{
			mSelfCompanyIds = selfCompanyIds;
		}
		return parseList(object);
	}

	/**
	 * Expects an entry object holding a card key, not the bare card object.
	 */
	public CardModel getCard(JSONObject object){
		return parseNode(object);
	}
}
