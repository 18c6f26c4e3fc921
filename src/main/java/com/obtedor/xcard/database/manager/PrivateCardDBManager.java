/*
 * Reads and writes private card rows for the signed-in user through a lazily created singleton
 * built on the application context. Writes go through the inherited insert, update and delete
 * helpers keyed on the id column. Reads go through query with an anonymous QueryHandler that turns
 * a cursor into a model, a Boolean or a count. The user filter is read from UserPreferences' last
 * login user id at each call, so results follow whichever user logged in last. syncCards ties
 * these together by choosing delete, update or insert for each incoming card.
 */
package com.obtedor.xcard.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obtedor.xcard.database.model.PrivateCardModel;
import com.obtedor.xcard.database.table.PrivateCardTable;
import com.obtedor.xcard.util.UserPreferences;

import java.util.List;

public class PrivateCardDBManager extends CardDBManager
{
    private static PrivateCardDBManager mInstance = null;
    private PrivateCardTable mPrivateCardTable = null;
    private UserPreferences mUserPreferences = null;

    /**
     * Returns the same singleton as getPrivateInstance, typed as the base CardDBManager; null when
     * no instance exists yet and the context is null.
     */
    public static CardDBManager getInstance(Context context)
    {
        return getPrivateInstance(context);
    }

    public PrivateCardDBManager(Context context)
    {
        super(context);
        mPrivateCardTable = PrivateCardTable.getPrivateInstance();
        mUserPreferences = UserPreferences.getInstance(context);
    }

    public static PrivateCardDBManager getPrivateInstance(Context context)
    {
        if (mInstance == null && context != null)
        {
            // Holding the application context rather than the caller's keeps the long-lived
            // singleton from pinning an Activity.
            mInstance = new PrivateCardDBManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public void addCard(PrivateCardModel privateCardModel)
    {
        if (privateCardModel != null && mPrivateCardTable != null)
        {
            insert(mPrivateCardTable, privateCardModel);
        }
    }

    @Override
    public void deleteCard(int id)
    {
        if (mPrivateCardTable != null)
        {
            String where = "id = ?";
            String[] args = new String[]{Integer.toString(id)};
            delete(mPrivateCardTable, where, args);
        }
    }

    public int updateCard(PrivateCardModel privateCardModel)
    {
        String where = "id = ?";
        // Rows are matched by mId only and receive the values getInsertValue builds from the
        // model; the result is the matched row count, 0 when the id is absent.
        String[] args = new String[]{Integer.toString(privateCardModel.mId)};
        ContentValues cv = mPrivateCardTable.getInsertValue(privateCardModel);
        int rows = update(mPrivateCardTable, cv, where, args);
        return rows;
    }

    @Override
    public PrivateCardModel getCard(int id)
    {
        PrivateCardModel model = null;
        String selection = "id = ?";
        String[] selectionArgs = {Integer.toString(id)};

        List<PrivateCardModel> list = query(mPrivateCardTable, null, selection, selectionArgs, new QueryHandler()
        {
            @Override
            public <T> T handle(Cursor cursor)
            {
                return (T) toModel(cursor);
            }
        });

        // Takes the first matched row; an empty or null list leaves the result null.
        if (list != null && list.size() > 0)
        {
            PrivateCardModel card = list.get(0);
            if (card != null)
            {
                model = card;
            }
        }
        return model;
    }

    public List<PrivateCardModel> getCards()
    {
        String selection = "user_id = ?";
        // Only cards whose user_id equals the last logged-in user are returned, sorted by
        // name_spell in SQL's default ascending order.
        String[] selectionArgs = new String[]{Integer.toString(mUserPreferences.GetLastLoginRealUserId())};
        String orderBy = "name_spell";

        List<PrivateCardModel> list = query(mPrivateCardTable, null, selection, selectionArgs, null, null, orderBy, new QueryHandler()
        {
            public <T> T handle(Cursor cursor)
            {
                return (T) toModel(cursor);
            }
        });

        return list;
    }

    @Override
    protected PrivateCardModel toModel(Cursor cursor)
    {
        PrivateCardModel privateCardModel = null;
        // A null cursor gives a null model; otherwise the inherited two-argument toModel fills the
        // new instance from the current row.
        privateCardModel = cursor == null ? null : new PrivateCardModel();
        if (privateCardModel != null)
        {
            toModel(cursor, privateCardModel);
        }
        return privateCardModel;
    }

    public boolean syncCards(List<PrivateCardModel> cardList)
    {
        // Example: for cards (id 5, version -1), (id 7, version 3) with 7 stored, and (id 0,
        // version 1), card 5 is deleted, 7 is updated, and 0 is inserted because isExist rejects
        // ids below 1. Step results are ignored and true is returned even for a null or empty
        // list.
        if(cardList != null && cardList.size() > 0)
        {
            for (PrivateCardModel card : cardList)
            {
                //假删除
                if(-1 == card.mVersion)
                {
                    //删除
                    deleteCard(card.mId);
                }
                else
                {
                    //修改
                    if(isExist(card.mId))
                    {
                        updateCard(card);
                    }
                    else//新增
                    {
                        addCard(card);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean isExist(int cardId)
    {
        boolean result = false;
        // Ids of zero or below count as absent without touching the database.
        if (cardId > 0)
        {
            String selection = "id = ?";
            String[] selectionArgs = {Integer.toString(cardId)};
            List<Boolean> list = query(mPrivateCardTable, null, selection, selectionArgs, new QueryHandler()
            {
                @Override
                public <T> T handle(Cursor cursor)
                {
                    // The handler reports whether the cursor holds any row, so the first list
                    // element answers the question; no element means false.
                    return cursor != null && cursor.getCount() > 0 ? (T) Boolean.valueOf(true) : (T) Boolean.valueOf(false);
                }
            });
            result = list != null && list.size() > 0 ? list.get(0) : false;
        }
        return result;
    }

    /**
     * 获取私人名片的张数
     */
    public int getPrivateContactCardCount()
    {
        // Stays 0 when the table or preferences are missing or the query yields no list.
        int count = 0;
        //获取当前登录用户Id
        if (mPrivateCardTable != null && mUserPreferences != null)
        {
            int userId = mUserPreferences.GetLastLoginRealUserId();
            String selection = "user_id = ?";
            String[] selectionArgs = new String[]{String.valueOf(userId)};

            List<Integer> cardCount = query(mPrivateCardTable, null, selection, selectionArgs, new QueryHandler()
            {
                @Override
                public <T> T handle(Cursor cursor)
                {
                    // The handler returns the cursor's total row count, so the first list element
                    // carries the count.
                    return cursor == null  ? (T)  Integer.valueOf(0): (T) Integer.valueOf(cursor.getCount());
                }
            });
            count = cardCount != null && cardCount.size() > 0 ? cardCount.get(0) : 0;
        }
        return count;
    }

}
