/*
 * Edit row for a card's fax list. The field shows the first entry of mFaxList. check validates
 * non-empty input with the telephone-number rule. save appends the text when it is not already
 * present. An empty field is optional and stores nothing.
 */
package com.obtedor.xcard.ui.edit;

import android.content.Context;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.BaseEditItemTextWithPrefix;
import com.ralbera.middleware.util.CheckValidUtil;

import java.util.ArrayList;

public class EditItemFax extends BaseEditItemTextWithPrefix {

	public EditItemFax(Context context) {
		super(context);
	}

	@Override
	protected <T> int getEditPrefixResId(T obj) {
		return R.string.fax;
	}

	@Override
	protected <T> int getEditHintResId(T obj) {
		return R.string.please_input_fax;
	}

	@Override
	protected <T> String getEditDefaultValue(T obj) {
		String result = null;
		if (obj == null) {
			return result;
		}
		CardModel model = (CardModel) obj;
		if (model == null || model.mFaxList == null
				|| model.mFaxList.size() <= 0) {
			return result;
		}
		result = model.mFaxList.get(0);
		return result;
	}

	@Override
	public boolean check() {
		boolean result = true;
		String fax = getValue(null);

		// 可选项
		if (fax == null || fax.length() <= 0) {
			return result;
		}

		// The value is validated without trimming, so leading or trailing spaces are passed to the
		// validator as typed.
		if (isAccountValid(fax)) {
			result = true;
		} else {
			setEditError(R.string.fax_check, null);
			result = false;
		}

		return result;
	}

	/**
	 * 判断传真号是否有效
	 * 
	 * @param strAccount
	 * @return
	 */
	private boolean isAccountValid(String strAccount) {
		return CheckValidUtil.isValidTelePhoneNum(strAccount);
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

		if (model.mFaxList == null) {
			model.mFaxList = new ArrayList<String>();
			if (model.mFaxList == null) {
				return result;
			}
		}

		String fax = getValue(null);

		// 可选项
		if (fax == null || fax.trim().length() <= 0) {
			result = true;
			return result;
		}

		// Appends only if no exact match exists; an existing first entry is never replaced.
		if (!model.mFaxList.contains(fax)) {
			model.mFaxList.add(fax);
		}
		result = true;
		return result;
	}

}
