/*
 * Shows a single-choice dialog of phone numbers and, when OK is pressed, starts a call intent for
 * the chosen number. The constructor copies the list into an array and takes entry 0 as the
 * starting number. Each item tap replaces mCurCallPhoneNum, and the OK listener reads that shared
 * field to build the intent. If the constructor received a null context or an empty list, the
 * fields stay null and the OK listener starts nothing. Exceptions while starting the call are
 * caught and reported in a second dialog.
 */
package com.obtedor.xcard.ui.alert;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.obtedor.xcard.R;
import com.obtedor.xcard.util.AlertDialogUtil;
import com.ralbera.middleware.util.SystemIntentsUtil;

import java.util.ArrayList;

public class CallAlert{
	/**
	 * Rows handed to the dialog; stays null unless the constructor received a context and at least
	 * one number.
	 */
	private String[] mCallPhoneArray = null;
	/**
	 * Number the OK button dials; it starts as the first entry and is replaced on every row tap.
	 */
	private String mCurCallPhoneNum = null;
	private Context mContext = null;
	private final int JHH_DEFAULT_CALL_PHONE_NUM_INDEX = 0;
	
	/**
	 * Context, array and current number are all set together or all left null, so the listeners
	 * never see a context without numbers.
	 */
	public CallAlert(Context context,ArrayList<String> phoneNumList){
		if(context != null && phoneNumList != null && phoneNumList.size() > 0){
			mContext = context;
			mCallPhoneArray = phoneNumList.toArray(new String[phoneNumList.size()]);
			if(mCallPhoneArray != null && mCallPhoneArray.length > 0){
				mCurCallPhoneNum = mCallPhoneArray[JHH_DEFAULT_CALL_PHONE_NUM_INDEX];
			}
		}
	}
			
	public void show(){
		AlertDialogUtil.AlertDialogParams params = 
				new AlertDialogUtil.AlertDialogParams();
		if(params != null){
			MyItemOnClickListener myItemOnClickListener = new MyItemOnClickListener();
			if(myItemOnClickListener != null){
				MyOkButtonOnClickListener myCancelButtonOnClickListener = 
						new MyOkButtonOnClickListener();
				if(myCancelButtonOnClickListener != null){
					params.mItemClickListener = myItemOnClickListener;
					params.mPositiveButtonClickListener = myCancelButtonOnClickListener;
					params.mItems = mCallPhoneArray;
					params.mTitleResId = R.string.cardcase_detail_imagebutton_call;
					params.mPositiveButtonResId = android.R.string.ok;
					// Matches the starting index, so the checked row is the number
					// mCurCallPhoneNum already holds before any tap.
					params.mSingleCheckedItemIndex = JHH_DEFAULT_CALL_PHONE_NUM_INDEX;
					AlertDialogUtil.singleChoseAlert(mContext, params);
				}
			}
		}
	}
	
	private class MyItemOnClickListener implements DialogInterface.OnClickListener{
		public void onClick(DialogInterface dialog, int which) {
			if(mCallPhoneArray != null){
				// A negative index falls back to the first number.
				if(which < 0){
					which = JHH_DEFAULT_CALL_PHONE_NUM_INDEX;
				}
				
				if(which > mCallPhoneArray.length){
					which = mCallPhoneArray.length - 1;
				}
				mCurCallPhoneNum =  mCallPhoneArray[which];
			}
		}
	}
		
	private class MyOkButtonOnClickListener implements DialogInterface.OnClickListener{
		public void onClick(DialogInterface dialog, int which) {
			// Any exception from building or starting the call intent, such as no activity
			// handling it, is logged and shown as an error dialog instead of propagating to the
			// dialog.
			try{
				if(mCurCallPhoneNum != null && mCurCallPhoneNum.length() > 0){
					if(mContext != null){
						Intent intent = SystemIntentsUtil.getCallIntent(mCurCallPhoneNum);
						if(intent != null){
							mContext.startActivity(intent);
						}
					}
				}
			}catch(Exception e){
				Log.d("XCard Project", "CallAlert.java,onClick(),exception occur:" + (e.getLocalizedMessage()));
				e.printStackTrace();
				showErrorDialog(R.string.not_find_system_intent);
			}
		}
	}
	
	/**
	 * Non-positive resource ids are ignored, so no dialog appears for them.
	 */
	private void showErrorDialog(int resId){
		if(resId > 0){
			AlertDialogUtil.showAlertDialog(mContext, R.string.maps_attention,  resId);
		}
	}
}
