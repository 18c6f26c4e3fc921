/*
 * Declares Context-taking operations to count own cards, exchange a card, read or set the default
 * reply card by id, and send a card to a phone number.
 */
package com.obtedor.xcard.activity.interfaces;

import android.content.Context;

import com.obtedor.xcard.database.model.CardModel;

public interface ExchangeActivityInterface {

	public int getMyCardCount(Context context);

	public void exchangeCard(Context context,CardModel cardModel,int cardId);

	public boolean isDefaultReplyCard(Context context,int cardId);

	public boolean setAsDefaultReplyCard(Context context,int cardId);
	
	public boolean sendCardByMobile(Context context,String phoneNumber,CardModel cardModel);

}
