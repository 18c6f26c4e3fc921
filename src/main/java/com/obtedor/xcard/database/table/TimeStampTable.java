/*
 * Describes a SQLite table that records a query time and a query id per user and table name, and
 * maps a TimeStampModel into insert values. One lazily created instance gives BaseTbl the name,
 * the schema and the insert mapping.
 */
package com.obtedor.xcard.database.table;

import android.content.ContentValues;
import android.util.Log;

import com.obtedor.xcard.database.model.TimeStampModel;
import com.ralbera.middleware.sqlite.BaseTbl;

public class TimeStampTable extends BaseTbl {
	public static final String TBL_NAME = "timestamp";
	public static final String KEY_ID = "id";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_TABLE_NAME = "table_name";
	public static final String KEY_QUERY_TIME = "query_time";
	public static final String KEY_QUERY_ID = "query_id";

	private static TimeStampTable mInstance = null;

	private TimeStampTable() {

	}

	public static TimeStampTable getInstance() {
		if (null == mInstance) {
			mInstance = new TimeStampTable();
		}

		return mInstance;
	}

	@Override
	public String getTblName() {

		return TBL_NAME;
	}

	@Override
	public String getCreateTblSql() {
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("CREATE TABLE IF NOT EXISTS ");
		sqlBuilder.append(TBL_NAME);
		sqlBuilder.append(" (");
		sqlBuilder.append(KEY_ID);

		// Unlike the template tables, SQLite generates id here, which is why getInsertValue never
		// puts KEY_ID.
		sqlBuilder.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");

		sqlBuilder.append(KEY_USER_ID);
		sqlBuilder.append(" INTEGER NOT NULL, ");

		sqlBuilder.append(KEY_TABLE_NAME);
		sqlBuilder.append(" TEXT, ");

		sqlBuilder.append(KEY_QUERY_TIME);
		sqlBuilder.append(" TEXT, ");

		sqlBuilder.append(KEY_QUERY_ID);
		// No trailing comma on the last column, because the closing parenthesis follows directly.
		sqlBuilder.append(" TEXT ");

		sqlBuilder.append(")");
		return sqlBuilder.toString();
	}

	@Override
	public <T> ContentValues getInsertValue(T t) {
		if (null == t) {
			return null;
		}

		TimeStampModel mTimeStamp =((TimeStampModel) t);
		ContentValues inserValues = null;
		try {
			inserValues = new ContentValues();
			if (null == inserValues) {
				return null;
			}

			// The schema declares user_id NOT NULL, so SQLite rejects a row that has no value for
			// it.
			inserValues.put(KEY_USER_ID, mTimeStamp.mUserId);
			inserValues.put(KEY_TABLE_NAME, mTimeStamp.mTableName);
			inserValues.put(KEY_QUERY_TIME, mTimeStamp.mQueryTime);
			inserValues.put(KEY_QUERY_ID, mTimeStamp.mQueryId);

		} catch (Exception e) {
			Log.e("XCardNew Project", "TimeStampTable.java,getInsertValue(),exception occure:"
					+ e.getLocalizedMessage());
			e.printStackTrace();
			inserValues = null;
		}

		return inserValues;
	}

}
