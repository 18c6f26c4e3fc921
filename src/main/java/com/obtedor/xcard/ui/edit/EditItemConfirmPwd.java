/*
 * Confirm-password row that reuses EditItemPassword's masking and validation and changes only the
 * prefix label.
 */
package com.obtedor.xcard.ui.edit;

import android.content.Context;

import com.obtedor.xcard.R;

/**
 * 确认新密码的Edit。 因为和旧密码的Edit非常类似，故这里复用EditItemPassword
 */
public class EditItemConfirmPwd extends EditItemPassword {

	public EditItemConfirmPwd(Context context) {
		super(context);
	}

	@Override
	protected <T> int getEditPrefixResId(T obj) {
		return R.string.confirm_password;
	}
}
