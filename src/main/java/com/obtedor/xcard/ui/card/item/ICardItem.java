package com.obtedor.xcard.ui.card.item;

import android.content.Context;
import android.graphics.Canvas;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.TemplateAttrModel;

/**
 * Draws one template attribute of a card onto a canvas.
 */
public interface ICardItem {
	/**
	 * The attribute's box and font size are in the 450x270 template space, scaled by scaleX and
	 * scaleY.
	 */
	void drawChild(Context context, Canvas canvas, CardModel card, TemplateAttrModel item, double scaleX,
			double scaleY);
}
