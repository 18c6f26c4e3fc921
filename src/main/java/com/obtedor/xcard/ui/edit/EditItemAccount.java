/*
 * Edit row for an account typed as a phone number. It never reads from or writes to a card model:
 * the field starts empty and save does nothing. check is the only active step; it shows an error
 * on the field for empty or malformed input.
 */
package com.obtedor.xcard.ui.edit;

import android.content.Context;

import com.obtedor.xcard.R;
import com.obtedor.xcard.ui.BaseEditItemTextWithPrefix;
import com.ralbera.middleware.util.CheckValidUtil;

public class EditItemAccount extends BaseEditItemTextWithPrefix {

	public EditItemAccount(Context context) {
		super(context);
	}

	@Override
	protected <T> int getEditPrefixResId(T obj) {
		return R.string.account;
	}

	@Override
	protected <T> int getEditHintResId(T obj) {
		return R.string.account_hint;
	}

	@Override
	protected <T> String getEditDefaultValue(T obj) {
		return null;
	}

	@Override
	public <T> boolean save(T obj) {
		return false;
	}

	@Override
	public boolean check() {
		// Returns false without showing any error when the edit view or context has not been set
		// up yet.
		boolean result = false;

		if (mEditText == null || mContext == null) {
			return result;
		}

		// The raw value is checked as typed. Unlike the email rows, it is not trimmed, so
		// surrounding spaces reach the phone-number validator.
		String account = getValue(null);

		if (account == null || account.length() <= 0) {
			setEditError(R.string.null_account, null);
			return result;
		}

		if (isAccountValid(account)) {
			result = true;
		} else {
			setEditError(R.string.account_check, null);
		}

		return result;
	}

	/**
	 * 判断电话号码是否有效
	 * 
	 * @param strAccount
	 *            电话号码
	 * @return 验证结果
	 */
	private boolean isAccountValid(String strAccount) {
		return CheckValidUtil.isValidPhoneNum(strAccount);
	}

}
