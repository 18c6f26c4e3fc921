/*
 * Edit row for a card's email list. The field shows the first entry of mEmailList. check validates
 * a trimmed non-empty value as an email. save appends the untrimmed text when it is not already in
 * the list. An empty field passes check and leaves the list untouched.
 */
package com.obtedor.xcard.ui.edit;

import android.content.Context;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.BaseEditItemTextWithPrefix;
import com.ralbera.middleware.util.CheckValidUtil;

import java.util.ArrayList;

public class EditItemEmail extends BaseEditItemTextWithPrefix {

	public EditItemEmail(Context context) {
		super(context);
	}

	@Override
	protected <T> int getEditPrefixResId(T obj) {
		return R.string.email;
	}

	@Override
	protected <T> int getEditHintResId(T obj) {
		return R.string.please_input_email;
	}

	@Override
	protected <T> String getEditDefaultValue(T obj) {
		String result = null;
		if (obj == null) {
			return result;
		}
		CardModel model = (CardModel) obj;
		if (model == null || model.mEmailList == null
				|| model.mEmailList.size() <= 0) {
			return result;
		}
		result = model.mEmailList.get(0);
		return result;
	}

	@Override
	public boolean check() {
		// Starts true because the field is optional; an empty string skips validation entirely.
		boolean result = true;
		String email = getValue(null);

		// 可选项
		if (email == null || email.length() <= 0) {
			return result;
		}

		// Only the trimmed text is validated, but save stores the untrimmed text, so surrounding
		// spaces are kept.
		if (isAccountValid(email.trim())) {
			result = true;
		} else {
			setEditError(R.string.email_check, null);
			result = false;
		}

		return result;
	}

	/**
	 * 判断邮箱号是否有效
	 * 
	 * @param strAccount
	 * @return
	 */
	private boolean isAccountValid(String strAccount) {
		return CheckValidUtil.isValidEmail(strAccount);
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
		if (model.mEmailList == null) {
			model.mEmailList = new ArrayList<String>();
			if (model.mEmailList == null) {
				return result;
			}
		}

		String email = getValue(null);

		// 可选项
		if (email == null || email.trim().length() <= 0) {
			result = true;
			return result;
		}

		// Appends rather than replaces. Editing the shown first entry adds a new email and leaves
		// the old first entry in place. An exact duplicate is not added twice.
		if (!model.mEmailList.contains(email)) {
			model.mEmailList.add(email);
		}
		result = true;
		return result;
	}

}
