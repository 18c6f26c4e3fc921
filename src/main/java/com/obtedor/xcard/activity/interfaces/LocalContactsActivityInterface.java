/*
 * Declares loading local contacts as CardModel objects and sending a card to a phone number, with
 * a boolean result.
 */
package com.obtedor.xcard.activity.interfaces;

import android.content.Context;

import com.obtedor.xcard.database.model.CardModel;

import java.util.List;

public interface LocalContactsActivityInterface {

	public List<CardModel> getLocalContacts(Context context);

	public boolean sendCard(Context context,CardModel cardModel,String phoneNumber);

}
