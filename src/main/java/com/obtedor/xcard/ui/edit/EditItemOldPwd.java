/*
 * Old-password row that reuses EditItemPassword's masking and validation and changes only the
 * prefix label.
 */
package com.obtedor.xcard.ui.edit;

import android.content.Context;

import com.obtedor.xcard.R;

/**
 * 请求旧密码的Edit。 因为和新密码的Edit非常类似，故这里复用EditItemPassword
 */
public class EditItemOldPwd extends EditItemPassword {

	public EditItemOldPwd(Context context) {
		super(context);
	}

	@Override
	protected <T> int getEditPrefixResId(T obj) {
		return R.string.old_password;
	}
}
