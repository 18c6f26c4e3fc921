/*
 * Edit row bound to a card's department. It loads mDepartment into the field and writes the text
 * back on save, with no validation.
 */
package com.obtedor.xcard.ui.edit;

import android.content.Context;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.BaseEditItemTextWithPrefix;

public class EditItemDepartment extends BaseEditItemTextWithPrefix {

	public EditItemDepartment(Context context) {
		super(context);
	}

	@Override
	protected <T> int getEditPrefixResId(T obj) {
		return R.string.department;
	}

	@Override
	protected <T> int getEditHintResId(T obj) {
		return R.string.please_input_department;
	}

	@Override
	protected <T> String getEditDefaultValue(T obj) {
		String result = null;
		if (obj == null) {
			return result;
		}
		CardModel model = (CardModel) obj;
		if (model == null || model.mDepartment == null) {
			return result;
		}
		result = model.mDepartment;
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
		// Overwrites unconditionally, so clearing the field clears the stored department.
		model.mDepartment = getValue(null);
		result = true;
		return result;
	}

	@Override
	public boolean check() {
		// Department is optional and unvalidated, so check always passes.
		return true;
	}
}
