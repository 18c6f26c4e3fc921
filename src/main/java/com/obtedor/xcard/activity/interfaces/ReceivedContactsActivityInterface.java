/*
 * Declares operations on received contact cards, each given a Context: listing them, refreshing,
 * replying to one card and setting a card's state.
 */
package com.obtedor.xcard.activity.interfaces;

import android.content.Context;

import com.obtedor.xcard.database.model.CardModel;

import java.util.List;

public interface ReceivedContactsActivityInterface {

	public List<CardModel> getReceivedContactCards(Context context);
	
	public boolean refresh(Context context);
	
	public void reply(Context context,CardModel cardModel);

	public boolean setCardState(Context context,CardModel cardModel);
}
