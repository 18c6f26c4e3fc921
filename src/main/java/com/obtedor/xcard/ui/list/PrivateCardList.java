/*
 * Supplies one shared card-list builder whose rows come from PrivateCardListAdapter. Creating and
 * updating the ListView is inherited unchanged.
 */
package com.obtedor.xcard.ui.list;

import android.content.Context;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.callback.CardListCallback;
import com.obtedor.xcard.ui.list.adapter.BaseCardListAdapter;
import com.obtedor.xcard.ui.list.adapter.PrivateCardListAdapter;

import java.util.List;

public class PrivateCardList extends BaseCardList {

    private static PrivateCardList mInstance = null;

    /**
     * Creates the instance lazily on the first call, then returns the same one. The protected
     * constructor still lets subclasses create their own.
     */
    public static PrivateCardList getInstance() {
        if (mInstance == null) {
            mInstance = new PrivateCardList();
        }
        return mInstance;
    }

    protected PrivateCardList() {

    }

    @Override
    protected BaseCardListAdapter createAdapter(Context context, List<CardModel> cardList,
            CardListCallback listener) {
        return new PrivateCardListAdapter(context, cardList, listener);
    }

}
