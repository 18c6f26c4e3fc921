/*
 * Keeps one row per user and table name holding a query time and a query id. Readers look the row
 * up by the last logged-in user from UserPreferences and the given table name; writers read first
 * to decide between update and insert. The query time is URL-encoded whenever a row is read into a
 * model, so getTimeStamps returns the encoded form while the writers store the raw value they are
 * given. Access goes through a private constructor and a lazily created singleton.
 */
package com.obtedor.xcard.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obtedor.xcard.database.model.TimeStampModel;
import com.obtedor.xcard.database.table.TimeStampTable;
import com.obtedor.xcard.util.UserPreferences;
import com.ralbera.middleware.sqlite.BaseDbHelper;

import java.net.URLEncoder;
import java.util.List;

public class TimeStampDBManager extends XCardBaseDbManager
{
    private static TimeStampDBManager mInstance = null;
    private TimeStampTable mTimeStampTable = null;
    private UserPreferences mUserPreferences = null;

    private TimeStampDBManager(Context context)
    {
        super(context);
        mTimeStampTable = TimeStampTable.getInstance();
        mUserPreferences = UserPreferences.getInstance(context);
    }

    public static TimeStampDBManager getInstance(Context context)
    {
        if(mInstance == null && context != null)
        {
            // Created once, with the context passed on the first call that supplies a non-null
            // one.
            mInstance = new TimeStampDBManager(context);
        }
        return mInstance;
    }

    public String getTimeStamps(String tableName)
    {
        String result = null;
        int userID  = mUserPreferences.GetLastLoginRealUserId();
        // Returns null without querying for a null or empty table name or when the stored user id
        // is -1.
        if(tableName == null || tableName.length() <= 0 || -1 == userID)
        {
            return result;
        }

        String selection = "user_id = ? AND table_name = ?";
        String[] selectionArgs = new String[] {Integer.toString(userID), tableName};

        List<TimeStampModel> list = query(mTimeStampTable, null, selection, selectionArgs, new QueryHandler()
        {
            @Override
            public <T> T handle(Cursor cursor)
            {
                return (T)toModel(cursor);
            }
        } );

        // Only the first matching row is read; its query time is already URL-encoded by toModel,
        // and null is returned when no row matches.
        if(list != null && list.size() > 0)
        {
            TimeStampModel timeStampModel = list.get(0);
            result = timeStampModel.mQueryTime;
        }

        return result;
    }

    public String getCardBookID(String tableName)
    {
        String result = null;
        int userID  = mUserPreferences.GetLastLoginRealUserId();
        if(tableName == null || tableName.length() <= 0 || -1 == userID)
        {
            return result;
        }

        String selection = "user_id = ? AND table_name = ?";
        String[] selectionArgs = new String[] {Integer.toString(userID), tableName};

        List<TimeStampModel> list = query(mTimeStampTable, null, selection, selectionArgs, new QueryHandler()
        {
            @Override
            public <T> T handle(Cursor cursor)
            {
                return (T)toModel(cursor);
            }
        } );

        if(list != null && list.size() > 0)
        {
            TimeStampModel timeStampModel = list.get(0);
            // Same lookup as getTimeStamps but returns query_id, which toModel leaves unencoded.
            result = timeStampModel.mQueryId;
        }

        return result;
    }

    private TimeStampModel toModel(Cursor cursor)
    {
        TimeStampModel timeStamp = null;
        timeStamp = cursor == null ? null : new TimeStampModel();
        if(timeStamp != null)
        {
            timeStamp.mUserId = BaseDbHelper.getIntegerValue(cursor, "user_id");
            timeStamp.mTableName = BaseDbHelper.getStringValue(cursor, "table_name");
            timeStamp.mQueryTime = BaseDbHelper.getStringValue(cursor, "query_time");
            timeStamp.mQueryId = BaseDbHelper.getStringValue(cursor, "query_id");
            //把"+" => %2B
            if(timeStamp.mQueryTime != null && timeStamp.mQueryTime.length() > 0)
            {
                // URLEncoder.encode escapes more than the plus sign: "a b+c" becomes "a+b%2Bc",
                // since a space turns into "+".
                timeStamp.mQueryTime = URLEncoder.encode(timeStamp.mQueryTime);
            }
        }
        return timeStamp;
    }

    public boolean updateTimeStamp(String tableName, String syncTimeStamp)
    {
        // Both arguments must be non-empty; otherwise false is returned and nothing is written.
        if(tableName != null && tableName.length() > 0 && syncTimeStamp != null && syncTimeStamp.length() > 0)
        {
            TimeStampModel timeStampModel = new TimeStampModel();
            if(timeStampModel != null)
            {
                timeStampModel.mTableName = tableName;
                timeStampModel.mUserId = mUserPreferences.GetLastLoginRealUserId();
                timeStampModel.mQueryTime = syncTimeStamp;

                // An existing row counts only when its stored query time is non-empty; then it is
                // updated in place, otherwise a new row is inserted.
                String timeStampStr = getTimeStamps(timeStampModel.mTableName);
                if (timeStampStr != null && timeStampStr.length() > 0)
                {
                    String where = "user_id = ? AND table_name = ?";
                    String[] args = new String[] {Integer.toString(timeStampModel.mUserId), timeStampModel.mTableName};
                    // The row is written from the fresh model, which carries the passed-in,
                    // unencoded time.
                    ContentValues cv = mTimeStampTable.getInsertValue(timeStampModel);
                    int nRet = update(mTimeStampTable, cv, where, args);
                    // Zero affected rows is reported as failure, as is an insert returning -1
                    // below.
                    if (nRet <= 0)
                    {
                        return false;
                    }
                }
                else
                {
                    long lRet = insert(mTimeStampTable, timeStampModel);
                    if (-1 == lRet)
                    {
                        return false;
                    }
                }
                return true;
            }
        }

        return false;
    }

    public boolean updateCardBookID(String tableName, String syncCardBookI, String syncTimeStamp)
    {
        // Only the table name and id are checked; syncTimeStamp is stored as given, even when null
        // or empty.
        if(tableName != null && tableName.length() > 0 && syncCardBookI != null && syncCardBookI.length() > 0)
        {
            TimeStampModel timeStampModel = new TimeStampModel();
            if(timeStampModel != null)
            {
                timeStampModel.mTableName = tableName;
                timeStampModel.mUserId = mUserPreferences.GetLastLoginRealUserId();
                timeStampModel.mQueryId = syncCardBookI;
                timeStampModel.mQueryTime = syncTimeStamp;

                String timeStampId = getCardBookID(timeStampModel.mTableName);
                String timeStampTime = getTimeStamps(timeStampModel.mTableName);
                // Update is chosen only when the stored row already has both a non-empty id and a
                // non-empty time; if either is empty a new row is inserted instead.
                if((timeStampId != null && timeStampId.length() > 0) && (timeStampTime != null && timeStampTime.length() > 0))
                {
                    String where = "user_id = ? AND table_name = ?";
                    String[] args = new String[] {Integer.toString(timeStampModel.mUserId), timeStampModel.mTableName};
                    ContentValues cv = mTimeStampTable.getInsertValue(timeStampModel);
                    int nRet = update(mTimeStampTable, cv, where, args);
                    if (nRet <= 0)
                    {
                        return false;
                    }
                }
                else
                {
                    long lRet = insert(mTimeStampTable, timeStampModel);
                    if (-1 == lRet)
                    {
                        return false;
                    }
                }
                return true;
            }
        }

        return false;
    }
}
