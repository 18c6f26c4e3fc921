/*
 * Keeps the local friend list in step with the server: changes are uploaded first, and only after
 * the server accepts them is the local list rebuilt from the server's copy. One process-wide
 * instance holds the database manager, the two HTTP helpers and the user preferences, all built
 * from the application context. If the first call passes a null context, no instance is built and
 * getInstance keeps returning null until a non-null context arrives. Reads through getFriendList
 * come from the database only.
 */
package com.obtedor.xcard.data;

import android.content.Context;

import com.obtedor.xcard.database.manager.FriendDBManager;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.FriendModel;
import com.obtedor.xcard.http.group.GetFriendsAPI;
import com.obtedor.xcard.http.group.SetFriendsAPI;
import com.obtedor.xcard.util.UserPreferences;
import com.ralbera.middleware.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendDataControl {
    private static FriendDataControl mInstance = null;

    private FriendDBManager mDbManager = null;
    private GetFriendsAPI mGetFriendsAPI = null;
    private SetFriendsAPI mSetFriendsAPI = null;
    private UserPreferences mUserPreferences = null;
    private Context mContext = null;

    /**
     * With a null context every field stays null, so each public method falls back to returning
     * null or false.
     */
    protected FriendDataControl(Context context) {
        if (context != null) {
            mContext = context;
            mDbManager = FriendDBManager.getFriendInstance(mContext);
            mGetFriendsAPI = GetFriendsAPI.getInstance(mContext);
            mSetFriendsAPI = SetFriendsAPI.getInstance(mContext);
            mUserPreferences = UserPreferences.getInstance(mContext);
        }
    }

    /**
     * Only the first non-null context is used, and it is swapped for the application context; the
     * contexts passed on later calls are ignored.
     */
    public static FriendDataControl getInstance(Context context) {
        if ((mInstance == null) && (context != null)) {
            mInstance = new FriendDataControl(context.getApplicationContext());
        }

        return mInstance;
    }

    public List<CardModel> getFriendList() {
        return mDbManager == null ? null : mDbManager.getFriends();
    }

    /**
     * Needs network access. A null or empty list is sent to the server as null. Cards with mId <=
     * 0 are skipped, so ids 5, 0 and 9 upload two entries, for cards 5 and 9. Returns true only if
     * both the upload and the resync succeed.
     */
    public boolean setFriendList(List<CardModel> contactList) {
        boolean success = false;

        if (mSetFriendsAPI != null && NetworkUtil.IsNetworkAvailable(mContext) && mUserPreferences != null) {
            if (contactList == null || contactList.size() <= 0) {
                boolean isSuccess = mSetFriendsAPI.setFriendList(null);
                if (isSuccess) {
                    success = syncFriendList();
                }
            }
            else {
                // 先向服务器报保存，然后再更新本地数据
                List<FriendModel> friendList= new ArrayList<FriendModel>();
                if (friendList != null) {
                    // Every uploaded entry is stamped with the same last-login user id, which is
                    // read once before the loop.
                    int userId = mUserPreferences.GetLastLoginRealUserId();
                    FriendModel fm = null;
                    for (CardModel cm : contactList) {
                        fm = new FriendModel();
                        if (fm != null && cm.mId > 0) {
                            fm.mCardID = cm.mId;
                            fm.mUserID = userId;
                            friendList.add(fm);
                            fm = null;
                        }
                    }
                    boolean isSuccess = mSetFriendsAPI.setFriendList(friendList);
                    if (isSuccess) {
                        success = syncFriendList();
                    }
                }
            }
        }

        return success;
    }

    /**
     * Fetches the full server list, then, inside one database transaction, runs delAll for the
     * last-login user and inserts each fetched friend. A failure in delAll or in any addFriend
     * ends the transaction without marking it successful and returns false. Unlike setFriendList,
     * this method does not check network access itself.
     */
    public boolean syncFriendList() {
        boolean success = false;

        if ((mGetFriendsAPI != null) && (mDbManager != null) && mUserPreferences != null) {
            List<FriendModel> friendList = new ArrayList<FriendModel>();
            if (friendList != null) {
                boolean isSuccess = mGetFriendsAPI.getFriendList(friendList);
                if (isSuccess) {
                    mDbManager.beginTransaction();
                    int userId = mUserPreferences.GetLastLoginRealUserId();
                    if (mDbManager.delAll(userId)) {
                        for (FriendModel fm : friendList) {
                            if (!mDbManager.addFriend(fm)) {
                                mDbManager.endTransaction();
                                return success;
                            }
                        }
                        mDbManager.setTransactionSuccessful();
                        mDbManager.endTransaction();
                        success = true;
                    } else {
                        mDbManager.endTransaction();
                    }

                    return success;
                }
            }
        }

        return success;
    }
}
