/*
 * Unlabelled edit row bound to a card's name. It loads and saves mName and rejects an empty value
 * in check. requestFocus lets the caller move input focus to the field after it is shown.
 */
package com.obtedor.xcard.ui.edit;

import android.content.Context;
import android.widget.EditText;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.BaseEditItemText;

/**
 * 无前缀的姓名编辑对象
 */
public class EditItemNameWithoutPrefix extends BaseEditItemText {
	protected EditText mEditText = null;

	public EditItemNameWithoutPrefix(Context context) {
		super(context);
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
		model.mName = getValue(null);
		result = true;
		return result;
	}

	/**
	 * 对于无前缀的姓名，需要在显示后自动点亮输入框
	 */
	public void requestFocus() {
		// Fetches the field on every call and does nothing if it does not exist yet, so calling
		// before the view is built is harmless.
		mEditText = getEditText();
		if (mEditText != null) {
			mEditText.requestFocus();
		}
	}
}
