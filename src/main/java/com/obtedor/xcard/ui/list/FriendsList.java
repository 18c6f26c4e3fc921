/*
 * Supplies one shared card-list builder whose rows come from FriendsListAdapter. Creating and
 * updating the ListView is inherited unchanged.
 */
package com.obtedor.xcard.ui.list;

import android.content.Context;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.callback.CardListCallback;
import com.obtedor.xcard.ui.list.adapter.BaseCardListAdapter;
import com.obtedor.xcard.ui.list.adapter.FriendsListAdapter;

import java.util.List;

public class FriendsList extends BaseCardList {

    private static FriendsList mInstance = null;

    /**
     * Creates the instance lazily on the first call, then always returns it. The protected
     * constructor still allows subclasses.
     */
    public static FriendsList getInstance() {
        if (mInstance == null) {
            mInstance = new FriendsList();
        }
        return mInstance;
    }

    protected FriendsList() {

    }

    @Override
    protected BaseCardListAdapter createAdapter(Context context, List<CardModel> cardList,
            CardListCallback listener) {
        return new FriendsListAdapter(context, cardList, listener);
    }

}
