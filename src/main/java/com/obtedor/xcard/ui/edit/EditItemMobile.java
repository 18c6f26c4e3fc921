/*
 * Edit row for a card's mobile number list. The field shows the first entry of mMoblieList. check
 * validates non-empty input as a phone number. save appends the text when it is not already in the
 * list. An empty field is optional, so it passes check and adds nothing.
 */
package com.obtedor.xcard.ui.edit;

import android.content.Context;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.BaseEditItemTextWithPrefix;
import com.ralbera.middleware.util.CheckValidUtil;

import java.util.ArrayList;

public class EditItemMobile extends BaseEditItemTextWithPrefix {

	public EditItemMobile(Context context) {
		super(context);
	}

	@Override
	protected <T> int getEditPrefixResId(T obj) {
		return R.string.mobile;
	}

	@Override
	protected <T> int getEditHintResId(T obj) {
		return R.string.please_input_mobile;
	}

	@Override
	protected <T> String getEditDefaultValue(T obj) {
		String result = null;
		if (obj == null) {
			return result;
		}
		CardModel model = (CardModel) obj;
		if (model == null || model.mMoblieList == null
				|| model.mMoblieList.size() <= 0) {
			return result;
		}
		result = model.mMoblieList.get(0);
		return result;
	}

	@Override
	public boolean check() {
		boolean result = true;
		String mobile = getValue(null);

		// 可选项
		if (mobile == null || mobile.length() <= 0) {
			return result;
		}

		// Validated without trimming, so spaces typed around the number reach the validator.
		if (isAccountValid(mobile)) {
			result = true;
		} else {
			setEditError(R.string.mobile_check, null);
			result = false;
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
		if (model.mMoblieList == null) {
			model.mMoblieList = new ArrayList<String>();
			if (model.mMoblieList == null) {
				return result;
			}
		}

		String mobile = getValue(null);

		// 可选项
		if (mobile == null || mobile.trim().length() <= 0) {
			result = true;
			return result;
		}

		// Appends rather than replaces: editing the displayed first number adds a new entry and
		// keeps the old one.
		if (!model.mMoblieList.contains(mobile)) {
			model.mMoblieList.add(mobile);
		}
		result = true;
		return result;
	}

}
