/*
 * Manages the friend table, whose rows link a card id (cardid) to a user id (userid); the card
 * rows are handled by the inherited CardDBManager methods. addFriend and the two delete methods
 * change link rows only. getFriends joins those rows with card rows for the user taken from the
 * last login in UserPreferences, then attaches slide lists. A single lazily built instance is
 * shared through getFriendInstance, and getInstance hides the parent's static method to return it
 * typed as CardDBManager.
 */
package com.obtedor.xcard.database.manager;

import android.content.Context;
import android.database.Cursor;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.CardSlideModel;
import com.obtedor.xcard.database.model.FriendModel;
import com.obtedor.xcard.database.table.CardTable;
import com.obtedor.xcard.database.table.FriendTable;
import com.obtedor.xcard.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理类
 */
public class FriendDBManager extends CardDBManager {
    // 实例对象
    private static FriendDBManager mInstance = null;

    // 表管理类
    private CardTable mCardTable = null;
    private FriendTable mFriendsTable = null;
    private UserPreferences mUserPreferences = null;

    /**
     * Returns the declared CardDBManager type. Use getFriendInstance to get the concrete type.
     */
    public static CardDBManager getInstance(Context context) {
        return getFriendInstance(context);
    }

    /**
     * 构造函数
     */
    public FriendDBManager(Context context) {
        super(context);

        mUserPreferences = UserPreferences.getInstance(context);

        mFriendsTable = FriendTable.getInstance();
        mCardTable = CardTable.getInstance();

    }

    /**
     * 获取实例化对象
     */
    public static FriendDBManager getFriendInstance(Context context) {
        // The instance is created once, from the application context of the first non-null
        // context. Before that, a null context yields null.
        if (mInstance == null) {
            if (context != null) {
                mInstance = new FriendDBManager(context.getApplicationContext());
            }
        }

        return mInstance;
    }

    /**
     * <p>
     * Title: addFriend
     * </p>
     * <p>
     * Description: 添加联系人
     * </p>
     * 
     * @param friend
     */
    public boolean addFriend(FriendModel friend) {
        // Success means that insert returned a value above zero.
        return insert(mFriendsTable, friend) > 0;
    }

    /**
     * <p>
     * Title: delFriend
     * </p>
     * <p>
     * Description: 移除联系人
     * </p>
     * 
     * @param cardId
     */
    public boolean delFriend(int cardId) {

        // 数据无效处理
        if (cardId <= 0) {
            return false;
        }

        // 删除条件

        String selection = new StringBuilder("cardid").append(" = ?").toString();
        // Every friend row for this card is deleted, whatever its userid. Ids of zero or below are
        // rejected without a query.
        String[] selectionArgs = {
                Integer.toString(cardId)
        };

        // 执行删除处理
        return delete(mFriendsTable, selection, selectionArgs);
    }

    /**
     * <p>
     * Title: delAll
     * </p>
     * 
     * @param userId
     */
    public boolean delAll(int userId) {

        // 数据无效处理
        if (userId <= 0) {
            return false;
        }

        // 删除条件

        String selection = new StringBuilder("userid").append(" = ?").toString();
        // Removes all friend rows of the given user. Card rows are not touched.
        String[] selectionArgs = {
                Integer.toString(userId)
        };

        // 执行删除处理
        return delete(mFriendsTable, selection, selectionArgs);
    }

    /**
     * <p>
     * Title: getFriends
     * </p>
     * <p>
     * Description: 获取联系人列表
     * </p>
     */
    public List<CardModel> getFriends() {
        // 数据无效处理
        if (mUserPreferences == null) {
            return null;
        }

        // 获取登陆者用户ID
        int userID = mUserPreferences.GetLastLoginRealUserId();
        // Without a logged-in user id above zero, no list is returned.
        if (userID <= 0) {
            return null;
        }

        // 查询语句
        StringBuffer sql = new StringBuffer();
        // 结果处理
        if (sql == null) {
            return null;
        }

        // 构筑查询语句

        sql.append("SELECT M.* FROM ");
        sql.append(mCardTable.getTblName());
        sql.append(" M, ");

        sql.append(mFriendsTable.getTblName());
        sql.append(" N ");

        sql.append("WHERE N.");
        sql.append("cardid");
        sql.append(" = M.");
        sql.append("id");

        sql.append(" AND N.");
        sql.append("userid");
        sql.append(" = ");
        sql.append(userID);
        // Cards must also name the current user as receiver, so a friend link to a card received
        // by another user is not listed. No ORDER BY is given, so row order is left to the
        // database.
        sql.append(" AND M.");
        sql.append("receiver_userId");
        sql.append(" = ");
        sql.append(userID);

        // 查询
        List<CardModel> list = rawQuery(sql.toString(), null, new QueryHandler() {
            public <T> T handle(Cursor cursor) {
                return (T) toModel(cursor);
            }
        });
        // 结果处理
        if (list != null && list.size() > 0) {
            // 获取名片幻灯信息
            for (CardModel card : list) {

                // 获取名片关联的幻灯信息列表
                List<CardSlideModel> slideList = getCardSlides(card.mId);

                // A missing slide list becomes an empty one before fixSlideList completes it.
                if (slideList == null) {
                    slideList = new ArrayList<CardSlideModel>();
                }

                // 构筑幻灯信息
                fixSlideList(card.mId, slideList);
                // 幻灯信息
                card.mSlideList = slideList;
            }
        } else {
            // An empty result is returned as null, not as an empty list.
            list = null;
        }
        return list;
    }
}
