/*
 * Declares main-window queries for new message and contact-card counts, message sync, company name
 * and logo, and the default reply card.
 */
package com.obtedor.xcard.activity.interfaces;

import com.obtedor.xcard.database.model.CardModel;

public interface MainWindowActivityInterface {

	int getLocalNewMessageCount();

	int getLocalNewContactCardCount();

	boolean syncMessage();

	public String getCompanyName();
	
	public String getCompanyLogoByCompanyName(String companyName);

	public CardModel getDefaultReplyCard();
}
