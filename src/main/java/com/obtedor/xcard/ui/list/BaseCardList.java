/*
 * Builds a ListView of cards and later swaps in new card data. Subclasses choose only the row
 * adapter, through createAdapter, which create() calls once for each new ListView.
 */
package com.obtedor.xcard.ui.list;

import android.content.Context;
import android.widget.ListView;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.callback.CardListCallback;
import com.obtedor.xcard.ui.list.adapter.BaseCardListAdapter;

import java.util.List;

public abstract class BaseCardList {
    private static final int LISTVIEW_BG = 0xfffafafa;

    /**
     * Returns null when context is null. If createAdapter returns null, the ListView comes back
     * with no adapter and no fast scroll, and updateCardList then does nothing for it.
     */
    public ListView create(Context context, List<CardModel> cardList, CardListCallback listener) {
        ListView listView = null;
        if (context == null) {
            return listView;
        }
        listView = new ListView(context);
        if (listView == null) {
            return listView;
        }

        BaseCardListAdapter adapter = createAdapter(context, cardList, listener);
        if (adapter != null) {
            listView.setAdapter(adapter);
            listView.setFastScrollEnabled(true);
            // A cache color hint of 0 (transparent) stops the list drawing rows over a solid
            // cached color while scrolling.
            listView.setCacheColorHint(0);
        }
        return listView;
    }

    public void updateCardList(ListView listView, List<CardModel> cardList) {
        if (listView == null) {
            return;
        }
        // The cast assumes the adapter was set by create(); a ListView holding another adapter
        // type throws ClassCastException here.
        BaseCardListAdapter adapter = (BaseCardListAdapter) listView.getAdapter();
        if (adapter == null) {
            return;
        }
        adapter.updateCardList(cardList);
        // The data is updated first, then the same adapter is attached again, so the ListView
        // rebuilds its rows from the new list.
        listView.setAdapter(adapter);
    }

    protected abstract BaseCardListAdapter createAdapter(Context context,
            List<CardModel> cardList, CardListCallback listener);

}
