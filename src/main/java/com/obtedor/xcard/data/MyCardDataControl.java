/*
 * Manages the user's own cards. Each change (create, update, delete, slide upload, visibility) is
 * sent to the server first, and the local store changes only through syncCard or, for visibility,
 * after the server accepts the change. syncCard asks the server for cards using the last timestamp
 * stored under "mycard", then writes the new timestamp and the returned cards inside one
 * transaction. One instance, built from the application context on the first non-null call, is
 * shared by all callers.
 */
package com.obtedor.xcard.data;

import android.content.Context;
import android.util.Log;

import com.obtedor.xcard.database.manager.MyCardDBManager;
import com.obtedor.xcard.database.manager.TimeStampDBManager;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.http.api.card.CreateCardNewAPI;
import com.obtedor.xcard.http.api.card.DeleteCardAPI;
import com.obtedor.xcard.http.api.card.GetCardAPI;
import com.obtedor.xcard.http.api.card.SendCardByMobileAPI;
import com.obtedor.xcard.http.api.card.UpdateCardNewAPI;
import com.obtedor.xcard.http.api.card.UpdateCardSlideAPI;
import com.obtedor.xcard.http.group.CancelVisibleGroupAPI;
import com.obtedor.xcard.http.group.SetVisibleGroupAPI;

import java.util.List;

public class MyCardDataControl {
    private static MyCardDataControl mInstance = null;

    private Context mContext = null;
    private MyCardDBManager mMyCardDbManager = null;
    private TimeStampDBManager mTimeStampDBManager = null;

    private SendCardByMobileAPI mSendCardByMobileAPI = null;
    private CreateCardNewAPI mCreateCardAPI = null;
    private UpdateCardNewAPI mUpdateCardAPI = null;
    private GetCardAPI mGetCardAPI = null;
    private DeleteCardAPI mDeleteCardAPI = null;
    private UpdateCardSlideAPI mUpdateCardSlideAPI = null;
    private SetVisibleGroupAPI mSetVisibleGroupAPI = null;
    private CancelVisibleGroupAPI mCancelVisibleGroupAPI = null;

    protected MyCardDataControl(Context context) {
        if (context != null) {
            mContext = context;
            mMyCardDbManager = MyCardDBManager.getMyCardInstance(mContext);
            mTimeStampDBManager = TimeStampDBManager.getInstance(mContext);
            mSendCardByMobileAPI = SendCardByMobileAPI.getInstance(context);
            mCreateCardAPI = CreateCardNewAPI.getInstance(mContext);
            mUpdateCardAPI = UpdateCardNewAPI.getInstance(mContext);
            mGetCardAPI = GetCardAPI.getInstance(mContext);
            mDeleteCardAPI = DeleteCardAPI.getInstance(mContext);
            mUpdateCardSlideAPI = UpdateCardSlideAPI.getInstance(mContext);
            mSetVisibleGroupAPI = SetVisibleGroupAPI.getInstance(mContext);
            mCancelVisibleGroupAPI = CancelVisibleGroupAPI.getInstance(mContext);
        }
    }

    public static MyCardDataControl getInstance(Context context) {
        if ((mInstance == null) && (context != null)) {
            mInstance = new MyCardDataControl(context.getApplicationContext());
        }

        return mInstance;
    }

    public List<CardModel> getMyCardList() {
        return mMyCardDbManager == null ? null : mMyCardDbManager.getAllCards();
    }

    public CardModel getDefaultReplyCard() {
        return mMyCardDbManager == null ? null : mMyCardDbManager.getDefaultCard();
    }

    /**
     * Returns true for any positive id once setDefaultCard has been called; it does not check that
     * a stored card has that id.
     */
    public boolean setDefaultReplyCard(int cardId) {
        boolean success = false;

        if ((mMyCardDbManager != null) && (cardId > 0)) {
            mMyCardDbManager.setDefaultCard(cardId);
            success = true;
        }

        return success;
    }

    /**
     * A created id of 0 or less counts as failure. The same card object is then used to upload the
     * slides. If the slide upload fails, the failure is logged and false is returned with no sync,
     * even though the create call already succeeded.
     */
    public boolean addCard(CardModel card) {
        boolean success = false;

        if ((mUpdateCardAPI != null && mCreateCardAPI != null) && card != null && mUpdateCardSlideAPI != null) {
            int tempId = mCreateCardAPI.create(card);
            if (tempId > 0) {
                boolean isSuccess = mUpdateCardSlideAPI.update(card);
                if (!isSuccess) {
                    Log.e("XCard Project", "update slide fail");
                }
                else {
                    success = syncCard();
                }
            }
        }

        return success;
    }

    /**
     * Returns false only when a helper is missing or a write inside the transaction fails. When
     * either the timestamp update or syncCards fails, the transaction is ended without being
     * marked successful. An empty card list skips syncCards but still commits the new timestamp.
     */
    public boolean syncCard() {
        boolean success = false;

        if (mGetCardAPI != null && mMyCardDbManager != null && mTimeStampDBManager != null) {
            String lastUpdateTimeStamp = mTimeStampDBManager.getTimeStamps("mycard");
            GetCardAPI.Result result = mGetCardAPI.getCards(lastUpdateTimeStamp);

            if (result != null) {
                mTimeStampDBManager.beginTransaction();

                // A null or empty server timestamp keeps the stored one, so the next request sends
                // the same value again.
                if (result.mSyncTimeStamp != null && result.mSyncTimeStamp.length() > 0) {
                    if (!mTimeStampDBManager.updateTimeStamp("mycard", result.mSyncTimeStamp)) {
                        mTimeStampDBManager.endTransaction();
                        return success;
                    }
                }

                if (result.mCardList != null && result.mCardList.size() > 0) {
                    if (!mMyCardDbManager.syncCards(result.mCardList)) {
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
     * The local copy changes only through the resync that follows a successful server delete.
     */
    public boolean delCard(int cardId) {
        boolean success = false;

        if (mDeleteCardAPI != null && cardId > 0) {
            boolean isSuccess = mDeleteCardAPI.deleteCard(cardId);
            if (isSuccess) {
                success = syncCard();
            }
        }

        return success;
    }

    /**
     * Needs an existing card id (> 0). Card fields are sent first and slides second. A slide
     * failure is only logged and returns false without syncing.
     */
    public boolean updateCard(CardModel card) {
        boolean success = false;

        if ((mUpdateCardAPI != null) && card != null && card.mId > 0) {
            boolean isSuccess = mUpdateCardAPI.update(card);

            if (isSuccess) {
                boolean isUpdateSlideSuccess = mUpdateCardSlideAPI.update(card);
                if (!isUpdateSlideSuccess) {
                    Log.e("XCard Project", "update slide fail");
                }
                else {
                    success = syncCard();
                }
            }
        }

        return success;
    }

    /**
     * success starts as true and becomes false on a failed precondition or a rejected server call.
     * cardId 0 is accepted here, unlike in the other card methods. Only the set path sends the
     * version, as a decimal string (3 becomes "3"). The local flag is written only after the
     * server accepts the change.
     */
    public boolean setIsOnlyFriendVisible(boolean isOnly, int cardId, int cardVersion) {
        boolean success = true;

        if ((mCancelVisibleGroupAPI != null && mSetVisibleGroupAPI != null) && cardId >= 0 && mMyCardDbManager != null) {
            if (isOnly) {
                if (mSetVisibleGroupAPI.setOnlyFriendVisible(cardId, Integer.toString(cardVersion))) {
                    mMyCardDbManager.setIsOnlyFriendVisible(isOnly, cardId);
                }
                else {
                    success = false;
                }
            }
            else {
                if (mCancelVisibleGroupAPI.cancelOnlyFriendVisible(cardId)) {
                    mMyCardDbManager.setIsOnlyFriendVisible(isOnly, cardId);
                }
                else {
                    success = false;
                }
            }
        }
        else {
            success = false;
        }

        return success;
    }

    /**
     * Returns false when there is no database manager or when cardId is negative.
     */
    public boolean getIsOnlyFriendVisible(int cardId) {
        return ((mMyCardDbManager != null) && (cardId >= 0))? mMyCardDbManager.getIsOnlyFriendVisible(cardId) : false;
    }

    /**
     * Passes straight through to the API; no argument or null checks are made here.
     */
    public boolean sendCardByMobile(String mobile, int cardID,
                                    int version){
        boolean bRet = mSendCardByMobileAPI.sendCard(mobile,
                cardID,
                version);
        return bRet;
    }

    public int getMyCardCount() {
        return mMyCardDbManager == null ? 0 : mMyCardDbManager.getMyCardCount();
    }

    /**
     * Returns the first company card from the database, or null when there is none.
     */
    public CardModel getCompanyCardModel() {
        CardModel model = null;

        if (mMyCardDbManager != null) {
            List<CardModel> companyList = mMyCardDbManager.getCompanyCard();

            if (companyList != null && companyList.size() > 0) {
                model = companyList.get(0);
            }
        }

        return model;
    }

    /**
     * Joins the positive company ids with commas, so ids 12, 0 and 30 give "12,30"; duplicates are
     * kept. Returns null when there are no company cards, and an empty string when every id is 0
     * or less.
     */
    public String getCompanyIds() {
        String result = null;

        if (mMyCardDbManager != null) {
            List<CardModel> companyList = mMyCardDbManager.getCompanyCard();

            if (companyList != null && companyList.size() > 0) {
                StringBuilder builder = new StringBuilder();

                if (builder != null) {
                    for (CardModel cardModel : companyList) {
                        if (cardModel != null && cardModel.mCompanyId > 0) {
                            builder.append(cardModel.mCompanyId);
                            builder.append(",");
                        }
                    }

                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                    }

                    result = builder.toString();
                }
            }
        }

        return result;
    }
}
