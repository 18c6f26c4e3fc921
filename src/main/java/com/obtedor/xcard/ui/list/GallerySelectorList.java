/*
 * Builds and refreshes a ListView of templates with rows from GallerySelectorAdapter and 1-pixel
 * dividers in mLine_color. It follows the same create-then-update steps as the card lists but
 * stands alone and is typed to TemplateModel. One instance is created lazily and shared; the
 * private constructor allows no other.
 */
package com.obtedor.xcard.ui.list;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.obtedor.xcard.database.model.TemplateModel;
import com.obtedor.xcard.ui.callback.ListCallback;
import com.obtedor.xcard.ui.list.adapter.GallerySelectorAdapter;

import java.util.List;

public class GallerySelectorList {

    /**
     * ARGB color of the ColorDrawable drawn between rows.
     */
    private final int mLine_color = 0xffd4d4d4;

    private static GallerySelectorList mInstance = null;

    public static GallerySelectorList getInstance() {
        if (mInstance == null) {
            mInstance = new GallerySelectorList();
        }
        return mInstance;
    }

    private GallerySelectorList() {

    }

    /**
     * Returns null when context is null. If the adapter is null, the list keeps its divider
     * settings but gets no adapter and no fast scroll.
     */
    public ListView create(Context context, List<TemplateModel> templateList,
            ListCallback listener) {
        ListView listView = null;
        if (context == null) {
            return listView;
        }
        listView = new ListView(context);
        if (listView == null) {
            return listView;
        }
        listView.setDivider(new ColorDrawable(mLine_color));
        // setDivider takes the drawable's intrinsic height, which a ColorDrawable lacks. The
        // height must therefore be set after the divider, or the 1-pixel line is lost.
        listView.setDividerHeight(1);

        GallerySelectorAdapter adapter = createAdapter(context, templateList, listener);
        if (adapter != null) {
            listView.setAdapter(adapter);
            listView.setFastScrollEnabled(true);
            listView.setCacheColorHint(0);
        }
        return listView;
    }

    public void updateCardList(ListView listView, List<TemplateModel> templateList) {
        if (listView == null) {
            return;
        }
        // The cast requires the adapter set by create(). The adapter is attached again after its
        // data changes so the list rebuilds from templateList.
        GallerySelectorAdapter adapter = (GallerySelectorAdapter) listView.getAdapter();
        if (adapter == null) {
            return;
        }
        adapter.updateCardList(templateList);
        listView.setAdapter(adapter);
    }

    private GallerySelectorAdapter createAdapter(Context context, List<TemplateModel> templateList,
            ListCallback listener) {
        return new GallerySelectorAdapter(context, templateList, listener);
    }

}
