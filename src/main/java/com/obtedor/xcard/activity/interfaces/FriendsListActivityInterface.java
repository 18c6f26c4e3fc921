/*
 * Declares reading a friends list as CardModel objects and writing one back, with a boolean
 * result.
 */
package com.obtedor.xcard.activity.interfaces;

import android.content.Context;

import com.obtedor.xcard.database.model.CardModel;

import java.util.List;

public interface FriendsListActivityInterface {

	public List<CardModel> getFriendsList(Context context);

	public boolean setFriendsList(Context context,List<CardModel> cardModelList);



}
