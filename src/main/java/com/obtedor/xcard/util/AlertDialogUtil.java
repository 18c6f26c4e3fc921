/*
 * Gathers dialog creation behind one parameter object. Every AlertDialog method goes through
 * createBuilder, which returns null for a null context or params and otherwise adds the icon,
 * title, buttons and cancel listener. Each method then adds its own content: a message, a single-
 * or multi-choice list, or a view. show then creates the dialog and displays it.
 * showTransparentAlert is the one path that skips the builder and shows a HelpDialog.
 */
package com.obtedor.xcard.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.obtedor.xcard.R;
import com.obtedor.xcard.ui.HelpDialog;

/**
 * Builds and shows the app's dialogs from an AlertDialogParams; every method shows the dialog it
 * returns.
 */
public final class AlertDialogUtil {

	/**
	 * Res ids of 0 leave the part out; a button shows whenever its text id is set, even with a null
	 * listener.
	 */
	public static class AlertDialogParams {
		/**
		 * Id fields are compared with > 0, so any positive resource id is used and 0 leaves the
		 * part out.
		 */
		public int mIconResId = 0;
		public int mTitleResId = 0;
		public int mMessageResId = 0;
		// Takes precedence over mMessageResId when set.
		public String mMessageString = null;
		public int mPositiveButtonResId = 0;
		public DialogInterface.OnClickListener mPositiveButtonClickListener = null;
		public int mNegativeButtonResId = 0;
		public DialogInterface.OnClickListener mNegativeButtonClickListener = null;
		public DialogInterface.OnCancelListener mOnCancelListener = null;
		/**
		 * Labels for singleChoseAlert and multiChoseAlert. The other methods ignore them.
		 */
		public String[] mItems = null;
		public DialogInterface.OnClickListener mItemClickListener = null;
		// -1 preselects nothing.
		public int mSingleCheckedItemIndex = -1;
		/**
		 * One flag per entry of mItems for multiChoseAlert.
		 */
		public boolean[] mMultiCheckedItems = null;
		public DialogInterface.OnMultiChoiceClickListener mMultiClickListener = null;
	}

	private AlertDialogUtil() {
	}

	public static AlertDialog textAlert(Context context, AlertDialogParams params) {
		AlertDialog.Builder builder = createBuilder(context, params);
		if (null == builder) {
			return null;
		}
		if (null != params.mMessageString) {
			builder.setMessage(params.mMessageString);
		} else if (params.mMessageResId > 0) {
			builder.setMessage(params.mMessageResId);
		}
		return show(builder);
	}

	/**
	 * A tap on an item does not close the dialog; the item listener decides.
	 */
	public static AlertDialog singleChoseAlert(Context context, AlertDialogParams params) {
		AlertDialog.Builder builder = createBuilder(context, params);
		if (null == builder) {
			return null;
		}
		// An index of -1 shows the list with nothing checked.
		builder.setSingleChoiceItems(params.mItems, params.mSingleCheckedItemIndex, params.mItemClickListener);
		return show(builder);
	}

	public static AlertDialog multiChoseAlert(Context context, AlertDialogParams params) {
		AlertDialog.Builder builder = createBuilder(context, params);
		if (null == builder) {
			return null;
		}
		builder.setMultiChoiceItems(params.mItems, params.mMultiCheckedItems, params.mMultiClickListener);
		return show(builder);
	}

	/**
	 * The check box becomes the whole content view, between the title and the buttons.
	 */
	public static AlertDialog checkBoxAlert(Context context, AlertDialogParams params, CheckBox checkBox) {
		return showAlertDialog(context, checkBox, params);
	}

	/**
	 * The view is the dialog's content, under the params' title and above its buttons.
	 */
	public static AlertDialog showAlertDialog(Context context, View view, AlertDialogParams params) {
		AlertDialog.Builder builder = createBuilder(context, params);
		if (null == builder) {
			return null;
		}
		if (null != view) {
			builder.setView(view);
		}
		return show(builder);
	}

	public static AlertDialog showAlertDialog(Context context, int titleResId, int messageResId) {
		AlertDialogParams params = new AlertDialogParams();
		params.mTitleResId = titleResId;
		params.mMessageResId = messageResId;
		// A single OK button with no listener, so a tap just closes the dialog.
		params.mPositiveButtonResId = android.R.string.ok;
		return textAlert(context, params);
	}

	/**
	 * Ids of 0 or below show nothing and return null.
	 */
	public static AlertDialog showErrorDialog(Context context, int messageResId) {
		if (messageResId <= 0) {
			return null;
		}
		// Always shown with the maps_attention title and an OK button.
		return showAlertDialog(context, R.string.maps_attention, messageResId);
	}

	/**
	 * A full-screen overlay drawn by the theme; a tap anywhere closes it and calls the listener
	 * with a null view.
	 */
	public static Dialog showTransparentAlert(Context context, int themeResId, View.OnClickListener listener) {
		if (null == context) {
			return null;
		}
		HelpDialog dialog = new HelpDialog(context, themeResId);
		dialog.setClickListener(listener);
		dialog.show();
		return dialog;
	}

	private static AlertDialog.Builder createBuilder(Context context, AlertDialogParams params) {
		if (null == context || null == params) {
			return null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (params.mIconResId > 0) {
			builder.setIcon(params.mIconResId);
		}
		if (params.mTitleResId > 0) {
			builder.setTitle(params.mTitleResId);
		}
		if (params.mPositiveButtonResId > 0) {
			builder.setPositiveButton(params.mPositiveButtonResId, params.mPositiveButtonClickListener);
		}
		if (params.mNegativeButtonResId > 0) {
			builder.setNegativeButton(params.mNegativeButtonResId, params.mNegativeButtonClickListener);
		}
		// Runs when the dialog is dismissed with back or by touching outside, not when a button is
		// tapped.
		if (null != params.mOnCancelListener) {
			builder.setOnCancelListener(params.mOnCancelListener);
		}
		return builder;
	}

	private static AlertDialog show(AlertDialog.Builder builder) {
		// Created and shown in one step, so the caller receives a dialog already on screen that it
		// can dismiss later.
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
}
