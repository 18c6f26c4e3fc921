/*
 * Serializable record tying a user to a card, with a default flag and a friend-only visibility
 * flag.
 */
package com.obtedor.xcard.database.model;

public class MyCardModel implements java.io.Serializable {
	private static final long serialVersionUID = -6843402272802061716L;
	
	public int mUserID = 0;
	public int mCardID = 0;
	public boolean mIsDefault = false;
	public boolean mIsOnlyFriendVisible = false;
}
