/*
 * Edits a card's web page as a prefixed text row: the text starts from mWebPage, and save() copies
 * it back without any change.
 */
package com.obtedor.xcard.ui.edit;

import android.content.Context;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.BaseEditItemTextWithPrefix;

public class EditItemWebsite extends BaseEditItemTextWithPrefix {

    public EditItemWebsite(Context context) {
        super(context);
    }

    @Override
    protected <T> int getEditPrefixResId(T data) {
        return R.string.web_site;
    }

    @Override
    protected <T> int getEditHintResId(T data) {
        return R.string.please_input_web_site;
    }

    @Override
    protected <T> String getEditDefaultValue(T data) {
        // Null data gives a null default; otherwise mWebPage is returned as stored.
        String str = null;
        if (data != null) {
            CardModel cardModel = (CardModel) data;
            if (cardModel != null) {
                str = cardModel.mWebPage;
            }
        }
        return str;
    }

    @Override
    public boolean check(){
    	boolean ret = false;
    	
    	return ret;
    }
    
    @Override
    public <T> boolean save(T data) {
        // mWebPage is replaced with the current text, including empty or null text. The method
        // returns false only when data is null, and data of another type fails the cast with
        // ClassCastException.
        boolean ret = false;
        if (data != null) {
            CardModel cardModel = (CardModel) data;
            if (cardModel != null) {
                cardModel.mWebPage = getValue(null);
                ret = true;
            }

        }
        return ret;
    }

}
