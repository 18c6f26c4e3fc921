/*
 * Lets a card detail screen delete a card or check its company flag. Each request goes to one of
 * two data-control singletons, chosen by whether the card is private or received. A single shared
 * instance keeps the first non-null Context it is given. A missing Context or card, or an id that
 * is not positive, gives false.
 */
package com.obtedor.xcard.activity.implement;

import android.content.Context;

import com.obtedor.xcard.activity.interfaces.CardDetailActivityInterface;
import com.obtedor.xcard.data.PrivateCardDataControl;
import com.obtedor.xcard.data.ReceiveCardDataControl;
import com.obtedor.xcard.database.model.CardModel;

public class CardDetailActivityImpl implements CardDetailActivityInterface {
	/**
	 * Created lazily by getInstance and left null until a non-null Context arrives, so a caller
	 * passing null before that gets null back.
	 */
	private static CardDetailActivityImpl mInstance = null;
	private Context mContext = null;
	
	private CardDetailActivityImpl(Context context) {
		mContext = context;
	}

	public static CardDetailActivityImpl getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new CardDetailActivityImpl(context);
		}
		return mInstance;
	}
	
	@Override
	public boolean deleteCard(boolean isPrivate,CardModel cardModel) {
		if (mContext == null || cardModel == null) {
			return false;
		}
		
		// The flag picks the store: true deletes through PrivateCardDataControl, false through
		// ReceiveCardDataControl.
		if (isPrivate) {
			return deletePrivateCard(cardModel);
		} else {
			return deleteReceiveCard(cardModel);
		}
	}

	private boolean deletePrivateCard(CardModel cardModel) {
		boolean deleted = false;
		
		// Ids of zero or below give false without touching storage.
		if (mContext != null && cardModel != null && cardModel.mId > 0) {
			PrivateCardDataControl privateCardDataControl = PrivateCardDataControl.getInstance(mContext);
			if (privateCardDataControl != null) {
				deleted = privateCardDataControl.deletePrivateCard(cardModel.mId);
			}
		}
		
		return deleted;
	}

	private boolean deleteReceiveCard(CardModel cardModel) {
		boolean deleted = false;
		
		if (mContext != null && cardModel != null && cardModel.mId > 0) {
			ReceiveCardDataControl receiveCardDataControl = ReceiveCardDataControl.getInstance(mContext);
			deleted = receiveCardDataControl.deleteCard(cardModel.mId);
		}
		
		return deleted;
	}

	@Override
	public boolean isMyCompany(int cardId) {
		boolean isMyCompany = false;
		
		// Storage is only queried for positive ids; any other id reports false.
		if (mContext != null && cardId > 0) {
			ReceiveCardDataControl receiveCardDataControl = ReceiveCardDataControl.getInstance(mContext);
			isMyCompany = receiveCardDataControl.isMyCompany(cardId);
		}
		
		return isMyCompany;
	}

}
