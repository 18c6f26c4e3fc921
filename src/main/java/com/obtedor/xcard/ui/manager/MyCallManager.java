/*
 * Starts a phone call for a card: call gathers the card's mobile numbers, then its telephone
 * numbers, into one list and picks a path by the list's size. With no numbers it shows a no-number
 * toast, with one it dials directly through a system call intent, and with two or more it opens a
 * CallAlert for the user to choose. The single shared instance is created lazily by getInstance,
 * and subclasses can override the two warning resource getters.
 */
package com.obtedor.xcard.ui.manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.alert.CallAlert;
import com.obtedor.xcard.util.ToastUtil;
import com.ralbera.middleware.util.SystemIntentsUtil;

import java.util.ArrayList;

public class MyCallManager {

	public static MyCallManager getInstance() {
		if (mInstance == null) {
			mInstance = new MyCallManager();
		}
		return mInstance;
	}
	
	protected MyCallManager() {
		
	}
	
	protected int getNullNumWarningResId() {
		return R.string.cardcase_detail_no_number_to_call;
	}
	
	protected int getNullCallIntentWarningResId() {
		return R.string.not_find_system_intent;
	}
	
/**
 * Returns true when the no-number toast is shown, the call intent starts or the alert opens, and
 * false for a null card or context. Example: one mobile and no telephone numbers give a one-item
 * list and a direct call.
 */
public boolean call(Context context, CardModel mCard){
		
		boolean mResult = false;
		
		if (mCard != null && context != null) {
			
			//make call
			ArrayList<String> mPhoneNumList = new ArrayList<String>();
			
			if (mPhoneNumList != null) {
				// Mobiles are added before telephones, so they come first in the chooser.
				if (mCard.mMoblieList!= null && mCard.mMoblieList.size() > 0) {
					mPhoneNumList.addAll(mCard.mMoblieList);
				}
				
				if (mCard.mTelephoneList != null && mCard.mTelephoneList.size() > 0) {
					mPhoneNumList.addAll(mCard.mTelephoneList);
				}
				
				if (mPhoneNumList.size() <= 0) {
					ToastUtil.showToast(context, Toast.LENGTH_LONG, getNullNumWarningResId());
					mResult = true;
				}
				else if (1 == mPhoneNumList.size()) {
					mResult = callPhoneNumber(context, mPhoneNumList.get(0));
				}
				else {//show alert for user to select
					mResult = showCallAlertDialog(context, mPhoneNumList);
				}
			}
		}
		
		return mResult;
	}

	/**
	 * Returns false for an empty number or when no call intent is built; any exception while
	 * starting the intent is logged and answered with the no-intent toast.
	 */
	private boolean callPhoneNumber(Context context, String num) {
		
		boolean mResult = false;
		
		if (context != null) {
			if (num != null && num.length() > 0) {
				try {
					Intent mCallIntent = SystemIntentsUtil.getCallIntent(num);

					if (mCallIntent != null) {
						context.startActivity(mCallIntent);
						mResult = true;
					}
				} catch (Exception e) {
					Log.e("XCARD CardCaseDetail", "start call intent error! "
							+ e.getMessage());
					e.printStackTrace();
					ToastUtil.showToast(context, Toast.LENGTH_LONG, getNullCallIntentWarningResId());
				}
			} else {
				ToastUtil.showToast(context, Toast.LENGTH_LONG,getNullNumWarningResId());
			}
		}
		
		return mResult;
	}

	protected boolean showCallAlertDialog(Context context, ArrayList<String> phoneNumList) {
		
		boolean mResult = false;
		
		// Requires more than one number, which matches the branch in call that reaches this
		// method.
		if (phoneNumList != null && phoneNumList.size() > 1 && context != null) {
			
			CallAlert callAlert = new CallAlert(context, phoneNumList);
			
			if (callAlert != null) {
				callAlert.show();
				mResult = true;
			}
		}
		
		return mResult;
	}
	
	private static MyCallManager mInstance = null;

}
