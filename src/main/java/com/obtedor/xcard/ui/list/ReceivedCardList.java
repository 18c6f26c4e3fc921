/*
 * Builds the received-card list on a MyListView instead of a plain ListView and keeps the adapter
 * it creates in mAdapter. Because the instance is shared, updateCardList always feeds the adapter
 * from the latest create() call, whatever ListView is passed in.
 */
package com.obtedor.xcard.ui.list;

import android.content.Context;
import android.widget.ListView;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.MyListView;
import com.obtedor.xcard.ui.callback.CardListCallback;
import com.obtedor.xcard.ui.list.adapter.BaseCardListAdapter;
import com.obtedor.xcard.ui.list.adapter.ReceivedCardListAdapter;

import java.util.List;

public class ReceivedCardList extends BaseCardList {

    private static ReceivedCardList mInstance = null;

    /**
     * Replaced on each create() call, and null until create() has run with a non-null context.
     */
    private BaseCardListAdapter mAdapter = null;

    public static ReceivedCardList getInstance() {
        if (mInstance == null) {
            mInstance = new ReceivedCardList();
        }
        return mInstance;
    }

    protected ReceivedCardList() {

    }

    @Override
    protected BaseCardListAdapter<?> createAdapter(Context context, List<CardModel> cardList,
            CardListCallback listener) {
        return new ReceivedCardListAdapter(context, cardList, listener);
    }

    @Override
    public ListView create(Context context, List<CardModel> cardList, CardListCallback listener) {
        // Same steps as the base create(), except for the view type and that the adapter is kept
        // for later updates.
        ListView listView = null;
        if (context == null) {
            return listView;
        }
        listView = new MyListView(context);
        if (listView == null) {
            return listView;
        }

        mAdapter = createAdapter(context, cardList, listener);
        if (mAdapter != null) {
            listView.setAdapter(mAdapter);
            listView.setFastScrollEnabled(true);
            listView.setCacheColorHint(0);
        }
        return listView;
    }

    @Override
    public void updateCardList(ListView listView, List<CardModel> cardList) {
        // The listView argument is only checked for null; the data goes to mAdapter. Unlike the
        // base class, the adapter is not attached to the list again.
        if (listView == null) {
            return;
        }
        if (mAdapter == null) {
            return;
        }
        mAdapter.updateCardList(cardList);
    }

}
