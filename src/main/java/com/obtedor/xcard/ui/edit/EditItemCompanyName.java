/*
 * Edit row bound to a card's company name. It loads mCompany into the field, and save writes the
 * text back unconditionally.
 */
package com.obtedor.xcard.ui.edit;

import android.content.Context;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.BaseEditItemTextWithPrefix;

public class EditItemCompanyName extends BaseEditItemTextWithPrefix {

	public EditItemCompanyName(Context context) {
		super(context);
	}

	@Override
	protected <T> int getEditPrefixResId(T obj) {
		return R.string.comany;
	}

	@Override
	protected <T> int getEditHintResId(T obj) {
		return R.string.please_input_company;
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
		result = model.mCompany;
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
		// Replaces the stored company with whatever the field holds, including an empty or null
		// value.
		model.mCompany = getValue(null);
		result = true;
		return result;
	}

	@Override
	public boolean check() {
		// No validation: any value, empty included, passes.
		return true;
	}

}
