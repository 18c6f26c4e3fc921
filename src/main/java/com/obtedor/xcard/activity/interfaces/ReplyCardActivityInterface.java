/*
 * Declares counting own cards, fetching the default reply card and updating a card's reply flag.
 */
package com.obtedor.xcard.activity.interfaces;

import com.obtedor.xcard.database.model.CardModel;

public interface ReplyCardActivityInterface {

	public int getMyCardCount();

	public CardModel getDefaultReplyCardModel();

	public void updateReplyFlag(CardModel cardModel);
}
