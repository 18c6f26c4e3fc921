/*
 * Keeps the local copy of received contact cards in step with the server and serves local reads of
 * it. syncContactCard reads the last "contact_card" time stamp and card book ID from
 * TimeStampDBManager, and fetches the cards that follow them. It writes those cards through
 * ContactCardDBManager, then stores the new ID and time stamp inside a TimeStampDBManager
 * transaction and tells the main window by broadcast. deleteCard removes a card on the server
 * first, and locally only after the server succeeds. The other methods read or update local rows
 * and return null, 0 or false when the database manager is missing.
 */
package com.obtedor.xcard.data;

import android.content.Context;

import com.obtedor.xcard.database.manager.ContactCardDBManager;
import com.obtedor.xcard.database.manager.TimeStampDBManager;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.http.api.card.DeleteContactCardApi;
import com.obtedor.xcard.http.api.card.GetContactCardAPI;
import com.obtedor.xcard.ui.broadcast.MainWindowBroadCastReceiver;

import java.util.List;

public class ReceiveCardDataControl {
	private static ReceiveCardDataControl mInstance = null;

	private Context 				mContext = null;
	private TimeStampDBManager 		mTimeStampDBManager = null;
	private ContactCardDBManager 	mContactCardDBManager = null;

	private GetContactCardAPI 		mGetContactCardAPI = null;
	private DeleteContactCardApi 	mDeleteContactCardApi = null;

	/**
	 * Public and mutable, it is passed unchanged as the third argument of
	 * GetContactCardAPI.getCards; SyncDataControl reads it when it starts a first received-card
	 * sync.
	 */
	public static String	updateNumber = "50";
	private ReceiveCardDataControl(Context context) {
		mContext = context;
		mContactCardDBManager = ContactCardDBManager.getContactCardInstance(context);
		mGetContactCardAPI = GetContactCardAPI.getInstance(context);
		mDeleteContactCardApi = DeleteContactCardApi.getInstance(context);
		mTimeStampDBManager = TimeStampDBManager.getInstance(context);
	}

	/**
	 * The first call with a non-null context creates the shared instance and keeps that context,
	 * and later contexts are ignored; a null context before any instance exists returns null.
	 */
	public static ReceiveCardDataControl getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new ReceiveCardDataControl(context);
		}

		return mInstance;
	}

	public List<CardModel> getContactCards() {
		return (	mContactCardDBManager == null 
				? null
				: mContactCardDBManager.getAllCards());
	}

	/**
	 * Returns the count reported by syncCards, or 0 when either collaborator is missing, the
	 * server sends nothing, or the ID update fails.
	 */
	public int syncContactCard(boolean isSendBroadCast, boolean isNeedRequest, String updateNumber) {
		int nSyncedCounts = 0;

		if (mGetContactCardAPI == null || mContactCardDBManager == null)
		{
			return nSyncedCounts;
		}

		String lastUpdateTimeStamp 	= mTimeStampDBManager.getTimeStamps("contact_card");
		String lastUpdateID			= mTimeStampDBManager.getCardBookID("contact_card");

		List<CardModel> cardList = mGetContactCardAPI.getCards(lastUpdateTimeStamp, lastUpdateID, updateNumber);
		if (cardList == null || cardList.size() <= 0) {
			// 未从服务器收到数据
			if (isSendBroadCast) {
				// This overload carries isNeedRequest with a count of 0, while the success
				// broadcast below leaves it out.
				MainWindowBroadCastReceiver.sendBroadcast(mContext, MainWindowBroadCastReceiver.MAINWINDOW_MESSAGE_TYPE_NEW_RECEIVECARD_SYNC, 0, isNeedRequest);
			}
			return 0;
		}

		mTimeStampDBManager.beginTransaction();

		// 在更新之前，先保留服务器返回的时间戳
		// 更新完名片之后,在更新到时间戳表中
		String backTimeStamp = mGetContactCardAPI.getSyncTimeStamp();
		nSyncedCounts = mContactCardDBManager.syncCards(cardList);

		// 在同步完名片后，保存更新后的cardBookID,
		String cardBookID = mGetContactCardAPI.getSyncCardBookID();
		// If either value is empty, no stamp is written, yet the transaction is still marked
		// successful and the count is returned, so the next sync starts from the old stamp.
		if (cardBookID != null && cardBookID.length() > 0 && backTimeStamp != null && backTimeStamp.length() > 0) {
			boolean isUpdate = mTimeStampDBManager.updateCardBookID("contact_card", cardBookID, backTimeStamp);
			if (!isUpdate) {
				// Ends without setTransactionSuccessful and returns 0, even though syncCards has
				// already run by this point.
				mTimeStampDBManager.endTransaction();
				return 0;	
			}
		}
		mTimeStampDBManager.setTransactionSuccessful();
		mTimeStampDBManager.endTransaction();

		if (isSendBroadCast && mContext != null) {
			MainWindowBroadCastReceiver.sendBroadcast(mContext, MainWindowBroadCastReceiver.MAINWINDOW_MESSAGE_TYPE_NEW_RECEIVECARD_SYNC, nSyncedCounts);
		}

		return nSyncedCounts;
	}

	public boolean deleteCard(int cardId) {
		boolean isSucess = false;
		if (cardId <= 0 || mDeleteContactCardApi == null)
		{
			return isSucess;
		}

		// 在服务器删
		isSucess = mDeleteContactCardApi.deleteContactCard(cardId);
		// The local row is removed only after the server confirms; a server failure leaves both
		// copies in place and returns false.
		if (isSucess) {
			// 在本地删
			if (mContactCardDBManager != null) {
				mContactCardDBManager.deleteCard(cardId);
			}
		}
		return isSucess;
	}

	// 用于更新card是新card 状态
	public boolean setNewCardState(CardModel cardModel, boolean isNew) {
		if (cardModel == null) {
			return false;
		}

		boolean isSucess = false;
		// The flag is set on the caller's object before the update, so it stays changed even when
		// updateCard reports no rows and false is returned.
		cardModel.mIsNewCard = isNew;
		int nRet = mContactCardDBManager.updateCard(cardModel);
		if (nRet > 0) {
			isSucess = true;
		}
		return isSucess;
	}

	public int getLocalNewContactCardCount() {
		return (	mContactCardDBManager == null
				? 0
				: mContactCardDBManager.getLocalNewContactCount());
	}

	public boolean isMyCompany(int cardId) {
		return (	mContactCardDBManager == null ? 
				false : 
				mContactCardDBManager.isMyCompany(cardId));
	}

	public int getReceivedContactCardCount() {
		return (	mContactCardDBManager == null ? 
				0 : 
				mContactCardDBManager.getReceivedContactCardCount());
	}
}
