/*
 * Callback reporting a fling by int type, or a typed click on a card.
 */
package com.obtedor.xcard.ui.callback;

import com.obtedor.xcard.database.model.CardModel;

public interface CardModuleCallback {
	
	public void onFling(int type);
	
	public void onClick(CardModel item, int type);
	
}
