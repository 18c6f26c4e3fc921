/*
 * Serializable user account record with numeric and string ids, name, password, mobile and email
 * lists, and two token strings.
 */
package com.obtedor.xcard.database.model;

import java.util.List;

public class UserModel implements java.io.Serializable {
	private static final long serialVersionUID = 3012041973321168901L;
	/**
	 * Starts at -1 and is separate from the string mUserID field.
	 */
	public int mID = -1;
	public String mUserID = null;
	public String mName = null;
	public String mPwd = null;
	public List<String> mMobileList = null;
	public List<String> mEmailList = null;
	public String mQQToken = null;
	public String mWeiBoToken = null;

}
