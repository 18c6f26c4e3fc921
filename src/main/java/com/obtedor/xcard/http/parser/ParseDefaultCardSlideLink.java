/*
 * Parses card slide links from the linkList array under jsonData into CardSlideModel objects, one
 * per entry. parseNode maps a single link entry, and getSlideUrlList passes a whole response to
 * the inherited parseList. That method is configured by the root and list node names given here.
 * ParseCardSlideLink reuses this mapping for links embedded in a card.
 */
package com.obtedor.xcard.http.parser;

import com.obtedor.xcard.database.model.CardSlideModel;
import com.ralbera.middleware.http.JsonParseUtil;
import com.ralbera.middleware.http.KhhHttpJsonParseBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ParseDefaultCardSlideLink extends KhhHttpJsonParseBase{
	private static ParseDefaultCardSlideLink mInstance = null;
	
	public static ParseDefaultCardSlideLink getInstance(){
		if (mInstance == null){
			mInstance = new ParseDefaultCardSlideLink();
		}
		return mInstance;
	}
	
	protected ParseDefaultCardSlideLink(){
		
	}

	@Override
	protected String getRootString() {
		return "jsonData";
	}

	@Override
	protected String getListNodeString() {
		return "linkList";
	}

	@Override
	protected String getListSingleNodeString() {
		// No per-entry wrapper key is used; parseNode reads each array element as the link object
		// itself.
		return null;
	}

	@Override
	protected <T> T parseNode(JSONObject object) {
		CardSlideModel slide = null;
		if(null == object)
		{
			slide = null;
		}
		else
		{
			slide = new CardSlideModel();
			if(null == slide)
			{
				slide = null;
			}
			else
			{
				slide.mCardId = JsonParseUtil.parseInteger(object, "cardId");
				// The server's few field becomes the slide's position index.
				slide.mIndex = JsonParseUtil.parseInteger(object, "few");
				slide.mUrl = JsonParseUtil.parseString(object, "linkUrl");
			}
		}
		
		return (T) slide;
	}

	@Override
	protected <T> List<T> getStoreList() {
		List<T> ret = new ArrayList<T>();
		return ret;
	}
	
	public List<CardSlideModel> getSlideUrlList(JSONObject object) {
		return parseList(object);
	}

	public CardSlideModel getSlideUrl(JSONObject object) {
		return parseNode(object);
	}
	
}
