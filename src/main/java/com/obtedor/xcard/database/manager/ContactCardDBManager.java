/*
 * Manages the contact link table, whose rows tie a card id to the receiving user id taken from the
 * last login in UserPreferences; the card rows themselves are handled by the inherited
 * CardDBManager methods. Adding or updating a card writes both the card row and the current user's
 * link row. Deleting drops the link row but keeps the card row while MyCardDBManager still reports
 * it as one of the user's own cards. Listing and counting queries join card (M) and link (N) on
 * N.card_id = M.id and limit both the link user and M.receiver_userId to the current user.
 * syncCards drives this flow for a batch and shares its results through static fields of
 * MainWindowActivity.
 */
package com.obtedor.xcard.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obtedor.xcard.activity.MainWindowActivity;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.CardSlideModel;
import com.obtedor.xcard.database.model.ContactCardModel;
import com.obtedor.xcard.database.table.CardTable;
import com.obtedor.xcard.database.table.ContactCardTable;
import com.obtedor.xcard.util.UserPreferences;
import com.ralbera.middleware.sqlite.BaseDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理类
 */
public class ContactCardDBManager extends CardDBManager {
    // 实例对象
    private static ContactCardDBManager mInstance = null;

    // 表管理类
    private CardTable mCardTable = null;
    private ContactCardTable mContactCardTable = null;
    private UserPreferences mUserPreferences = null;
    private MyCardDBManager mMyCardDBManager = null;

    /**
     * Returns the declared CardDBManager type. Use getContactCardInstance to get the concrete type.
     */
    public static CardDBManager getInstance(Context context) {
        return getContactCardInstance(context);
    }

    /**
     * 构造函数
     */
    public ContactCardDBManager(Context context) {
        super(context);

        mCardTable = CardTable.getInstance();
        mContactCardTable = ContactCardTable.getInstance();
        mUserPreferences = UserPreferences.getInstance(context);
        // deleteCard uses the MyCard manager to ask whether a card still belongs to the user's own
        // cards.
        mMyCardDBManager = MyCardDBManager.getMyCardInstance(context);
    }

    /**
     * 获取实例化对象
     */
    public static ContactCardDBManager getContactCardInstance(Context context) {
        // The instance is built once, from the application context of the first non-null context.
        // Before that, a null context returns null.
        if (mInstance == null) {
            if (context != null) {
                mInstance = new ContactCardDBManager(context.getApplicationContext());
            }
        }

        return mInstance;
    }

    /**
     * 添加名片
     *
     * @param card
     *            :名片
     */
    @Override
    public void addCard(CardModel card) {
        // Without user preferences nothing is written, not even the card row.
        if (mUserPreferences != null) {
            // 新增名片
            super.addCard(card);

            // 新增联系人
            ContactCardModel contact = new ContactCardModel();
            // The link row copies card.mId and card.mVersion as they stand after the card row is
            // written, and records the current login user as receiver. The call below resolves to
            // the ContactCardModel overload, not back to this method.
            if (contact != null) {
                // 保存名片ID
                contact.mCardID = card.mId;
                // 保存接收者用户ID
                contact.mUserID = mUserPreferences.GetLastLoginRealUserId();
                // 设置版本号
                contact.mVersion = card.mVersion;

                // 新增
                this.addCard(contact);
            }
        }
    }

    /**
     * 添加联系人
     *
     * @param contact
     *            :联系人
     */
    public void addCard(ContactCardModel contact) {
        // 执行新增
        insert(mContactCardTable, contact);
    }

    /**
     * 删除联系人信息
     *
     * @param id
     *            :联系人编号
     */
    @Override
    public void deleteCard(int id) {

        // 判断所要删除的联系人是否存在于MyCard中
        if (!mMyCardDBManager.isExistInMyCard(id)) {
            // 未存在于My_card,删除联系人名片
            super.deleteCard(id);
        }

        // 过滤条件
        String selection = "card_id = ?\tAND user_id = ? ";
        // The link row is removed only for the current user, so other users' links to the same
        // card stay. The card row was deleted above only when MyCardDBManager does not list the
        // card.
        String[] selectionArgs = {
                Integer.toString(id), String.valueOf(mUserPreferences.GetLastLoginRealUserId())
        };
        // 执行删除
        delete(mContactCardTable, selection, selectionArgs);
    }

    /**
     * 更新名片
     */
    public int updateContactCard(CardModel card) {
        // Writes the card row first, then the current user's link row with the new version. The
        // value returned is the row count of the link update, not of the card update.
        int result = 0;
        super.updateCard(card);

        ContactCardModel contact = new ContactCardModel();
        if (contact == null) {
            result = -1;
        } else {
            contact.mCardID = card.mId;
            contact.mUserID = mUserPreferences.GetLastLoginRealUserId();
            contact.mVersion = card.mVersion;

            result = updateCard(contact);
        }
        return result;
    }

    /**
     * Matches on contact.mCardID and on the user id read from preferences at call time, not on
     * contact.mUserID. Every column from getInsertValue is rewritten.
     */
    public int updateCard(ContactCardModel contact) {
        // 更新过滤条件
        String selection = new StringBuilder("card_id").append(" = ? AND ")
                .append("user_id").append(" = ? ").toString();
        String[] selectionArgs = {
                Integer.toString(contact.mCardID),
                String.valueOf(mUserPreferences.GetLastLoginRealUserId())
        };
        // 更新行数
        int result = 0;

        // ContentValues
        ContentValues cv = mContactCardTable.getInsertValue(contact);
        // 更新
        result = super.update(mContactCardTable, cv, selection, selectionArgs);
        return result;
    }

    public List<CardModel> getAllCards() {
        // 获取用户ID
        int userID = mUserPreferences.GetLastLoginRealUserId();

        // SQL语句
        StringBuffer sql = new StringBuffer();
        if (sql == null) {
            return null;
        }

        // User ids are ints, so they are appended to the SQL as literals, with no bind arguments.
        // The full list is sorted by name_spell, then id.
        sql.append("SELECT M.* FROM ");
        sql.append(mCardTable.getTblName());
        sql.append(" M, ");
        sql.append(mContactCardTable.getTblName());
        sql.append(" N ");

        sql.append("WHERE N.");
        sql.append("card_id");
        sql.append(" = M.");
        sql.append("id");

        sql.append(" AND N.");
        sql.append("user_id");
        sql.append(" = ");
        sql.append(userID);

        // 接收者ID
        sql.append(" AND M.");
        sql.append("receiver_userId");
        sql.append(" = ");
        sql.append(userID);

        sql.append(" ORDER BY M.");
        sql.append("name_spell");
        sql.append(", M.");
        sql.append("id");

        // 执行查询
        List<CardModel> list = rawQuery(sql.toString(), null, new QueryHandler() {
            public <T> T handle(Cursor cursor) {
                return (T) toModel(cursor);
            }
        });
        // Each card takes its slides from getCardSlides, with an empty list in place of null, and
        // fixSlideList completes them before they are attached. An empty result is returned as
        // null, so callers must check for null rather than for an empty list.
        if (list != null && list.size() > 0) {
            // 获取名片幻灯信息
            for (CardModel card : list) {
                // 获取名片关联的幻灯信息列表
                List<CardSlideModel> slideList = getCardSlides(card.mId);
                if (slideList == null) {
                    slideList = new ArrayList<CardSlideModel>();
                }

                // 构筑幻灯信息
                fixSlideList(card.mId, slideList);
                // 幻灯信息
                card.mSlideList = slideList;
            }
        } else {
            list = null;
        }

        return list;
    }

    // 获取联系人列表
    public List<CardModel> getAllCards(int fromIndex, int queryCount) {
        // 获取当前活动用户(接收者)
        int userID = mUserPreferences.GetLastLoginRealUserId();

        // SQL语句
        StringBuffer sql = new StringBuffer();
        if (sql == null) {
            return null;
        }
        sql.append("SELECT M.* FROM ");
        sql.append(mCardTable.getTblName());
        sql.append(" M, ");
        sql.append(mContactCardTable.getTblName());
        sql.append(" N ");

        sql.append("WHERE N.");
        sql.append("card_id");
        sql.append(" = M.");
        sql.append("id");

        sql.append(" AND N.");
        sql.append("user_id");
        sql.append(" = ");
        sql.append(userID);

        // 添加接收者id限定条件
        sql.append(" AND M.");
        sql.append("receiver_userId");
        sql.append(" = ");
        sql.append(userID);

        // The paged list sorts by name rather than name_spell, so its order can differ from that
        // of getAllCards().
        sql.append(" ORDER BY M.");
        sql.append("name");

        sql.append(", M.");
        sql.append("id");
        sql.append(" ASC");

        // 限制需取得的联系人信息
        sql.append(" LIMIT ");
        sql.append(fromIndex);
        sql.append(" , ");
        sql.append(queryCount);

        // 执行查询
        List<CardModel> list = rawQuery(sql.toString(), null, new QueryHandler() {
            public <T> T handle(Cursor cursor) {
                return (T) toModel(cursor);
            }
        });
        if (list != null && list.size() > 0) {
            // 获取名片幻灯信息
            for (CardModel card : list) {
                // 获取名片关联的幻灯信息列表
                List<CardSlideModel> slideList = getCardSlides(card.mId);
                if (slideList == null) {
                    slideList = new ArrayList<CardSlideModel>();
                }

                // 构筑幻灯信息
                fixSlideList(card.mId, slideList);
                // 幻灯信息
                card.mSlideList = slideList;
            }
        } else {
            list = null;
        }

        return list;
    }

    public int syncCards(List<CardModel> cards) {
        int newNum = 0; // 获取的新联系人数量
        // Null or empty input returns 0 and leaves the shared notification list untouched.
        if (cards == null || cards.size() <= 0) {
            return newNum;
        }
        // The shared list is reset on every non-empty sync, so it holds only the cards counted as
        // new in this batch.
        if (MainWindowActivity.mNeedNitofyAddToContacts == null) {
            MainWindowActivity.mNeedNitofyAddToContacts = new ArrayList<CardModel>();
        } else {
            MainWindowActivity.mNeedNitofyAddToContacts.clear();
        }
        for (CardModel card : cards) {
            // 版本号为-1时删除
            if (-1 == card.mVersion) {
                deleteCard(card.mId);
                continue;
            }

            // Cards already linked to this user are updated and lose their new flag. Example: a
            // batch of A (version -1), B (already linked) and C (unlinked, mIsNewCard true)
            // deletes A, updates B, adds C, puts C in the list and returns 1.
            if (isExistInContactCard(card.mId)) {
                card.mIsNewCard = false;
                updateContactCard(card);
            } else {
                addCard(card);
                // Any insert flags the contact list for refresh, even when the card is not counted
                // as new.
                MainWindowActivity.mNeedRefreshContactList = true;
                if (card.mIsNewCard) {
                    newNum++;
                    if (MainWindowActivity.mNeedNitofyAddToContacts != null) {
                        MainWindowActivity.mNeedNitofyAddToContacts.add(card);
                    }
                }
            }
        }
        return newNum;
    }

    /**
     * 名片是否存在于联系人中
     * 
     * @param cardId
     *            :名片ID
     * @return true:存在，false未存在
     */
    public boolean isExistInContactCard(int cardId) {

        // 数据无效处理
        if (cardId <= 0) {
            return false;
        }

        // 条件
        String selection = new StringBuilder("card_id").append(" = ? AND ")
                .append("user_id").append(" = ?").toString();
        // The check is scoped to the current user, so a card linked only for another user counts
        // as absent. Ids of zero or below are never queried.
        String[] selectionArgs = {
                Integer.toString(cardId),
                String.valueOf(mUserPreferences.GetLastLoginRealUserId())
        };

        // 执行查询处理
        List<Boolean> isExist = query(mContactCardTable, null, selection, selectionArgs, new QueryHandler() {
            public <T> T handle(Cursor cursor) {
                boolean result = false;
                if (cursor != null && cursor.getCount() > 0) {
                    result = true;
                }
                return (T) Boolean.valueOf(result);
            }
        });
        if (isExist != null && isExist.size() > 0) {
            boolean result = isExist.get(0);
            return result;
        }

        return false;
    }

    public int getLocalNewContactCount() {
        int result = 0;
        // Returns 0 when any table reference or the preferences are missing.
        if (mContactCardTable == null || mCardTable == null || mUserPreferences == null) {
            result = 0;
        } else {

            // 获取当前活动用户（接收者）
            int userID = mUserPreferences.GetLastLoginRealUserId();

            // SQL
            StringBuffer sql = new StringBuffer();
            if (sql == null) {
                return result;
            }
            sql.append("SELECT count(*) ");
            sql.append("count");

            sql.append(" FROM ");

            sql.append(mCardTable.getTblName());
            sql.append(" M, ");
            sql.append(mContactCardTable.getTblName());
            sql.append(" N ");

            sql.append("WHERE N.");
            sql.append("card_id");
            sql.append(" = M.");
            sql.append("id");

            sql.append(" AND N.");
            sql.append("user_id");
            sql.append(" = ");
            sql.append(userID);

            // 添加新名片信息
            sql.append(" AND M.");
            sql.append("receiver_userId");
            sql.append(" = ");
            sql.append(userID);

            // The new_card flag is trimmed and lower-cased, so 'Y' and ' y ' also count. The
            // handler reads the total from the column aliased count.
            sql.append(" AND LOWER(TRIM(M.");
            sql.append("new_card");
            sql.append(")) = 'y'");

            List<Integer> cardCount = rawQuery(sql.toString(), null, new QueryHandler() {

                @Override
                public <T> T handle(Cursor cursor) {
                    int result = 0;
                    if (cursor == null) {
                        result = 0;
                    } else {
                        result = BaseDbHelper.getIntegerValue(cursor, "count");
                    }
                    return (T) Integer.valueOf(result);
                }
            });
            if (cardCount != null && cardCount.size() > 0) {
                result = cardCount.get(0);
            }
        }
        return result;
    }

    public boolean isMyCompany(int cardId) {
        if (cardId <= 0) {
            return false;
        }

        if (mUserPreferences == null) {
            return false;
        }
        // 获取用户ID
        int userId = mUserPreferences.GetLastLoginRealUserId();

        // True when this card's company_id equals the company_id of some card whose user_id is the
        // current user and whose company_id is above zero, so cards without a company never match.
        // This query names the card table directly instead of using mCardTable.
        String sql = "SELECT name FROM card WHERE company_id IN (SELECT company_id FROM card WHERE user_id = ? and company_id>0) and id=?";
        String[] selectionArgs = {
                String.valueOf(userId), Integer.toString(cardId)
        };

        List<Boolean> isExist = rawQuery(sql, selectionArgs, new QueryHandler() {
            public <T> T handle(Cursor cursor) {
                boolean result = false;
                if (cursor != null && cursor.getCount() > 0) {
                    result = true;
                }
                return (T) Boolean.valueOf(result);
            }
        });
        if (isExist != null && isExist.size() > 0) {
            boolean result = isExist.get(0);
            return result;
        }

        return false;
    }

    public int getReceivedContactCardCount() {
        int result = 0;
        if (mContactCardTable == null || mUserPreferences == null) {
            result = 0;
        } else {
            // 获取用户ID
            int userId = mUserPreferences.GetLastLoginRealUserId();
            // 条件
            String selection = new StringBuilder("user_id").append(" = ?")
                    .toString();
            String[] selectionArgs = {
                    String.valueOf(userId)
            };

            // Counts the current user's link rows by the cursor's row count. Unlike
            // getLocalNewContactCount, it has no join and no receiver_userId filter.
            List<Integer> isExist = query(mContactCardTable, null, selection, selectionArgs, new QueryHandler() {
                public <T> T handle(Cursor cursor) {
                    int result = 0;
                    if (cursor == null) {
                        result = 0;
                    } else {
                        result = cursor.getCount();
                    }
                    return (T) Integer.valueOf(result);
                }
            });
            if (isExist != null && isExist.size() > 0) {
                result = isExist.get(0);
            }
        }

        return result;
    }

}
