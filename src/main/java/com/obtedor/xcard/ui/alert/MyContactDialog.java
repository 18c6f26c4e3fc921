/*
 * Shows a dialog with OK and Cancel buttons whose body is a caller-supplied ListView, and records
 * in the static isCancel which button closed it. showDialog fills an AlertDialogParams and passes
 * it to editAlert, which builds the AlertDialog directly so the ListView can be set as its content
 * with zero spacing. Because isCancel is static, every instance shares it and it reflects only the
 * most recent button press. Closing the dialog with the back key runs the cancel listener, which
 * leaves isCancel unchanged.
 */
package com.obtedor.xcard.ui.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import com.obtedor.xcard.R;
import com.obtedor.xcard.util.AlertDialogUtil;

public class MyContactDialog{
	/**
	 * Written only by the two button listeners: false after OK, true after Cancel.
	 */
	public static boolean isCancel = false;
	/**
	 * Null when the constructor got null; the dialog then shows no content view.
	 */
	private ListView mListView = null;
	
	public MyContactDialog(ListView lv){
		if(lv != null){
			mListView = lv;
		}
	}
	
	public void showDialog(Context context){
		AlertDialogUtil.AlertDialogParams params = 
				new AlertDialogUtil.AlertDialogParams();
		if(params != null){
			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener(){

				public void onClick(DialogInterface dialog, int which) {
					if(dialog != null){
						isCancel = false;
						dialog.dismiss();
					}
				}
			};
			
			if(okListener != null){
				DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int which) {
						if(dialog != null){
							isCancel = true;
							dialog.dismiss();
						}
					}
				};
				
				if(cancelListener != null){
					params.mTitleResId = R.string.select_contact;
					params.mIconResId = R.drawable.notification;
					params.mNegativeButtonResId = android.R.string.cancel;
					params.mPositiveButtonResId = android.R.string.ok;
					params.mPositiveButtonClickListener = okListener;
					params.mNegativeButtonClickListener = cancelListener;
					params.mOnCancelListener = new DialogInterface.OnCancelListener(){
						public void onCancel(DialogInterface dialog) {
							if(dialog != null){
								dialog.dismiss();
							}
						}
					};
					editAlert(context,params);
				}
			}
		}
	}
	
	/**
	 * Each builder setting is applied only when its id is positive and, for buttons, a listener is
	 * present, so fields left unset in params, such as the message here, are skipped.
	 */
	private void editAlert(Context context,
			AlertDialogUtil.AlertDialogParams params) {
		if (context != null && params != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if (builder != null) {
				if(params.mTitleResId > 0){
					builder.setTitle(params.mTitleResId);
				}
				
				if(params.mIconResId > 0){
					builder.setIcon(params.mIconResId);
				}
				
				if(params.mMessageResId > 0){
					builder.setMessage(params.mMessageResId);
				}
				
				if(params.mPositiveButtonResId > 0 && 
				   params.mPositiveButtonClickListener != null) {
					builder.setPositiveButton(params.mPositiveButtonResId,
							params.mPositiveButtonClickListener);
				}
				
				if(params.mNegativeButtonResId > 0 && 
				   params.mNegativeButtonClickListener != null) {
					builder.setNegativeButton(params.mNegativeButtonResId,
							params.mNegativeButtonClickListener);
				}
				
				if (params.mOnCancelListener != null) {
					builder.setOnCancelListener(params.mOnCancelListener);
				}
				
				AlertDialog alertDialog = builder.create();
				if(alertDialog != null){
					if(mListView != null){
						// setView with explicit spacing is called on the created AlertDialog,
						// since the builder has no overload taking the four zero spacing values.
						alertDialog.setView(mListView,0,0,0,0);
					}
					alertDialog.show();
				}
			}
		}
	}
}
