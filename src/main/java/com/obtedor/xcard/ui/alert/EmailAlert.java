/*
 * Shows a single-choice dialog of email addresses and, when OK is pressed, starts an email intent
 * for the selected address. The constructor turns the list into an array and preselects entry 0.
 * Row taps update the shared mEmail field, which the OK listener later reads. When the constructor
 * gets a null context or an empty list, nothing is set and OK launches nothing. Failures while
 * starting the email activity are logged and reported through an error dialog.
 */
package com.obtedor.xcard.ui.alert;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.obtedor.xcard.R;
import com.obtedor.xcard.util.AlertDialogUtil;
import com.ralbera.middleware.util.SystemIntentsUtil;

import java.util.List;

public class EmailAlert {
	/**
	 * Dialog rows; null when the constructor had no context or no addresses.
	 */
	private String[] mEmailArray = null;
	/**
	 * Address used by the OK button, initialised to the first entry and overwritten by each tap.
	 */
	private String mEmail = null;
	private Context mContext = null;
	private final int JHH_DEFAULT_EMAIL_INDEX = 0;
	
	public EmailAlert(Context context,
			List<String> emailList){
		if(context != null && emailList != null && emailList.size() > 0){
			mContext = context;
			mEmailArray = emailList.toArray(new String[emailList.size()]);
			if(mEmailArray != null && mEmailArray.length > 0){
				mEmail = mEmailArray[JHH_DEFAULT_EMAIL_INDEX];
			}
		}
	}
	
	public void show(){
		AlertDialogUtil.AlertDialogParams params = 
				new AlertDialogUtil.AlertDialogParams();
		if(params != null){
			MyItemOnClickListener myItemOnClickListener = 
					new MyItemOnClickListener();
			if(myItemOnClickListener != null){
				MyOkButtonOnClickListener myOkButtonOnClickListener =  
					new MyOkButtonOnClickListener();
				if(myOkButtonOnClickListener != null){
					params.mItemClickListener = myItemOnClickListener;
					params.mPositiveButtonClickListener = myOkButtonOnClickListener;
					params.mItems = mEmailArray;
					params.mTitleResId = R.string.cardcase_detail_imagebutton_email;
					params.mPositiveButtonResId = android.R.string.ok;
					// Kept equal to the initial index so the checked row matches mEmail before the
					// user taps anything.
					params.mSingleCheckedItemIndex = JHH_DEFAULT_EMAIL_INDEX;
					AlertDialogUtil.singleChoseAlert(mContext, params);
				}
			}
		}
	}
	
	private class MyItemOnClickListener implements DialogInterface.OnClickListener{
		public void onClick(DialogInterface dialog, int which) {
			if(mEmailArray != null){
				// A negative index selects the first address.
				if(which < 0){
					which = JHH_DEFAULT_EMAIL_INDEX;
				}
				
				if(which > mEmailArray.length){
					which = mEmailArray.length - 1;
				}
				mEmail =  mEmailArray[which];
			}
		}
	}
		
	private class MyOkButtonOnClickListener implements DialogInterface.OnClickListener{
		public void onClick(DialogInterface dialog, int which) {
			// Exceptions from building or starting the email intent are caught here, logged, and
			// turned into an error dialog.
			try{
				if(mEmail != null && mEmail.length() > 0){
					if(mContext != null){
						Intent intent = SystemIntentsUtil.getEmailIntent(mEmail);
						if(intent != null){
							mContext.startActivity(intent);
						}
					}
				}
			}catch(Exception e){
				Log.d("XCard Project", "EmailAlert.java,onClick(),exception occur:" + (e.getLocalizedMessage()));
				e.printStackTrace();
				showErrorDialog(R.string.not_find_system_intent);
			}
		}
	}
	
	/**
	 * Only positive resource ids produce a dialog.
	 */
	private void showErrorDialog(int resId){
		if(resId > 0){
			AlertDialogUtil.showAlertDialog(mContext, R.string.maps_attention,  resId);
		}
	}
}
