/*
 * Serializable link from a user id to a card id and a card version.
 */
package com.obtedor.xcard.database.model;

public class ContactCardModel implements java.io.Serializable {
	private static final long serialVersionUID = -4007417974571445615L;
	public int mUserID = 0;
	public int mCardID = 0;
	public int mVersion = 0;
}
