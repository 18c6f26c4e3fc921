/*
 * Shows a single-choice dialog listing phone numbers and, on OK, launches the SMS intent for the
 * chosen number. The constructor copies the list into an array and preselects its first entry.
 * show() wires two listeners into the dialog parameters. The item listener updates
 * mCurCallPhoneNum, which the OK listener then reads to build the intent.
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

public class SmsAlert {

	private String[] mCallPhoneArray = null;
	/**
	 * Number the OK button will message; it starts as the first entry and changes on each item
	 * click.
	 */
	private String mCurCallPhoneNum = null;
	private final int JHH_DEFAULT_CALL_PHONE_NUM_INDEX = 0;

	private Context mContext = null;

	/**
	 * If context or list is null or the list is empty, every field stays null, so a later OK click
	 * sends nothing.
	 */
	public SmsAlert(Context context, List<String> smsPhoneNumList) {
		if (context == null || smsPhoneNumList == null
				|| smsPhoneNumList.size() <= 0) {
			return;
		}

		mContext = context;
		mCallPhoneArray = smsPhoneNumList.toArray(new String[smsPhoneNumList
				.size()]);

		if (mCallPhoneArray != null && mCallPhoneArray.length > 0) {
			mCurCallPhoneNum = mCallPhoneArray[JHH_DEFAULT_CALL_PHONE_NUM_INDEX];
		}
	}

	public void show() {
		AlertDialogUtil.AlertDialogParams params = new AlertDialogUtil.AlertDialogParams();
		if (params == null) {
			return;
		}

		MyItemOnClickListener itemOnClickListener = new MyItemOnClickListener();
		if (itemOnClickListener == null) {
			return;
		}

		MyOkButtonOnClickListener okButtonOnClickListener = new MyOkButtonOnClickListener();
		if (okButtonOnClickListener == null) {
			return;
		}

		params.mItemClickListener = itemOnClickListener;
		params.mPositiveButtonClickListener = okButtonOnClickListener;
		params.mItems = mCallPhoneArray;
		params.mTitleResId = R.string.cardcase_detail_imagebutton_sms;
		params.mPositiveButtonResId = android.R.string.ok;
		// Preselects the same index the constructor used, so the checked row matches
		// mCurCallPhoneNum before any click.
		params.mSingleCheckedItemIndex = JHH_DEFAULT_CALL_PHONE_NUM_INDEX;

		AlertDialogUtil.singleChoseAlert(mContext, params);
	}

	private class MyItemOnClickListener implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (mCallPhoneArray == null) {
				return;
			}

			int curselectedIndex = which;
			if (which < JHH_DEFAULT_CALL_PHONE_NUM_INDEX) {
				curselectedIndex = JHH_DEFAULT_CALL_PHONE_NUM_INDEX;
			} else if (which > mCallPhoneArray.length) {
				curselectedIndex = mCallPhoneArray.length - 1;
			}

			mCurCallPhoneNum = mCallPhoneArray[curselectedIndex];
		}
	}

	private class MyOkButtonOnClickListener implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Any exception while building or starting the intent, such as no app handling it, is
			// logged and shown as an error dialog instead.
			try {
				if (mCurCallPhoneNum != null && mCurCallPhoneNum.length() > 0
						&& mContext != null) {
					Intent intent = SystemIntentsUtil
							.getSmsIntent(mCurCallPhoneNum);
					if (intent != null) {
						mContext.startActivity(intent);
					}
				}
			} catch (Exception e) {
				Log.d("XCard Project", "SmsAlert.java,onClick(),"
						+ "exception occur:" + e.getLocalizedMessage());
				e.printStackTrace();
				showErrorDialog(R.string.not_find_system_intent);
			}
		}
	}

	private void showErrorDialog(int message) {
		// Non-positive ids are ignored, since valid resource ids are positive.
		if (message > 0) {
			AlertDialogUtil.showAlertDialog(mContext, R.string.maps_attention,
					message);
		}
	}
}
