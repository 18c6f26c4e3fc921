/*
 * Serializable record holding a query time and a query id, both strings, for a user id and table
 * name.
 */
package com.obtedor.xcard.database.model;

import java.io.Serializable;

public class TimeStampModel implements Serializable {

	private static final long serialVersionUID = 6936150698261000037L;
	public int mUserId = 0;
	public String mTableName = null;
	public String mQueryTime = null;
	public String mQueryId = null;
}
