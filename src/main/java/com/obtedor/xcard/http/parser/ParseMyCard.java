/*
 * Parses the user's own cards from myCard under jsonData into CardModel objects, using the shared
 * parseCard field mapping. Unlike ParseContactCard, its parseNode receives the card object itself
 * and sets no reply or new-card flags.
 */
package com.obtedor.xcard.http.parser;

import android.util.Log;

import com.obtedor.xcard.database.model.CardModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ParseMyCard extends ParseCardBase {
	private static ParseMyCard mInstance = null;
	
	public static ParseMyCard getInstance(){
		if (mInstance == null){
			mInstance = new ParseMyCard();
		}
		return mInstance;
	}
	
	private ParseMyCard(){
		
	}
	
	@Override
	protected String getRootString() {
		return "jsonData";
	}

	@Override
	protected String getListNodeString() {
		return "myCard";
	}
	
	@Override
	protected String getListSingleNodeString() {
		return "card";
	}

	/**
	 * Returns a CardModel for any non-null object, even when parseCard fails and only logs the
	 * failure. In that case the caller receives a partly filled card.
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
			card = new CardModel();
			if(null == card)
			{
				card = null;
			}
			else
			{
				boolean isSuccess = parseCard(object, card);
				if(!isSuccess)
				{
					Log.e("XCard Project", "parse card fail!");
				}
			}
		}
		
		return (T) card;
	}

	@Override
	protected <T> List<T> getStoreList() {
		List<T> ret = new ArrayList<T>();
		return ret;
	}
	
	public List<CardModel> getCardList(JSONObject object) {
		return parseList(object);
	}

	/**
	 * Takes the bare card object, not an entry that wraps it under a card key.
	 */
	public CardModel getCard(JSONObject object){
		return parseNode(object);
	}
}
