/*
 * Keeps friend links, where each row ties a user and a card to a group under its own integer id.
 * getInstance lazily creates one shared object, and getCreateTblSql builds the schema.
 * getInsertValue maps a FriendModel to a ContentValues row and refuses models that lack a card or
 * user id.
 */
package com.obtedor.xcard.database.table;

import android.content.ContentValues;
import android.util.Log;

import com.obtedor.xcard.database.model.FriendModel;
import com.ralbera.middleware.sqlite.BaseTbl;

public class FriendTable extends BaseTbl
{

    public static final String TBL_NAME = "friends";

    public static final String KEY_ID = "id";
    public static final String KEY_USER_ID = "userid";
    public static final String KEY_GROUP_ID = "groupid";
    public static final String KEY_CARD_ID = "cardid";

    private static FriendTable mInstance = null;

    public static FriendTable getInstance()
    {

        if (mInstance == null)
        {
            mInstance = new FriendTable();
        }

        return mInstance;
    }

    private FriendTable()
    {
        super();

    }

    @Override
    public String getCreateTblSql()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(TBL_NAME);
        sb.append(" (");

        sb.append(KEY_ID);
        sb.append(" INTEGER NOT NULL, ");
        sb.append(KEY_USER_ID);
        sb.append(" INTEGER, ");
        sb.append(KEY_GROUP_ID);
        sb.append(" INTEGER, ");
        sb.append(KEY_CARD_ID);
        sb.append(" INTEGER, ");

        // PRIMARY KEY(id ASC) on an INTEGER column makes id an alias of SQLite's rowid, which is
        // why getInsertValue can leave id out and let SQLite assign it.
        sb.append("PRIMARY KEY(");
        sb.append(KEY_ID);
        sb.append(" ASC) ");

        sb.append(")");

        return sb.toString();
    }

    @Override
    public <T> ContentValues getInsertValue(T model)
    {
        if (model == null)
        {
            return null;
        }

        FriendModel friendsModel = (FriendModel) model;
        if (null == friendsModel)
        {
            return null;
        }

        // A -1 in either the card id or the user id means the link is incomplete and yields null;
        // the group id is stored without a check.
        if (-1 == friendsModel.mCardID || -1 == friendsModel.mUserID)
        {
            return null;
        }

        ContentValues newValues = null;
        try
        {
            newValues = new ContentValues();
            if (null == newValues)
            {
                return null;
            }

            newValues.put(KEY_GROUP_ID, friendsModel.mGroupId);
            newValues.put(KEY_USER_ID, friendsModel.mUserID);
            newValues.put(KEY_CARD_ID, friendsModel.mCardID);
        }
        catch (Exception ex)
        {
            // Exceptions while filling the values are logged and turned into a null return.
            Log.e("XCard Project", "FriendsTable.java" + ",getInsertValue()" + ",exception occure:" + ex.getLocalizedMessage());
            ex.printStackTrace();
            newValues = null;
        }

        return newValues;

    }

    @Override
    public String getTblName()
    {
        return TBL_NAME;
    }

}
