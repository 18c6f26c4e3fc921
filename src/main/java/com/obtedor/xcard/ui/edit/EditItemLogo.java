/*
 * Image row bound to a card's logo. getUri supplies mLogo for display, and doSaveByTag writes a
 * String tag back into mLogo.
 */
package com.obtedor.xcard.ui.edit;

import android.content.Context;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.BaseEditItemImage;

public class EditItemLogo extends BaseEditItemImage {

	public EditItemLogo(Context context) {
		super(context);
	}

	@Override
	protected <T> String getUri(T obj) {
		if (obj == null) {
			return null;
		}
		CardModel model = (CardModel) obj;
		return model.mLogo;
	}

	@Override
	protected <T> void doSaveByTag(Object tag, T obj) {
		// A null tag leaves the current logo unchanged; a non-String tag throws ClassCastException
		// on the cast below.
		if (obj == null || tag == null) {
			return;
		}
		CardModel model = (CardModel) obj;
		model.mLogo = (String) tag;
	}

}
