/*
 * Keeps a url-to-local-path cache in the cache table, keyed by the url column. A single shared
 * manager reads rows into CacheModel objects with toModel. addCache looks a url up first and then
 * either rewrites the stored path or inserts a new row. Every public method returns early when the
 * inherited helper or its input is null.
 */
package com.obtedor.xcard.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obtedor.xcard.database.model.CacheModel;
import com.obtedor.xcard.database.table.CacheTable;
import com.ralbera.middleware.sqlite.BaseDbHelper;
import com.ralbera.middleware.sqlite.BaseDbManager;

import java.util.List;

public class CacheDBManager extends XCardBaseDbManager {
    private static CacheDBManager mInstance = null;
    private CacheTable mTable = null;
    
    private CacheDBManager(Context context) {
        super(context);
        mTable = CacheTable.getInstance();
    }
    
    public static CacheDBManager getInstance(Context context) {
        if (mInstance == null && context != null)
            mInstance = new CacheDBManager(context);
        return mInstance;
    }
    
    /**
     * Returns the first row whose url matches exactly, or null when the helper or url is null or
     * nothing matches. The url is bound as a query argument, not spliced into the SQL text.
     */
    public CacheModel getCache(String url) {
        CacheModel cache = null;
        if (mDbHelper == null || url == null)
            return cache;
        
        String selection = "url = ?";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = url;
        List<CacheModel> list = query(mTable, null, selection, selectionArgs, new BaseDbManager.QueryHandler() {
            @Override
            public <T> T handle(Cursor cursor) {
                // The handler turns a cursor into a CacheModel, and query gathers the results into
                // the list read below.
                return (T) toModel(cursor);
            }
        });
        if (list != null && list.size() > 0)
            cache = list.get(0);
        
        return cache;
    }
    
    private CacheModel toModel(Cursor cursor) {
        CacheModel data = null;
        if (cursor == null)
            return data;
        data = new CacheModel();
        if (data == null)
            return null;
        data.mUrl = BaseDbHelper.getStringValue(cursor, "url");
        data.mPath= BaseDbHelper.getStringValue(cursor, "path");
        return data;
    }
    
    /**
     * Rewrites only the path column of rows with the same url; the url itself is never changed.
     * The result is true whenever the update call is made, whatever number of rows it touched.
     */
    public boolean updateCache(CacheModel cache) {
        boolean result = false;
        if (mDbHelper == null || cache == null || cache.mUrl == null)
            return result;
        ContentValues values = new ContentValues();
        if (values != null) {
            values.put("path", cache.mPath);
            String whereClause = "url = ?";
            String[] whereArgs = new String[1];
            whereArgs[0] = cache.mUrl;
            update(mTable, values, whereClause, whereArgs);
            result = true;
        }
        return result;
    }
    
    /**
     * Returns false only for a null helper or url; otherwise it returns true after the delete,
     * even when no row matched.
     */
    public boolean deleteCache(String url) {
        boolean result = true;
        if (mDbHelper == null || url == null)
            return false;
        String whereClause = "url = ?";
        String[] whereArgs = new String[1];
        whereArgs[0] = url;
        delete(mTable, whereClause, whereArgs);
        return result;
    }
    
    /**
     * Upserts by url: an existing row has its path replaced through updateCache, and otherwise a
     * fresh row is built from the table's insert values. A cache with a null url finds nothing in
     * getCache, so it takes the insert path.
     */
    public boolean addCache(CacheModel cache) {
        boolean result = false;
        if (mDbHelper == null || cache == null)
            return result;
        
        CacheModel temp = getCache(cache.mUrl);
        if (temp != null) {
            result = updateCache(cache);
        } else {
            ContentValues values = mTable.getInsertValue(cache);
            if (values != null) {
                insert(mTable, values);
                result = true;
            }
        }
        
        return result;
    }
}
