/*
 * Serializable link from a user id to a card id and a group id.
 */
package com.obtedor.xcard.database.model;

public class FriendModel implements java.io.Serializable {
	private static final long serialVersionUID = -2168373643257970116L;
	public int mUserID = 0;
	public int mCardID = 0;
	public int mGroupId = 0;
}
