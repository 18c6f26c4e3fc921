/*
 * Specializes the default slide-link parser so the link list is read from cardLinkList inside a
 * card object, rather than from linkList under jsonData. getInstance and getCardSlideLinkInstance
 * return the same lazily built object. That object is separate from the parent class's own
 * singleton.
 */
package com.obtedor.xcard.http.parser;

public class ParseCardSlideLink extends ParseDefaultCardSlideLink {
	private static ParseCardSlideLink mInstance = null;
	
	public static ParseDefaultCardSlideLink getInstance(){
		return getCardSlideLinkInstance();
	}
	
	public static ParseCardSlideLink getCardSlideLinkInstance(){
		if (mInstance == null){
			mInstance = new ParseCardSlideLink();
		}
		return mInstance;
	}
	
	protected ParseCardSlideLink(){
		
	}
	
	@Override
	protected String getRootString() {
		return "card";
	}

	@Override
	protected String getListNodeString() {
		return "cardLinkList";
	}

	@Override
	protected boolean isParseFromRootObject() {
		return true;
	}
}
