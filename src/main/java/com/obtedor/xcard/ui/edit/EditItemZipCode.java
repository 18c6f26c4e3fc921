/*
 * Edits a card's zip code as a prefixed text row: the text starts from mZipCode, and save() copies
 * it back without any change.
 */
package com.obtedor.xcard.ui.edit;

import android.content.Context;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.BaseEditItemTextWithPrefix;

public class EditItemZipCode extends BaseEditItemTextWithPrefix {

    public EditItemZipCode(Context context) {
        super(context);
    }

    @Override
    protected <T> int getEditPrefixResId(T data) {
        return R.string.zipcode;
    }

    @Override
    protected <T> int getEditHintResId(T data) {
        return R.string.please_input_zip_code;
    }

    @Override
    protected <T> String getEditDefaultValue(T data) {
        String str = null;
        if (data != null) {
            CardModel cardModel = (CardModel) data;
            if (cardModel != null) {
                str = cardModel.mZipCode;
            }
        }
        return str;
    }

    @Override
    public boolean check() {
        // Every value is accepted, including empty text; no format is checked.
        boolean ret = true;

        return ret;
    }

    @Override
    public <T> boolean save(T data) {
        // mZipCode is replaced with the current text, even when it is empty or null. The method
        // returns false only when data is null, and data of another type fails the cast.
        boolean ret = false;
        if (data != null) {
            CardModel cardModel = (CardModel) data;
            if (cardModel != null) {
                cardModel.mZipCode = getValue(null);
                ret = true;
            }

        }
        return ret;
    }

}
