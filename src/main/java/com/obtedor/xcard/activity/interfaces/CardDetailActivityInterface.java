/*
 * Declares deleting a card, with an isLocal flag, and checking a company id.
 */
package com.obtedor.xcard.activity.interfaces;

import com.obtedor.xcard.database.model.CardModel;

public interface CardDetailActivityInterface {
	
	boolean deleteCard(boolean isLocal,CardModel card);
	
	boolean isMyCompany(int companyId);

}
