/*
 * Supplies the three counts a contacts screen shows: received cards, private cards and entries in
 * the phone's own address book. The data controls are fetched once, when the single shared
 * instance is built, so they stay tied to the Context from the first getInstance call with a
 * non-null Context. Each count falls back to 0 when a dependency it needs is null.
 */
package com.obtedor.xcard.activity.implement;

import android.content.Context;

import com.obtedor.xcard.activity.interfaces.ContactActivityInterface;
import com.obtedor.xcard.data.PrivateCardDataControl;
import com.obtedor.xcard.data.ReceiveCardDataControl;
import com.obtedor.xcard.util.ContactsUtil;

public class ContactActivityImpl implements ContactActivityInterface {
	private static ContactActivityImpl mInstance = null;
	private Context mContext = null;
	private ReceiveCardDataControl mReceiveCardDataControl = null;
	private PrivateCardDataControl mPrivateCardDataControl = null;
	
	/**
	 * Both controls are resolved here rather than per call, so every later count reuses the same
	 * objects.
	 */
	private ContactActivityImpl(Context context) {
		mContext = context;
		mReceiveCardDataControl = ReceiveCardDataControl.getInstance(mContext);
		mPrivateCardDataControl = PrivateCardDataControl.getInstance(mContext);
	}
	
	public static ContactActivityImpl getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new ContactActivityImpl(context);
		}
		return mInstance;
	}
	
	@Override
	public int getReceivedContactCardCount() {
		if (mContext == null || mReceiveCardDataControl == null) {
			return 0;
		}
		
		return mReceiveCardDataControl.getReceivedContactCardCount();
	}

	@Override
	public int getPrivateContactCardCount() {
		if (mContext == null || mPrivateCardDataControl == null) {
			return 0;
		}
		
		return mPrivateCardDataControl.getPrivateContactCardCount();
	}

	@Override
	public int getPhoneContactCardCount() {
		if (mContext == null) {
			return 0;
		}
		
		// This count reads the device contacts through ContactsUtil instead of the app's own card
		// data.
		return ContactsUtil.getLocalContactCardCount(mContext);
	}

}
