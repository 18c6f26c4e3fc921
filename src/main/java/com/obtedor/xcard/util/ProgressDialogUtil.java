/*
 * Keeps one modal wait dialog in the static mDialog, so every screen shares it. showProgressDialog
 * always closes the current dialog first and then builds a new one from the module_progressbar
 * layout. The dialog stays up until hideProgressDialog is called.
 */
package com.obtedor.xcard.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obtedor.xcard.R;

/**
 * One modal wait dialog at a time; showing a new one closes the old one.
 */
public class ProgressDialogUtil {

	public static class ProgressDialogParams {
		// 0 shows the spinner without a message.
		public int mMessageResId = 0;
	}

	private static Dialog mDialog = null;

	public static void showProgressDialog(Context context, ProgressDialogParams params) {
		// This runs before the argument checks, so a call with a null context or null params still
		// closes the dialog that is showing.
		hideProgressDialog();
		if (null == context || null == params) {
			return;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.module_progressbar, null);
		if (null == view) {
			return;
		}
		TextView textView = (TextView) view.findViewById(R.id.module_progressbar_textView_wait);
		if (null != textView) {
			// Only a positive resource id is shown, so 0 or a negative id gives a spinner alone.
			if (params.mMessageResId > 0) {
				textView.setText(params.mMessageResId);
			} else {
				textView.setVisibility(View.GONE);
			}
		}
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(view);
		// The back key cannot close it, so a caller that shows it must reach hideProgressDialog on
		// every path.
		mDialog.setCancelable(false);
		mDialog.show();
	}

	public static void hideProgressDialog() {
		if (null != mDialog) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			// The reference is cleared even when the dialog was no longer showing, so the next
			// show starts fresh.
			mDialog = null;
		}
	}
}
