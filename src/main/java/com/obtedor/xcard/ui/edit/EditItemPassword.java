/*
 * Masked password row that is not bound to a card model: it starts empty and save writes nothing.
 * check rejects empty input, then applies XCardCheckValidUtil.isValidPassword. Both failures show
 * the same password_check error on the field.
 */
package com.obtedor.xcard.ui.edit;

import android.content.Context;
import android.text.InputType;

import com.obtedor.xcard.R;
import com.obtedor.xcard.ui.BaseEditItemTextWithPrefix;
import com.obtedor.xcard.util.XCardCheckValidUtil;

/**
 * 密码的Edit
 * 
 */
public class EditItemPassword extends BaseEditItemTextWithPrefix {

	public EditItemPassword(Context context) {
		super(context);
	}

	@Override
	protected <T> int getEditPrefixResId(T obj) {
		return R.string.password;
	}

	@Override
	protected <T> int getEditHintResId(T obj) {
		return R.string.password_hint;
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
	protected int getEditInputType() {
		// The text class combined with the password variation makes Android mask the typed
		// characters.
		return InputType.TYPE_TEXT_VARIATION_PASSWORD
				| InputType.TYPE_CLASS_TEXT;
	}

	@Override
	public boolean check() {
		boolean result = false;

		String password = getValue(null);
		// 密码不可以为空
		if (password == null || password.length() <= 0) {
			setEditError(R.string.password_check, null);
			return result;
		}

		// 验证密码合法性
		if (XCardCheckValidUtil.isValidPassword(password)) {
			result = true;
		} else {
			setEditError(R.string.password_check, null);
		}

		return result;
	}

}
