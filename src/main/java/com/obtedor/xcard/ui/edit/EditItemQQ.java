/*
 * Edit row bound to a card's QQ field. It loads mQQ into the field, and save writes the text back
 * unconditionally.
 */
package com.obtedor.xcard.ui.edit;

import android.content.Context;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.BaseEditItemTextWithPrefix;

public class EditItemQQ extends BaseEditItemTextWithPrefix {

	public EditItemQQ(Context context) {
		super(context);
	}

	@Override
	protected <T> int getEditPrefixResId(T obj) {
		return R.string.qq;
	}

	@Override
	protected <T> int getEditHintResId(T obj) {
		return R.string.please_input_qq;
	}

	@Override
	protected <T> String getEditDefaultValue(T obj) {
		// A null obj casts to null and returns null; any other non-CardModel type throws
		// ClassCastException.
		CardModel model = (CardModel) obj;
		return model == null ? null : model.mQQ;
	}

	@Override
	public boolean check() {
		return false;
	}

	@Override
	public <T> boolean save(T obj) {
		boolean result = false;
		if (obj == null) {
			return result;
		}
		CardModel model = (CardModel) obj;
		if (model == null) {
			return result;
		}
		// Overwrites mQQ with the field text, including an empty value.
		model.mQQ = getValue(null);
		result = true;
		return result;
	}

}
