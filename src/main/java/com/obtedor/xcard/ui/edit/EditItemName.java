/*
 * Edit row with a label, bound to a card's name. It loads mName, and save writes the text back.
 * check requires the text to be non-empty.
 */
package com.obtedor.xcard.ui.edit;

import android.content.Context;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.BaseEditItemTextWithPrefix;

public class EditItemName extends BaseEditItemTextWithPrefix {

	public EditItemName(Context context) {
		super(context);
	}

	@Override
	protected <T> int getEditPrefixResId(T obj) {
		return R.string.name;
	}

	@Override
	protected <T> int getEditHintResId(T obj) {
		return R.string.please_input_name;
	}

	@Override
	protected <T> String getEditDefaultValue(T obj) {
		String result = null;
		if (obj == null) {
			return result;
		}
		CardModel model = (CardModel) obj;
		if (model == null) {
			return result;
		}
		result = model.mName;
		return result;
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
		// Saved even when empty; callers rely on check to block an empty name first.
		model.mName = getValue(null);
		result = true;
		return result;
	}

	@Override
	public boolean check() {
		boolean result = true;

		String name = getValue(null);
		// 姓名不可以为空
		if (name == null || name.length() == 0) {
			setEditError(R.string.name_null, null);
			result = false;
		}

		return result;
	}

}
