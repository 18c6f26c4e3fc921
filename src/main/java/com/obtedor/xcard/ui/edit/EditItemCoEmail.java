/*
 * Edit row for a card's company email list. The field shows only the first entry of mCoEmailList.
 * check treats an empty field as valid and validates any other trimmed value as an email. save
 * splits the text on semicolons, adds to the list for each part not already present, then removes
 * repeated entries. save creates the list when it is missing, so a non-null model always ends with
 * a list.
 */
package com.obtedor.xcard.ui.edit;

import android.content.Context;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.BaseEditItemTextWithPrefix;
import com.ralbera.middleware.util.CheckValidUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditItemCoEmail extends BaseEditItemTextWithPrefix {

	public EditItemCoEmail(Context context) {
		super(context);
	}

	@Override
	protected <T> int getEditPrefixResId(T obj) {
		return R.string.email;
	}

	@Override
	protected <T> int getEditHintResId(T obj) {
		return R.string.please_input_co_email;
	}

	@Override
	protected <T> String getEditDefaultValue(T obj) {
		String result = null;
		if (obj == null) {
			return result;
		}
		CardModel model = (CardModel) obj;
		if (model == null || model.mCoEmailList == null
				|| model.mCoEmailList.size() <= 0) {
			return result;
		}
		result = model.mCoEmailList.get(0);
		return result;
	}

	@Override
	public boolean check() {
		// Starts true because the field is optional; only a non-empty value that fails the email
		// check turns it false.
		boolean result = true;
		String email = getValue(null);

		// 可选项
		if (email == null || email.length() <= 0) {
			return result;
		}

		if (isAccountValid(email.trim())) {
			result = true;
		} else {
			setEditError(R.string.co_email_check, null);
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
		if (model.mCoEmailList == null) {
			model.mCoEmailList = new ArrayList<String>();
			if (model.mCoEmailList == null) {
				return result;
			}
		}

		String email = getValue(null);

		// 可选项
		if (email == null || email.trim().length() <= 0) {
			result = true;
			return result;
		}

		// 使用;分隔符，让用户可以输入多个邮箱
		String[] emails = email.split(";");
		if (emails == null || emails.length <= 0) {
			return result;
		}

		for (String item : emails) {
			if (!isExist(item, model.mCoEmailList)) {
				model.mCoEmailList.add(email);
			}
		}

		// Removes any entry that appears again later, keeping the last occurrence. Example: [a, b,
		// a]. At i=0, a is found in [b, a] and removed, leaving [b, a]. At i=0, b is not in [a],
		// so i becomes 1. The list ends as [b, a]. A list of 0 or 1 entries skips the loop.
		int count = model.mCoEmailList.size();
		int i = 0;
		while (i < count && 1 < count) {
			String item = model.mCoEmailList.get(i);
			if (isExist(item, model.mCoEmailList.subList(i + 1, count))) {
				model.mCoEmailList.remove(i);
			} else {
				i++;
			}
			count = model.mCoEmailList.size();
		}
		result = true;
		return result;
	}

	/**
	 * 判断邮箱地址是否已经存在
	 * 
	 * @param item
	 * @param cardList
	 * @return
	 */
	private boolean isExist(String item, List<String> cardList) {
		// Exact, case-sensitive match via equals; a null item or list gives false.
		boolean result = false;

		if (item == null || cardList == null) {
			return result;
		}

		Iterator<String> iterator = cardList.iterator();
		while (iterator.hasNext()) {
			String strItem = iterator.next();
			if (item.equals(strItem)) {
				result = true;
				return result;
			}
		}

		return result;
	}

}
