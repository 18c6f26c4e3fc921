/*
 * Builds and refreshes a ListView of messages, with rows from MessageListAdapter and 1-pixel
 * dividers in mLine_color. One instance is created lazily and shared through getInstance.
 * updateCardList relies on the adapter that create() installed.
 */
package com.obtedor.xcard.ui.list;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.obtedor.xcard.database.model.MessageModel;
import com.obtedor.xcard.ui.callback.ListCallback;
import com.obtedor.xcard.ui.list.adapter.MessageListAdapter;

import java.util.List;

public class MessageList {

    /**
     * ARGB color of the ColorDrawable drawn between message rows.
     */
    private final int mLine_color = 0xffd4d4d4;

    private static MessageList mInstance = null;

    public static MessageList getInstance() {
        if (mInstance == null) {
            mInstance = new MessageList();
        }
        return mInstance;
    }

    private MessageList() {

    }

    /**
     * Returns null for a null context. A null adapter leaves the list with dividers but no adapter
     * and no fast scroll.
     */
    public ListView create(Context context, List<MessageModel> messageList, ListCallback listener) {
        ListView listView = null;
        if (context == null) {
            return listView;
        }
        listView = new ListView(context);
        if (listView == null) {
            return listView;
        }
        listView.setDivider(new ColorDrawable(mLine_color));
        // setDivider resets the height from the drawable, and a ColorDrawable has none, so the
        // 1-pixel height is set afterwards.
        listView.setDividerHeight(1);

        MessageListAdapter adapter = createAdapter(context, messageList, listener);
        if (adapter != null) {
            listView.setAdapter(adapter);
            listView.setFastScrollEnabled(true);
            listView.setCacheColorHint(0);
        }
        return listView;
    }

    public void updateCardList(ListView listView, List<MessageModel> messageList) {
        if (listView == null) {
            return;
        }
        // The cast requires the adapter set by create(). The list is attached again after the
        // update so its rows are rebuilt from messageList.
        MessageListAdapter adapter = (MessageListAdapter) listView.getAdapter();
        if (adapter == null) {
            return;
        }
        adapter.updateCardList(messageList);
        listView.setAdapter(adapter);
    }

    private MessageListAdapter createAdapter(Context context, List<MessageModel> messageList,
            ListCallback listener) {
        return new MessageListAdapter(context, messageList, listener);
    }

}
