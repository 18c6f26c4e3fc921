/*
 * Describes the SQLite template table, holding id, image location, type, owning user and version,
 * and maps a TemplateModel to ContentValues for inserting one row. One lazily created instance
 * hands BaseTbl the table name, the CREATE statement and the per-row insert values, in the same
 * way as the other table classes.
 */
package com.obtedor.xcard.database.table;

import android.content.ContentValues;
import android.util.Log;

import com.obtedor.xcard.database.model.TemplateModel;
import com.ralbera.middleware.sqlite.BaseTbl;

public class TemplateTable extends BaseTbl{
	
	public static final String TBL_NAME = "template";
	// 模板表字段
	public static final String KEY_ID = "id";
	public static final String KEY_IMAGE_URL = "image_url";
	public static final String KEY_TYPE = "type";
	public static final String KEY_OWNER_USER_ID = "owner_user_id"; // 拥有的用户id
	public static final String KEY_VERSION = "version"; // 版本号

    private static TemplateTable mInstance = null;
    
    private TemplateTable(){

    }
    
    public static TemplateTable getInstance(){
    	if(null == mInstance){
    		mInstance = new TemplateTable();
    	}
    	
    	return mInstance;
    }
    
    
    @Override
    public String getTblName() {
        return TBL_NAME;
    }
    
    @Override
    public String getCreateTblSql() {
        // Produces CREATE TABLE IF NOT EXISTS template (id INTEGER NOT NULL, image_url TEXT, type
        // INTEGER, owner_user_id INTEGER, version INTEGER, PRIMARY KEY(id ASC) ); only id is NOT
        // NULL, so every other field may be stored empty.
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("CREATE TABLE IF NOT EXISTS ");
        sqlBuilder.append(TBL_NAME);
        sqlBuilder.append(" (");
        sqlBuilder.append(KEY_ID);
        sqlBuilder.append(" INTEGER NOT NULL, ");
        
        sqlBuilder.append(KEY_IMAGE_URL);
        sqlBuilder.append(" TEXT, ");
        
        sqlBuilder.append(KEY_TYPE);
        sqlBuilder.append(" INTEGER, ");
        
        sqlBuilder.append(KEY_OWNER_USER_ID);
        sqlBuilder.append(" INTEGER, ");
        
        sqlBuilder.append(KEY_VERSION);
        sqlBuilder.append(" INTEGER, ");
        
        sqlBuilder.append("PRIMARY KEY(");
        sqlBuilder.append(KEY_ID);
        sqlBuilder.append(" ASC) ");

        sqlBuilder.append(")");
        return sqlBuilder.toString();
    }
    
    
    @Override
    public <T> ContentValues getInsertValue(T t) {
    	if(null == t){
    		return null;
    	}
    	
    	// A non-TemplateModel argument throws ClassCastException here, outside the try, rather
    	// than returning null.
    	TemplateModel temModel = (TemplateModel)t;
    	ContentValues inserValues = null;
        try{
            inserValues = new ContentValues();
            if(null == inserValues){
            	return null;
            }

            // The id comes from the model and is not generated, so the caller is responsible for
            // keeping template ids unique.
            inserValues.put(KEY_ID, temModel.mId);
            inserValues.put(KEY_IMAGE_URL, temModel.mImageUrl);
            inserValues.put(KEY_TYPE, temModel.mType);
            inserValues.put(KEY_OWNER_USER_ID, temModel.mOwnerId);
            inserValues.put(KEY_VERSION, temModel.mVersion);
            
        }
        catch(Exception e){
            Log.e("XCardNew Project", "ContentValues.java,getInsertValue(),exception occure:"+e.getLocalizedMessage());
            e.printStackTrace();
            inserValues = null;
        }
        
        return inserValues;
    }
    

}
