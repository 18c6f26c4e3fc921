/*
 * Declares fetching the user's own cards and looking up a TemplateModel by template id.
 */
package com.obtedor.xcard.activity.interfaces;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.TemplateModel;

import java.util.List;

public interface MyCardsActivityInterface {

	List<CardModel> getMyCards();

	TemplateModel getTemplateModel(int templateId);

}
