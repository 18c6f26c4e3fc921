/*
 * Describes the SQLite users table and converts a UserModel into ContentValues, refusing models
 * that lack an id or a password. The lazily created single instance supplies the table name,
 * schema and insert mapping to BaseTbl. The mobile and email lists are flattened into single
 * strings through StringUtil before they are stored.
 */
package com.obtedor.xcard.database.table;

import android.content.ContentValues;
import android.util.Log;

import com.obtedor.xcard.database.model.UserModel;
import com.ralbera.middleware.sqlite.BaseTbl;
import com.ralbera.middleware.util.StringUtil;

public class UserTable extends BaseTbl {

    public static final String TBL_NAME = "users";
    
    public static final String KEY_ID = "id";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_PASSWORD = "pwd";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_QQ = "qq";
    public static final String KEY_MICROBLOG = "microblog";
    
    private static UserTable mInstance = null;
    
    private UserTable() {

    }

    public static UserTable getInstance(){
    	if(null == mInstance){
    		mInstance = new UserTable();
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
        // As INTEGER PRIMARY KEY this column becomes SQLite's rowid, and getInsertValue always
        // fills it from mID.
        sqlBuilder.append(" INTEGER PRIMARY KEY, ");
        
        sqlBuilder.append(KEY_USER_ID);
        sqlBuilder.append(" TEXT, ");
        
        sqlBuilder.append(KEY_NAME);
        sqlBuilder.append(" TEXT, ");
        
        sqlBuilder.append(KEY_PASSWORD);
        sqlBuilder.append(" TEXT, ");
        
        sqlBuilder.append(KEY_MOBILE);
        sqlBuilder.append(" TEXT, ");
        
        sqlBuilder.append(KEY_EMAIL);
        sqlBuilder.append(" TEXT, ");
        
        sqlBuilder.append(KEY_QQ);
        sqlBuilder.append(" TEXT, ");
        
        sqlBuilder.append(KEY_MICROBLOG);
        sqlBuilder.append(" TEXT ");

        sqlBuilder.append(")");
        return sqlBuilder.toString();
    }
    
    
    @Override
    public <T> ContentValues getInsertValue(T t) {
    	if(null == t){
    		return null;
    	}
    	
    	// The cast is outside the try, so any other type throws ClassCastException instead of
    	// returning null.
    	UserModel user = (UserModel)t;
    	
    	// Example: an mID of -1, or a null or zero-length password, returns null before any values
    	// are built; a password of one space has length 1 and passes, because the length is not
    	// trimmed.
    	if(-1 == user.mID || 
    	   null == user.mPwd || 
    	   0 >= user.mPwd.length()){
    		return null;
    	}
    	
    	ContentValues inserValues = null;
        try{
            inserValues = new ContentValues();
            if(null == inserValues){
            	return null;
            }

            inserValues.put(KEY_ID, user.mID);
            inserValues.put(KEY_USER_ID, user.mUserID);
            inserValues.put(KEY_NAME, user.mName);
            inserValues.put(KEY_PASSWORD, user.mPwd);
            // Each list becomes one TEXT value through StringUtil.transformListToString, so
            // reading it back means parsing that same format.
            inserValues.put(KEY_MOBILE, StringUtil.transformListToString(user.mMobileList));
            inserValues.put(KEY_EMAIL, StringUtil.transformListToString(user.mEmailList));
            inserValues.put(KEY_QQ, user.mQQToken);
            inserValues.put(KEY_MICROBLOG, user.mWeiBoToken);
        }
        catch(Exception e){
            Log.e("XCard Project", "UserTbl.java,getInsertValue(),exception occure:"+e.getLocalizedMessage());
            e.printStackTrace();
            inserValues = null;
        }
        
        return inserValues;
    }
}
