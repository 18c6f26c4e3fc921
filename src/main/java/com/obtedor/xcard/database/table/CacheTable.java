/*
 * Maps cache entries to a SQLite table named "cache" that has an auto-assigned integer id and two
 * text columns. getInstance lazily builds one shared object. getCreateTblSql yields the CREATE
 * statement and getTblName yields the table name. getInsertValue turns a CacheModel into a
 * ContentValues row keyed by the same column constants.
 */
package com.obtedor.xcard.database.table;

import android.content.ContentValues;
import android.util.Log;

import com.obtedor.xcard.database.model.CacheModel;
import com.ralbera.middleware.sqlite.BaseTbl;

/**
 * 
 * @ClassName: CacheTable
 **/
public class CacheTable extends BaseTbl
{

    /**************************** TABLE NAME *****************************/
    public static final String TBL_NAME = "cache";

    /**************************** TABLE KEY *****************************/
    public static final String KEY_ID = "id";
    public static final String KEY_URL = "url";
    public static final String KEY_PATH = "path";

    /**************************** TABLE INSTANCE *****************************/
    private static CacheTable mInstance = null;

    public static CacheTable getInstance()
    {

        if (mInstance == null)
        {
            mInstance = new CacheTable();
        }

        return mInstance;
    }

    private CacheTable()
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
        // AUTOINCREMENT lets SQLite pick the id, and getInsertValue leaves the id out. Each insert
        // therefore gets a new id, and ids of deleted rows are not reused.
        sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(KEY_URL);
        sb.append(" TEXT, ");
        sb.append(KEY_PATH);
        sb.append(" TEXT )");

        return sb.toString();
    }

    @Override
    public <T> ContentValues getInsertValue(T model)
    {
        if (model == null)
        {
            return null;
        }

        // The cast sits outside the try, so a model of another type throws ClassCastException to
        // the caller instead of returning null.
        CacheModel cacheModel = (CacheModel) model;
        ContentValues newValues = null;

        try
        {
            newValues = new ContentValues();
            if (null == newValues)
            {
                return null;
            }

            newValues.put(KEY_URL, cacheModel.mUrl);
            newValues.put(KEY_PATH, cacheModel.mPath);
        }
        catch (Exception ex)
        {
            // Any failure while filling the values is logged and turned into null, the same result
            // as a null model, so callers see only null.
            Log.e("XCardNew Project", "CacheTable.java" + ",getInsertValue()" + ",exception occure:" + ex.getLocalizedMessage());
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
