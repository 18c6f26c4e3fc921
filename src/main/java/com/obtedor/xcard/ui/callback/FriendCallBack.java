/*
 * Extends the card-list callbacks with a checkbox toggle carrying card and flag.
 */
package com.obtedor.xcard.ui.callback;

import com.obtedor.xcard.database.model.CardModel;

public interface FriendCallBack extends CardListCallback {

	public void onCheckBoxClick(CardModel mCardModel, boolean flag);

}
