/*
 * Lists the user's own cards and looks up a template by id for the card list screen. The single
 * shared instance is built from the application Context. It keeps a MyCardDataControl and a
 * TemplateDBManager taken once at construction. Each method returns null when its dependency is
 * missing.
 */
package com.obtedor.xcard.activity.implement;

import android.content.Context;

import com.obtedor.xcard.activity.interfaces.MyCardsActivityInterface;
import com.obtedor.xcard.data.MyCardDataControl;
import com.obtedor.xcard.database.manager.TemplateDBManager;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.TemplateModel;

import java.util.List;

public class MyCardsActivityImpl implements MyCardsActivityInterface {
	private static MyCardsActivityImpl mInstance = null;
	private MyCardDataControl mDataControl = null;
	private TemplateDBManager mTemplateModelDB = null;

	private MyCardsActivityImpl(Context context) {
		if (context != null) {
			mDataControl = MyCardDataControl.getInstance(context);
			mTemplateModelDB = TemplateDBManager.getInstance(context);
		}
	}
	
	public static MyCardsActivityImpl getInstance(Context context) {
		if (mInstance == null) {
			// Passing the application Context means the helpers fetched in the constructor receive
			// that Context and not a specific activity.
			mInstance = new MyCardsActivityImpl(context.getApplicationContext());
		}
		
		return mInstance;
	}
	
	@Override
	public List<CardModel> getMyCards() {
		if (mDataControl == null) {
			return null;
		}
		return mDataControl.getMyCardList();
	}

	@Override
	public TemplateModel getTemplateModel(int templateModelID) {
		TemplateModel mTemplateModel = null;
		
		// Template ids of zero or below are never looked up and give null, the same as a missing
		// template.
		if ((mTemplateModelDB != null) && (templateModelID > 0)) { 
			mTemplateModel = mTemplateModelDB.getTemplate(templateModelID);
		}
		
		return mTemplateModel;
	}

}
