/*
 * Edit row bound to a card's detail address. getEditDefaultValue fills the field from
 * mDetailAddress, and save copies the current text back over it, even when the text is empty.
 */
package com.obtedor.xcard.ui.edit;

import android.content.Context;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.BaseEditItemTextWithPrefix;

public class EditItemAddress extends BaseEditItemTextWithPrefix {

	public EditItemAddress(Context context) {
		super(context);
	}

	@Override
	protected <T> int getEditPrefixResId(T obj) {
		return R.string.address;
	}

	@Override
	protected <T> int getEditHintResId(T obj) {
		return R.string.please_input_address;
	}

	@Override
	protected <T> String getEditDefaultValue(T obj) {
		String result = null;
		if (obj == null) {
			return result;
		}

		// obj must be a CardModel; any other type throws ClassCastException here.
		CardModel model = (CardModel) obj;
		if (model == null) {
			return result;
		}

		result = model.mDetailAddress;
		return result;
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

		// Overwrites unconditionally, so clearing the field clears the stored address.
		model.mDetailAddress = getValue(null);
		result = true;
		return result;
	}

}
