/*
 * Saves, adds and deletes cards for the card editor. Private cards go to PrivateCardDataControl
 * after conversion to PrivateCardModel, and the user's own cards go to MyCardDataControl. Both
 * controls are looked up once in the constructor of the single shared instance, which is only
 * built from a non-null Context. It also hands out the default template from TemplateDataControl.
 */
package com.obtedor.xcard.activity.implement;

import android.content.Context;

import com.obtedor.xcard.activity.interfaces.ModifyCardActivityInterface;
import com.obtedor.xcard.data.MyCardDataControl;
import com.obtedor.xcard.data.PrivateCardDataControl;
import com.obtedor.xcard.data.TemplateDataControl;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.PrivateCardModel;
import com.obtedor.xcard.database.model.TemplateModel;

public class ModifyCardActivityImpl implements ModifyCardActivityInterface {
	private static ModifyCardActivityImpl mInstance = null;
	private Context mContext = null;
	private MyCardDataControl myCardDataControl = null;
	private PrivateCardDataControl mPrivateCardDataControl = null;
	
	private ModifyCardActivityImpl(Context context) {
		mContext = context;
		myCardDataControl = MyCardDataControl.getInstance(mContext);
		mPrivateCardDataControl = PrivateCardDataControl.getInstance(mContext);
	}

	public static ModifyCardActivityImpl getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new ModifyCardActivityImpl(context);
		}
		return mInstance;
	}
	
	@Override
	public boolean saveCard(boolean isPrivateCard, CardModel cardModel) {
		// Saving requires both controls to be present, even though only one of them is used for a
		// given card.
		if (cardModel == null || myCardDataControl == null || mPrivateCardDataControl == null) {
			return false;
		}
		
		boolean saved = false;
		
		if (isPrivateCard) {
			// The card is first converted with PrivateCardModel.getPrivateCard. A null conversion
			// leaves saved false and nothing is written.
			PrivateCardModel privateCardModel = PrivateCardModel.getPrivateCard(cardModel);
			if (privateCardModel != null) {
				saved = mPrivateCardDataControl.updatePrivateCard(privateCardModel);
			}
		} else {
			saved = myCardDataControl.updateCard(cardModel);
		}
		
		return saved;
	}

	@Override
	public boolean deleteCard(boolean isPrivateCard,CardModel cardModel) {
		// Cards without a positive id give false, and no delete is attempted.
		if (cardModel == null || cardModel.mId <= 0) {
			return false;
		}
		
		// Private cards are removed through deletePrivateCard and the user's own cards through
		// delCard; both take only the id.
		return isPrivateCard ? mPrivateCardDataControl.deletePrivateCard(cardModel.mId) : myCardDataControl.delCard(cardModel.mId);
	}

	@Override
	public boolean addCard(boolean isPrivateCard,CardModel cardModel) {
		if (cardModel == null) {
			return false;
		}
		
		boolean saved = false;
		
		if (isPrivateCard) {
			PrivateCardModel privateCardModel = PrivateCardModel.getPrivateCard(cardModel);
			if (privateCardModel != null) {
				saved = mPrivateCardDataControl.addPrivateCard(privateCardModel);
			}
		} else {
			// The model is passed as given, with no id check, unlike delete.
			saved = myCardDataControl.addCard(cardModel);
		}
		
		return saved;
	}

	@Override
	public TemplateModel getDefaultTemplateModel() {
		// Stays null when the Context or the template control is missing.
		TemplateModel templateModel = null;
		if (mContext != null) {
			TemplateDataControl templateDataControl =  TemplateDataControl.getInstance(mContext);
			if (templateDataControl != null) {
				templateModel = templateDataControl.getDefaultTemplateModel();
			}
		}

		return templateModel;
	}

	@Override
	public String getUribySlideIndex(int slideIndex) {
		return null;
	}

}
