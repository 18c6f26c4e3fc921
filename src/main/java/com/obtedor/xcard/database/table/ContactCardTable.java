/*
 * Stores which card, at which version, is linked to which user, with one row per card and user
 * pair. getInstance lazily builds one shared object. getCreateTblSql returns the schema with a
 * composite primary key on card_id and user_id. getInsertValue converts a ContactCardModel into a
 * ContentValues row.
 */
package com.obtedor.xcard.database.table;

import android.content.ContentValues;
import android.util.Log;

import com.obtedor.xcard.database.model.ContactCardModel;
import com.ralbera.middleware.sqlite.BaseTbl;

public class ContactCardTable extends BaseTbl
{
    /**************************** TABLE NAME *****************************/
    public static final String TBL_NAME = "contact_card";

    /**************************** TABLE KEY *****************************/
    /* 卡片ID key */
    public static final String KEY_CARD_ID = "card_id";
    /* 用户ID key */
    public static final String KEY_USER_ID = "user_id";
    /* 卡片版本号 key */
    public static final String KEY_VERSION = "version";

    private static ContactCardTable mInstance = null;

    public static ContactCardTable getInstance()
    {
	if (mInstance == null)
	{
	    mInstance = new ContactCardTable();
	}
	return mInstance;
    }

    private ContactCardTable()
    {
	super();
    };

    @Override
    public String getCreateTblSql()
    {
	StringBuilder sb = new StringBuilder();
	sb.append("CREATE TABLE IF NOT EXISTS ");
	sb.append(TBL_NAME);
	sb.append(" (");
	
	sb.append(KEY_CARD_ID);
	sb.append(" INTEGER, ");
	sb.append(KEY_USER_ID);
	sb.append(" INTEGER, ");
	sb.append(KEY_VERSION);
	sb.append(" INTEGER , ");
	
	// The composite key lets one card appear once for each user, and a second insert for the same
	// pair hits the same key.
	sb.append(" PRIMARY KEY ( ");
	sb.append(KEY_CARD_ID);
	sb.append(" , ");
	sb.append(KEY_USER_ID);
	sb.append(" )");
	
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

	ContactCardModel contactCardModel = (ContactCardModel) model;
	// A user id of -1 marks a model with no owner and yields null like a null model; the card id
	// is not checked.
	if (-1 == contactCardModel.mUserID)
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

	    newValues.put(KEY_USER_ID, contactCardModel.mUserID);
	    newValues.put(KEY_CARD_ID, contactCardModel.mCardID);
	    newValues.put(KEY_VERSION, contactCardModel.mVersion);

	}
	catch (Exception ex)
	{
	    // Errors while filling the row are logged and give null.
	    Log.e("XCard Project", "ContactCardTable.java" + ",getInsertValue()" + ",exception occure:" + ex.getLocalizedMessage());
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
