/*
 * Stores one permission record per user: its type, value, expiry and linked permission id.
 * getInstance lazily builds one shared object, and getCreateTblSql returns the schema.
 * getInsertValue converts a PermissionMode into a ContentValues row whose primary key is the user
 * id.
 */
package com.obtedor.xcard.database.table;

import android.content.ContentValues;
import android.util.Log;

import com.obtedor.xcard.database.model.PermissionMode;
import com.ralbera.middleware.sqlite.BaseTbl;

public class PermissionTable extends BaseTbl
{

    /**************************** TABLE NAME *****************************/
    public static final String TBL_NAME = "permission";
    /* 主键ID key */
    public static final String KEY_ID = "id";
    /* 权限关联的ID key */
    public static final String KEY_PERMSISSION_ID = "permission_id";
    /* 权限类型 key */
    public static final String KEY_TYPE = "permission_type";
    /* 权限内容 key */
    public static final String KEY_VALUE = "permission_value";
    /* 权限有效期 key */
    public static final String KEY_EXPIRED_TIME = "expired_time";
    
    private static PermissionTable mInstance = null;

    
    public static PermissionTable getInstance()
    {
	if (mInstance == null)
	{
	    mInstance = new PermissionTable();
	}
	return mInstance;
    }
    
    private PermissionTable()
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
	// id is INTEGER PRIMARY KEY, so it is SQLite's rowid and must be unique. Because
	// getInsertValue fills it with the user id, a user can hold only one row here.
	sb.append(" INTEGER PRIMARY KEY, ");
	sb.append(KEY_PERMSISSION_ID);
	sb.append(" INTEGER, ");
	sb.append(KEY_TYPE);
	sb.append(" INTEGER, ");
	sb.append(KEY_VALUE);
	sb.append(" TEXT, ");
	sb.append(KEY_EXPIRED_TIME);
	sb.append(" TEXT ");
	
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

	PermissionMode permissionMode = (PermissionMode) model;
	// A user id of -1 means no user and yields null, because that id becomes the row key.
	if (-1 == permissionMode.mUserID)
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
	    
	    //这里直接用userid做主健
	    newValues.put(KEY_ID, permissionMode.mUserID);
	    // permission_id is stored as a plain column and need not be unique, unlike the user id key
	    // above.
	    newValues.put(KEY_PERMSISSION_ID, permissionMode.mPermissionID);
	    newValues.put(KEY_TYPE, permissionMode.mType);
	    newValues.put(KEY_VALUE, permissionMode.mValue);
	    newValues.put(KEY_EXPIRED_TIME, permissionMode.mExpiredTime);

	}
	catch (Exception ex)
	{
	    // Failures are logged and turned into a null return.
	    Log.e("XCard Project", "PermissionTable.java" + ",getInsertValue()" + ",exception occure:" + ex.getLocalizedMessage());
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
