/*
 * Reads the phone's address book as card models and sends one of the user's cards to a phone
 * number. The shared instance has no state; both methods take the caller's Context on each call.
 */
package com.obtedor.xcard.activity.implement;

import android.content.Context;

import com.obtedor.xcard.activity.interfaces.LocalContactsActivityInterface;
import com.obtedor.xcard.data.MyCardDataControl;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.util.ContactsUtil;

import java.util.List;

public class LocalContactsActivityImpl implements LocalContactsActivityInterface {
	private static LocalContactsActivityImpl mInstance = null;
	
	private LocalContactsActivityImpl() {
		
	}
	
	public static LocalContactsActivityImpl getInstance() {
		if (mInstance == null) {
			mInstance = new LocalContactsActivityImpl();
		}
		
		return mInstance;
	}
	@Override
	public List<CardModel> getLocalContacts(Context context) {
		return ContactsUtil.getContacts(context);
	}

	@Override
	public boolean sendCard(Context context, CardModel cardModel, String phoneNumber) {
		boolean isSent = false;

		// Any null argument, or a card id of zero or below, stops the send before any data control
		// is touched and returns false.
		if (context == null || cardModel == null || phoneNumber == null || cardModel.mId <= 0) {
			return false;
		}

		MyCardDataControl myCardDataControl = MyCardDataControl.getInstance(context);
		if (myCardDataControl != null) {
			// Only the id and version are passed on; MyCardDataControl performs the send by
			// mobile.
			isSent = myCardDataControl.sendCardByMobile(phoneNumber, cardModel.mId, cardModel.mVersion);
		}

		return isSent;
	}

}
