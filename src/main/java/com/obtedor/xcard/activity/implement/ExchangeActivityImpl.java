/*
 * Groups the card-exchange actions: marking and checking the default reply card, handing a card to
 * the exchange manager for a receiver, sending a card to a mobile number and counting the user's
 * own cards. The shared instance holds no state. Each method takes a Context and looks up the
 * manager or data control it needs on every call.
 */
package com.obtedor.xcard.activity.implement;

import android.content.Context;

import com.obtedor.xcard.activity.interfaces.ExchangeActivityInterface;
import com.obtedor.xcard.data.MyCardDataControl;
import com.obtedor.xcard.database.manager.MyCardDBManager;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.manager.MyExchangeManager;

public class ExchangeActivityImpl implements ExchangeActivityInterface {
	private static ExchangeActivityImpl mInstance = null;
	
	private ExchangeActivityImpl() {
		
	}
	
	public static ExchangeActivityImpl getInstance() {
		if (mInstance == null) {
			mInstance = new ExchangeActivityImpl();
		}
		
		return mInstance;
	}

	@Override
	public boolean setAsDefaultReplyCard(Context context, int cardId) {
		boolean isSet = false;
		
		if (context != null) {
			MyCardDBManager myCardDBManager = MyCardDBManager.getMyCardInstance(context);
			if (myCardDBManager != null) {
				myCardDBManager.setDefaultCard(cardId);
				isSet = true;
			}
		}
		
		return isSet;
	}

	@Override
	public boolean isDefaultReplyCard(Context context, int cardId) {
		boolean isDefaultReplyCard = false;
		
		if (context != null) {
			MyCardDBManager myCardDBManager = MyCardDBManager.getMyCardInstance(context);
			if (myCardDBManager != null) {
				isDefaultReplyCard = myCardDBManager.isDefaultCard(cardId);
			}
		}
		
		return isDefaultReplyCard;
	}

	/**
	 * Nothing is returned, so the caller learns no outcome of the exchange from this method.
	 */
	@Override
	public void exchangeCard(Context context, CardModel cardModel,
			int receiverID) {
		if (context != null) {
			MyExchangeManager mExchangeManager = MyExchangeManager.getInstance(context);
			if (mExchangeManager != null) {
				mExchangeManager.startExchangeCardRunnable(cardModel, receiverID);
			}
		}
	}

	@Override
	public boolean sendCardByMobile(Context context, String mobile,
			CardModel cardModel) {
		boolean isSent = false;
		
		MyExchangeManager mExchangeManager = MyExchangeManager.getInstance(context);
		if (mExchangeManager != null && mobile != null && cardModel != null) {
			// Only the card's id and version are handed to the manager, not the whole model.
			isSent = mExchangeManager.sendCardByMobile(mobile, cardModel.mId, cardModel.mVersion);
		}
		
		return isSent;
	}

	@Override
	public int getMyCardCount(Context context) {
		int count = 0;
		
		if (context != null) {
			MyCardDataControl myCardDataControl = MyCardDataControl.getInstance(context);
			if (myCardDataControl != null) {
				count = myCardDataControl.getMyCardCount();
			}
		}
		
		return count;
	}

}
