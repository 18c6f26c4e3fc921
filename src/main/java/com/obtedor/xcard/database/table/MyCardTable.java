/*
 * Records the cards a user owns, one row per card id, with a default flag and a friends-only
 * visibility flag. getInstance lazily creates one shared object, and getCreateTblSql returns the
 * schema. getInsertValue converts a MyCardModel into a ContentValues row after rejecting models
 * without ids.
 */
package com.obtedor.xcard.database.table;

import android.content.ContentValues;
import android.util.Log;

import com.obtedor.xcard.database.model.MyCardModel;
import com.ralbera.middleware.sqlite.BaseTbl;

public class MyCardTable extends BaseTbl {

	/**************************** TABLE NAME *****************************/
	public static final String TBL_NAME = "mycard";

	/**************************** TABLE KEY *****************************/
	/* 名片ID key */
	public static final String KEY_CARD_ID = "cardid";
	/* 名片所属用户ID key */
	public static final String KEY_USER_ID = "userid";
	/* 是否为默认名片标志 key */
	public static final String KEY_ISDEFAULT = "isdefault";
	/* 是否仅好友可见 key */
	public static final String KEY_ONLY_FRIEND_VISIBLE = "only_friend_visible";

	private static MyCardTable mInstance = null;

	public static MyCardTable getInstance() {
		if (mInstance == null) {
			mInstance = new MyCardTable();
		}
		return mInstance;

	}

	private MyCardTable() {
		super();

	};

	@Override
	public String getCreateTblSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TBL_NAME);
		sb.append(" (");

		sb.append(KEY_CARD_ID);
		// cardid is the INTEGER PRIMARY KEY, so each card has one row whichever user it belongs
		// to; userid is not part of the key.
		sb.append(" INTEGER PRIMARY KEY, ");
		sb.append(KEY_USER_ID);
		sb.append(" INTEGER, ");
		sb.append(KEY_ISDEFAULT);
		sb.append(" INTEGER, ");
		sb.append(KEY_ONLY_FRIEND_VISIBLE);
		sb.append(" INTEGER ");

		sb.append(")");

		return sb.toString();
	}

	@Override
	public <T> ContentValues getInsertValue(T model) {
		if (model == null) {
			return null;

		}

		MyCardModel myCardModel = (MyCardModel) model;
		// A -1 in either id marks an unset model and yields null, the same as a null model.
		if (-1 == myCardModel.mCardID
				|| -1 == myCardModel.mUserID) {
			return null;
		}

		ContentValues newValues = null;
		try {
			newValues = new ContentValues();
			if (null == newValues) {
				return null;
			}

			// The two flags are passed to put as the model holds them, with no conversion.
			newValues.put(KEY_CARD_ID, myCardModel.mCardID);
			newValues.put(KEY_USER_ID, myCardModel.mUserID);
			newValues.put(KEY_ISDEFAULT, myCardModel.mIsDefault);
			newValues.put(KEY_ONLY_FRIEND_VISIBLE,
					myCardModel.mIsOnlyFriendVisible);

		} catch (Exception ex) {
			// Failures are logged and reported as null.
			Log.e("XCard Project", "MyCardTable.java" + ",getInsertValue()"
					+ ",exception occure:" + ex.getLocalizedMessage());
			ex.printStackTrace();
			newValues = null;
		}

		return newValues;
	}

	@Override
	public String getTblName() {
		return TBL_NAME;
	}

}
