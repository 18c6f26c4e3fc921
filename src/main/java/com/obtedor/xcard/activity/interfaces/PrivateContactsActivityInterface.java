/*
 * Declares one Context-taking query that returns the private contact cards as CardModel objects.
 */
package com.obtedor.xcard.activity.interfaces;

import android.content.Context;

import com.obtedor.xcard.database.model.CardModel;

import java.util.List;

public interface PrivateContactsActivityInterface {

	public List<CardModel> getCards(Context context);

}
