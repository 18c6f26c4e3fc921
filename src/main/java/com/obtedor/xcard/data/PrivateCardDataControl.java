/*
 * Mirrors the own-card flow for private cards: create, update and delete calls go to the server,
 * and each success triggers syncPrivateCard, which pulls changes using the timestamp stored under
 * "private_card". getInstance keeps the caller's context as given and builds nothing when that
 * context is null, so the constructor never runs with a null context. The sync timestamp is read
 * from the GetPrivateCardAPI instance after geCards returns rather than from its result, so the
 * two calls must stay in that order. Reads such as getPrivateCards and getPrivateContactCardCount
 * go to the local database only.
 */
package com.obtedor.xcard.data;

import android.content.Context;

import com.obtedor.xcard.database.manager.PrivateCardDBManager;
import com.obtedor.xcard.database.manager.TimeStampDBManager;
import com.obtedor.xcard.database.model.PrivateCardModel;
import com.obtedor.xcard.http.api.card.CreatePrivateCardAPI;
import com.obtedor.xcard.http.api.card.DeletePrivateCardAPI;
import com.obtedor.xcard.http.api.card.GetPrivateCardAPI;
import com.obtedor.xcard.http.api.card.UpdatePrivateCardAPI;
import com.obtedor.xcard.util.UserPreferences;

import java.util.List;

public class PrivateCardDataControl {
    private static PrivateCardDataControl mInstance = null;

    private UserPreferences mUserPreferences = null;
    private PrivateCardDBManager mPrivateCardDBManager = null;
    private TimeStampDBManager mTimeStampDBManager = null;
    private CreatePrivateCardAPI mCreatePrivateCardAPI = null;
    private UpdatePrivateCardAPI mUpdatePrivateCardAPI = null;
    private DeletePrivateCardAPI mDeletePrivateCardAPI = null;
    private GetPrivateCardAPI mGetPrivateCardAPI = null;

    private PrivateCardDataControl(Context context) {
        mUserPreferences = UserPreferences.getInstance(context);
        mPrivateCardDBManager = PrivateCardDBManager.getPrivateInstance(context);
        mTimeStampDBManager = TimeStampDBManager.getInstance(context);
        mCreatePrivateCardAPI = CreatePrivateCardAPI.getInstance(context);
        mUpdatePrivateCardAPI = UpdatePrivateCardAPI.getInstance(context);
        mDeletePrivateCardAPI = DeletePrivateCardAPI.getInstance(context);
        mGetPrivateCardAPI = GetPrivateCardAPI.getInstance(context);
    }

    public static PrivateCardDataControl getInstance(Context context) {
        if (mInstance == null && context != null) {
            mInstance = new PrivateCardDataControl(context);
        }

        return mInstance;
    }

    /**
     * Any created id other than -1 counts as success and starts a resync. The result is the result
     * of that sync.
     */
    public boolean addPrivateCard(PrivateCardModel privateCardModel) {
        boolean success = false;

        if (privateCardModel != null && mCreatePrivateCardAPI != null && mUserPreferences != null
                && mPrivateCardDBManager != null) {
            int nCardID = mCreatePrivateCardAPI.createCard(privateCardModel);
            if (-1 != nCardID) {
                success = syncPrivateCard();
            }
        }

        return success;
    }

    /**
     * Only -1 is rejected as an id; any other value, 0 included, is sent to the server.
     */
    public boolean deletePrivateCard(int cardID) {
        boolean success = false;

        if (-1 != cardID && mDeletePrivateCardAPI != null && mPrivateCardDBManager != null) {
            boolean bRet = mDeletePrivateCardAPI.deleteCard(cardID);

            if (bRet) {
                success = syncPrivateCard();
            }
        }

        return success;
    }

    public List<PrivateCardModel> getPrivateCards() {
        return (mPrivateCardDBManager == null) ? null : mPrivateCardDBManager.getCards();
    }

    /**
     * Only the model is checked for null before the server call; a successful update is followed
     * by a resync.
     */
    public boolean updatePrivateCard(PrivateCardModel privateCardModel) {
        boolean success = false;

        if (privateCardModel != null) {
            boolean bRet = mUpdatePrivateCardAPI.updateCard(privateCardModel);
            if (bRet) {
                success = syncPrivateCard();
            }
        }

        return success;
    }

    /**
     * Uses the same commit rule as the own-card sync: if the timestamp update or syncCards fails,
     * the transaction ends without being marked successful and false is returned. An empty card
     * list still commits the new timestamp.
     */
    public boolean syncPrivateCard() {
        boolean success = false;

        if (mGetPrivateCardAPI != null && mPrivateCardDBManager != null && mTimeStampDBManager != null) {
            String lastUpdateTimeStamp = mTimeStampDBManager.getTimeStamps("private_card");
            List<PrivateCardModel> result = mGetPrivateCardAPI.geCards(lastUpdateTimeStamp);

            if (result != null) {
                mTimeStampDBManager.beginTransaction();

                // The timestamp comes from state held by the API object after the fetch. A null or
                // empty value keeps the stored timestamp, so the next sync sends the same value
                // again.
                if (mGetPrivateCardAPI.getSyncTimeStamp() != null && mGetPrivateCardAPI.getSyncTimeStamp().length() > 0) {
                    if (!mTimeStampDBManager.updateTimeStamp("private_card", mGetPrivateCardAPI.getSyncTimeStamp())) {
                        mTimeStampDBManager.endTransaction();
                        return success;
                    }
                }

                if (result != null && result.size() > 0) {
                    if (!mPrivateCardDBManager.syncCards(result)) {
                        mTimeStampDBManager.endTransaction();
                        return success;
                    }
                }

                mTimeStampDBManager.setTransactionSuccessful();
                mTimeStampDBManager.endTransaction();
                success = true;
            } else {
                // No result from the server counts as success
                success = true;
            }
        }

        return success;
    }

    /**
     * Returns 0 when there is no database manager.
     */
    public int getPrivateContactCardCount() {
        return (mPrivateCardDBManager == null) ? 0 : mPrivateCardDBManager.getPrivateContactCardCount();
    }
}
