/*
 * Serializable permission record for a user, holding a permission id, a type code, an integer
 * value and an expiry time string.
 */
package com.obtedor.xcard.database.model;

public class PermissionMode implements java.io.Serializable {
	private static final long serialVersionUID = 256644112469373090L;

	// user id
	public int mUserID = 0;

	public int mPermissionID = 0;

	/**
	 * Codes 100 to 105 for mType; a new record starts with KHH_PERMISSION_TYPE_DEFAULT.
	 */
	public static final int KHH_PERMISSION_TYPE_DEFAULT = 100;
	public static final int KHH_PERMISSION_TYPE_CARD_NUM = 101;
	public static final int KHH_PERMISSION_TYPE_CARD_SLIDE_NUM = 102;
	public static final int KHH_PERMISSION_TYPE_SIGN_IN = 103;
	public static final int KHH_PERMISSION_TYPE_CALL_LOGO = 104;
	public static final int KHH_PERMISSION_TYPE_SHARE_PLACE = 105;

	// permission type
	public int mType = KHH_PERMISSION_TYPE_DEFAULT;

	// permission value
	public int mValue = 0;

	/**
	 * Expiry is kept as a plain string and is not parsed here.
	 */
	public String mExpiredTime = null;
}
