/*
 * Reads and writes rows of the local user table through a lazily created singleton on the
 * application context. Lookups return plain strings or a boolean rather than models: the name
 * column of every row, a user_id matched by mobile number, or whether a user_id and pwd pair is
 * stored. Writes insert a UserModel or update its row by id.
 */
package com.obtedor.xcard.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obtedor.xcard.database.model.UserModel;
import com.obtedor.xcard.database.table.UserTable;
import com.ralbera.middleware.sqlite.BaseDbHelper;

import java.util.List;

public class UserDBManager extends XCardBaseDbManager
{
    private static UserDBManager mInstance = null;
    private UserTable mUserTable = null;

    public UserDBManager(Context context)
    {
        super(context);
        mUserTable = UserTable.getInstance();
    }

    public static UserDBManager getInstance(Context context)
    {
        if (mInstance == null && context != null)
        {
            mInstance = new UserDBManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public List<String> getAllUsers()
    {
        String[] columns = {"name"};

        List<String> list = query(mUserTable, columns, null, null, new QueryHandler()
        {
            @Override
            public <T> T handle(Cursor cursor)
            {
                return (T) toUser(cursor);
            }
        });
        return list;
    }

    private String toUser(Cursor cursor)
    {
        return cursor == null ? null : BaseDbHelper.getStringValue(cursor, "name");
    }

    public String getUserID(String userAccount)
    {
        String[] columns = {"user_id"};
        String selection = "mobile LIKE ?";
        // Matches any mobile containing userAccount as a substring, e.g. "5550" also matches
        // "15550123"; the first match's user_id is returned, or null when none match.
        String[] selectionArgs = {"%" + userAccount + "%"};
        List<String> list = query(mUserTable, columns, selection, selectionArgs, new QueryHandler()
        {
            @Override
            public <T> T handle(Cursor cursor)
            {
                return (T) toUserID(cursor);
            }
        });
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    private String toUserID(Cursor cursor)
    {
        return cursor == null ? null : BaseDbHelper.getStringValue(cursor, "user_id");
    }

    public boolean checkAccountPassword(String userID, String pwd)
    {
        String[] columns = {"name"};
        String selection = "user_id = ? AND pwd = ?";
        // Both values must match exactly in the same row; true means at least one row matched.
        String[] selectionArgs = {userID, pwd};
        List<String> list = query(mUserTable, columns, selection, selectionArgs, new QueryHandler()
        {
            @Override
            public <T> T handle(Cursor cursor)
            {
                return (T) toUser(cursor);
            }
        });
        return list != null && list.size() > 0 ? true : false;
    }

    public long addUser(UserModel userModel)
    {
        if (userModel == null)
        {
            // -1 is the failure value the managers check insert results against.
            return -1;
        }
        return insert(mUserTable, userModel);
    }

    public int updateCard(UserModel userModel)
    {
        String where = "id = ?";
        // Updates the user row whose id equals mID with the values getInsertValue builds; returns
        // the affected row count.
        String[] args = new String[]{Integer.toString(userModel.mID)};
        ContentValues cv = mUserTable.getInsertValue(userModel);
        int rows = update(mUserTable, cv, where, args);
        return rows;
    }
}
