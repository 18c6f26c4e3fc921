/*
 * Declares the handling of incoming cards: looking up the default reply card by id, showing a save
 * dialog for one card or a list, and sending a reply card back for a received one.
 */
package com.obtedor.xcard.activity.interfaces;

import android.content.Context;

import com.obtedor.xcard.database.model.CardModel;

import java.util.List;

public interface ReceiveIncomingCardInterface {

	public CardModel getDefaultReplyCardModel(Context context,int cardId);
	
	public void alertSaveCardDialog(Context context,CardModel cardModel);

	public void alertSaveCardDialog(Context context,List<CardModel> cardModelList);

	public boolean sendBackCard(Context context,CardModel receivedCardModel,CardModel replyCardModel);
}
