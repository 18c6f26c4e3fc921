/*
 * Supplies one shared card-list builder whose rows come from ContactDialogListAdapter. All view
 * building and updating is inherited.
 */
package com.obtedor.xcard.ui.list;

import android.content.Context;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.callback.CardListCallback;
import com.obtedor.xcard.ui.list.adapter.BaseCardListAdapter;
import com.obtedor.xcard.ui.list.adapter.ContactDialogListAdapter;

import java.util.List;

public class ContactDialogList extends BaseCardList {
	
	private static ContactDialogList mInstance = null;
	
	/**
	 * The instance is created on the first call, and that same one is returned on every later
	 * call.
	 */
	public static ContactDialogList getInstance(){
		if(mInstance == null){
			mInstance = new ContactDialogList();
		}
		return mInstance;
	}
	
	protected ContactDialogList(){
		
	}

	@Override
	protected BaseCardListAdapter createAdapter(Context context,
			List<CardModel> cardList, CardListCallback listener) {
		return new ContactDialogListAdapter(context, cardList, listener);
	}

}
