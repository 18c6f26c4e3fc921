/*
 * Edits a card's title as a plain text row that is filled from mTitle and written back to it on
 * save.
 */
package com.obtedor.xcard.ui.edit;

import android.content.Context;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.BaseEditItemText;

public class EditItemTitle extends BaseEditItemText {

    public EditItemTitle(Context context) {
        super(context);
    }

    @Override
    protected <T> int getEditHintResId(T data) {
        return R.string.please_input_title;
    }

    @Override
    protected <T> String getEditDefaultValue(T data) {
        String str = null;
        if (data != null) {
            CardModel cardModel = (CardModel) data;
            if (cardModel != null) {
                str = cardModel.mTitle;
            }
        }
        return str;
    }
    
    public boolean check(){
    	// Any title, including empty text, is accepted.
    	boolean ret = true;
    	
    	return ret;
    }

    @Override
    public <T> boolean save(T data) {
        // mTitle is overwritten with the current text, even when it is empty or null. The method
        // returns false only for null data, and data of another type fails the cast with
        // ClassCastException.
        boolean ret = false;
        if (data != null) {
            CardModel cardModel = (CardModel) data;
            if (cardModel != null) {
                cardModel.mTitle = getValue(null);
                ret = true;
            }
        }
        return ret;
    }

}
