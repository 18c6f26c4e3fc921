/*
 * Feeds the main window its summary data: the default reply card, message sync and the new-message
 * count, the count of new received cards, the company name from the user's company card, and that
 * company's logo URL fetched through GetCompanyLogoAPI. The single shared instance is built from
 * the application Context. Its three data controls are fetched once in the constructor and reused
 * by every later call. A method whose dependency is null returns null, false or 0.
 */
package com.obtedor.xcard.activity.implement;

import android.content.Context;

import com.obtedor.xcard.activity.interfaces.MainWindowActivityInterface;
import com.obtedor.xcard.data.MessageDataControl;
import com.obtedor.xcard.data.MyCardDataControl;
import com.obtedor.xcard.data.ReceiveCardDataControl;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.http.api.company.GetCompanyLogoAPI;

public class MainWindowActivityImpl implements MainWindowActivityInterface {
	private static MainWindowActivityImpl mInstance = null;
	private MyCardDataControl mDataControl = null;
	private MessageDataControl mMessageDataControl = null;
	private ReceiveCardDataControl mReceiveCardDataControl = null;
	private Context mContext = null;

	private MainWindowActivityImpl(Context context) {
		// A null Context leaves every field null, which sends each method down its fallback path.
		if (context != null) {
			mContext = context;
			mDataControl = MyCardDataControl.getInstance(context);
			mMessageDataControl = MessageDataControl.getInstance(context);
			mReceiveCardDataControl = ReceiveCardDataControl.getInstance(context);
		}
	}

	public static MainWindowActivityImpl getInstance(Context context) {
		if (mInstance == null && context != null) {
			// The application Context is stored instead of the caller's, so the long-lived
			// instance is not bound to one activity.
			mInstance = new MainWindowActivityImpl(context.getApplicationContext());
		}
		return mInstance;
	}

	@Override
	public CardModel getDefaultReplyCard() {
		if (mDataControl == null) {
			return null;
		}
		return mDataControl.getDefaultReplyCard();
	}

	@Override
	public boolean syncMessage() {
		if (mMessageDataControl == null) {
			return false;
		}
		return mMessageDataControl.syncMessageList();
	}

	@Override
	public int getLocalNewMessageCount() {
		if (mMessageDataControl == null) {
			return 0;
		}
		return mMessageDataControl.getNewMessageCount();
	}

	@Override
	public int getLocalNewContactCardCount() {
		if (mReceiveCardDataControl == null) {
			return 0;
		}
		return mReceiveCardDataControl.getLocalNewContactCardCount();
	}

	@Override
	public String getCompanyName() {
		if (mContext == null ||  mDataControl == null) {
			return null;
		}
		
		String companyName = null;

		// The name is read from the card returned by getCompanyCardModel; without such a card the
		// result is null.
		CardModel cardModel = mDataControl.getCompanyCardModel();
		if (cardModel != null) {
			companyName = cardModel.mCompany;
		}

		return companyName;
	}

	@Override
	public String getCompanyLogoByCompanyName(String mCompanyName) {
		// A blank name such as "  " is rejected like null, so no lookup is made with it.
		if (mContext == null || mCompanyName == null || mCompanyName.trim().length() <= 0) {
			return null;
		}
		
		String logoUrl = null;

		GetCompanyLogoAPI mGetCompanyLogoAPI = GetCompanyLogoAPI.getInstance(mContext);
		if (mGetCompanyLogoAPI != null) {
			logoUrl = mGetCompanyLogoAPI.getCompanyLogo(mCompanyName);
		}

		return logoUrl;
	}

}
