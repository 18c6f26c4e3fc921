/*
 * Supplies one shared card-list builder whose rows come from LocalContactsListAdapter. Creating
 * and updating the ListView is inherited.
 */
package com.obtedor.xcard.ui.list;

import android.content.Context;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.callback.CardListCallback;
import com.obtedor.xcard.ui.list.adapter.BaseCardListAdapter;
import com.obtedor.xcard.ui.list.adapter.LocalContactsListAdapter;

import java.util.List;

public class LocalContactsList extends BaseCardList {

    private static LocalContactsList mInstance = null;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     * The constructor is protected rather than private.
     */
    public static LocalContactsList getInstance() {
        if (mInstance == null) {
            mInstance = new LocalContactsList();
        }
        return mInstance;
    }

    protected LocalContactsList() {

    }

    @Override
    protected BaseCardListAdapter createAdapter(Context context, List<CardModel> cardList,
            CardListCallback listener) {
        return new LocalContactsListAdapter(context, cardList, listener);
    }

}
