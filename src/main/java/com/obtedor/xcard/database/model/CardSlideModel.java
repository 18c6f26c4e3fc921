/*
 * Serializable record of one slide image URL, keyed by card id, user id and index position.
 */
package com.obtedor.xcard.database.model;

public class CardSlideModel implements java.io.Serializable {
	private static final long serialVersionUID = -6013231436878984109L;
	public int mCardId = 0;
	public int mUserId = 0;
	public int mIndex = 0;
	public String mUrl = null;
	
}
