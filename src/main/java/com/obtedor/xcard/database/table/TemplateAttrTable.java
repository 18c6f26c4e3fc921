/*
 * Describes the SQLite table of template attribute rows, each holding a name, size, position and
 * font settings, and turns a TemplateAttrModel into ContentValues for inserting one row. A single
 * shared instance gives the BaseTbl machinery the table name, the CREATE statement and the insert
 * mapping. The column constants are used by both the schema builder and the insert mapping, so
 * renaming a column in one place changes both.
 */
package com.obtedor.xcard.database.table;

import android.content.ContentValues;
import android.util.Log;

import com.obtedor.xcard.database.model.TemplateAttrModel;
import com.ralbera.middleware.sqlite.BaseTbl;

public class TemplateAttrTable extends BaseTbl{

	public static final String TBL_NAME = "template_attr";
	//属性表字段
    public static final String KEY_ID = "id";
    /**
     * Filled from the model's mTemplateId and declared NOT NULL, so an insert needs a value here.
     */
    public static final String KEY_TEMPLATE_ID = "template_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_X_POS = "x_pos";
    public static final String KEY_Y_POS = "y_pos";
    public static final String KEY_FONT_SIZE = "font_size";
    public static final String KEY_FONT_COLOR = "font_color";
    public static final String KEY_FONT_TYPE = "font_type";
    
    
    private static TemplateAttrTable mInstance = null;
    
    private TemplateAttrTable() {

    }

    /**
     * Creates the one instance lazily on the first call; every later call returns that same
     * object.
     */
    public static TemplateAttrTable getInstance(){
    	if(null == mInstance){
    		mInstance = new TemplateAttrTable();
    	}
    	
    	return mInstance;
    }
    
    @Override
    public String getTblName() {
        return TBL_NAME;
    }
    
    @Override
    public String getCreateTblSql() {
        // Builds, in column order: CREATE TABLE IF NOT EXISTS template_attr (id INTEGER NOT NULL,
        // template_id INTEGER NOT NULL, name TEXT, ..., font_type INTEGER, PRIMARY KEY(id ASC) );
        // IF NOT EXISTS lets the statement run again against an existing database without error.
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("CREATE TABLE IF NOT EXISTS ");
        sqlBuilder.append(TBL_NAME);
        sqlBuilder.append(" (");
        sqlBuilder.append(KEY_ID);
        sqlBuilder.append(" INTEGER NOT NULL, ");
        
        sqlBuilder.append(KEY_TEMPLATE_ID);
        sqlBuilder.append(" INTEGER NOT NULL, ");
        
        sqlBuilder.append(KEY_NAME);
        sqlBuilder.append(" TEXT, ");
        
        sqlBuilder.append(KEY_WIDTH);
        sqlBuilder.append(" INTEGER, ");
        
        sqlBuilder.append(KEY_HEIGHT);
        sqlBuilder.append(" INTEGER, ");
        
        sqlBuilder.append(KEY_X_POS);
        sqlBuilder.append(" INTEGER, ");
        
        sqlBuilder.append(KEY_Y_POS);
        sqlBuilder.append(" INTEGER, ");
        
        sqlBuilder.append(KEY_FONT_SIZE);
        sqlBuilder.append(" INTEGER, ");
        
        sqlBuilder.append(KEY_FONT_COLOR);
        sqlBuilder.append(" TEXT, ");
        
        sqlBuilder.append(KEY_FONT_TYPE);
        // The trailing comma is required because the PRIMARY KEY clause follows as the last table
        // element.
        sqlBuilder.append(" INTEGER, ");
        
        // id is the key but has no autoincrement, so every inserted row must carry its own id from
        // the model.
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
    	
    	// The cast sits before the try, so passing any other type throws ClassCastException to the
    	// caller instead of returning null.
    	TemplateAttrModel temAttrModel = (TemplateAttrModel)t;
    	ContentValues inserValues = null;
        try{
            inserValues = new ContentValues();
            if(null == inserValues){
            	return null;
            }

            // Every column, id included, is copied from the model, and the keys must match the
            // names in getCreateTblSql or the insert would name a missing column.
            inserValues.put(KEY_ID, temAttrModel.mId);
            inserValues.put(KEY_TEMPLATE_ID, temAttrModel.mTemplateId);
            inserValues.put(KEY_NAME, temAttrModel.mName);
            inserValues.put(KEY_WIDTH, temAttrModel.mWidth);
            inserValues.put(KEY_HEIGHT, temAttrModel.mHeight);
            inserValues.put(KEY_X_POS, temAttrModel.mXPos);
            inserValues.put(KEY_Y_POS, temAttrModel.mYPos);
            inserValues.put(KEY_FONT_SIZE, temAttrModel.mFontSize);
            inserValues.put(KEY_FONT_COLOR, temAttrModel.mColor);
            inserValues.put(KEY_FONT_TYPE, temAttrModel.mFontType);
            
        }
        catch(Exception e){
            Log.e("XCardNew Project", "ContentValues.java,getInsertValue(),exception occure:"+e.getLocalizedMessage());
            e.printStackTrace();
            // Any failure while filling the values yields null rather than a partly filled set.
            inserValues = null;
        }
        
        return inserValues;
    }
    

}
