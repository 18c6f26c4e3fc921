/*
 * Edit row bound to a card's MSN account. It loads mMSN and saves the text back. When the field is
 * non-empty, check requires the trimmed value to be a valid email.
 */
package com.obtedor.xcard.ui.edit;

import android.content.Context;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.BaseEditItemTextWithPrefix;
import com.ralbera.middleware.util.CheckValidUtil;

public class EditItemMSN extends BaseEditItemTextWithPrefix {

	public EditItemMSN(Context context) {
		super(context);
	}

	@Override
	protected <T> int getEditPrefixResId(T obj) {
		return R.string.msn;
	}

	@Override
	protected <T> int getEditHintResId(T obj) {
		return R.string.please_input_msn;
	}

	@Override
	protected <T> String getEditDefaultValue(T obj) {
		// Casting null yields null, so a null obj returns null without a separate check.
		CardModel model = (CardModel) obj;
		return model == null ? null : model.mMSN;
	}

	@Override
	public boolean check() {
		boolean result = true;
		String msn = getValue(null);

		// 可选项
		if (msn == null || msn.length() <= 0) {
			return result;
		}

		if (isAccountValid(msn)) {
			result = true;
		} else {
			setEditError(R.string.msn_check, null);
			result = false;
		}

		return result;
	}

	/**
	 * 判断MSN账号（邮箱格式）是否有效
	 * 
	 * @param strAccount
	 *            MSN账号
	 * @return 验证结果
	 */
	private boolean isAccountValid(String strAccount) {
		// Trimming happens here only, so check accepts surrounding spaces while save keeps them in
		// mMSN.
		return CheckValidUtil.isValidEmail(strAccount.trim());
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
		// Stored untrimmed and unconditionally; clearing the field clears mMSN.
		model.mMSN = getValue(null);
		result = true;
		return result;
	}

}
