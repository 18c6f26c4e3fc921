/*
 * Reads and replaces the stored friend list by delegating to FriendDataControl, which is looked up
 * with the caller's Context on every call. The single shared instance keeps no fields, so results
 * depend only on that data control.
 */
package com.obtedor.xcard.activity.implement;

import android.content.Context;

import com.obtedor.xcard.activity.interfaces.FriendsListActivityInterface;
import com.obtedor.xcard.data.FriendDataControl;
import com.obtedor.xcard.database.model.CardModel;

import java.util.List;

public class FriendsListActivityImpl implements FriendsListActivityInterface {
	private static FriendsListActivityImpl mInstance = null;
	
	private FriendsListActivityImpl() {
		
	}
	
	public static FriendsListActivityImpl getInstance() {
		if (mInstance == null) {
			mInstance = new FriendsListActivityImpl();
		}
		
		return mInstance;
	}
	
	@Override
	public List<CardModel> getFriendsList(Context context) {
		FriendDataControl friendDataControl = FriendDataControl.getInstance(context);
		// A missing control yields null rather than an empty list.
		if (friendDataControl == null) {
			return null;
		}
		
		return friendDataControl.getFriendList();
	}

	@Override
	public boolean setFriendsList(Context context, List<CardModel> list) {
		FriendDataControl friendDataControl = FriendDataControl.getInstance(context);
		if (friendDataControl == null) {
			return false;
		}
		
		// The boolean comes straight from setFriendList; false is also returned when no control is
		// available.
		return friendDataControl.setFriendList(list);
	}

}
