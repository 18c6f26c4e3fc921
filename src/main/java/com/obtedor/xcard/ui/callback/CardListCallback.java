/*
 * Callback pair reporting a click on a card item or its button.
 */
package com.obtedor.xcard.ui.callback;

import com.obtedor.xcard.database.model.CardModel;

public interface CardListCallback {

	public void onItemClick(CardModel item);

	public void onButtonClick(CardModel item);

}
