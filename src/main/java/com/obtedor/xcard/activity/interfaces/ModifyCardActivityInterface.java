/*
 * Declares card-editing operations: the default template, a URI looked up by slide index, and
 * adding, saving or deleting a card, each with an isUpload flag.
 */
package com.obtedor.xcard.activity.interfaces;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.TemplateModel;

public interface ModifyCardActivityInterface {

	TemplateModel getDefaultTemplateModel();

	
	String getUribySlideIndex(int index);
	
	boolean addCard(boolean isUpload,CardModel cardModel);

	boolean saveCard(boolean isUpload,CardModel cardModel);

	boolean deleteCard(boolean isUpload,CardModel cardModel);

}
