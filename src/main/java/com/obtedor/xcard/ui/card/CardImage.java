/*
 * Renders a card model into a bitmap of the requested size and caches it by model id and
 * dimensions. create() first checks the shared ImageCache. Otherwise it draws the template image,
 * then each template attribute through the item handler, scaling from a 450 by 270 layout.
 */
package com.obtedor.xcard.ui.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.TemplateAttrModel;
import com.obtedor.xcard.ui.card.item.CardItem;
import com.obtedor.xcard.ui.card.item.ICardItem;
import com.ralbera.middleware.cache.ImageCache;

public class CardImage {

	private static CardImage mInstance = null;

	private Context mContext = null;

	private CardImage(Context context) {
		mContext = context;
	}

	public static CardImage getInstance(Context context) {
		if (mInstance == null && context != null) {
			// Keeps the application context, so the singleton does not hold onto the caller's
			// activity; later calls ignore their context argument.
			mInstance = new CardImage(context.getApplicationContext());
		}

		return mInstance;
	}

	public <T> Bitmap create(CardModel model, int width, int height) {
		if (model == null) {
			return null;
		}

		String key = createKey(model, width, height);

		ImageCache bitmapCache = ImageCache.getInstance();
		if (bitmapCache == null) {
			return null;
		}

		Bitmap img = (Bitmap) bitmapCache.getFromCache(key);
		if (img != null) {
			return img;
		}

		// The bitmap is only cached after full drawing, so a blank result from the early returns
		// below is redrawn on the next call.
		Bitmap card = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		if (card == null) {
			return null;
		}

		// 无法绘制时返回未缓存的空白图片
		Canvas canvas = new Canvas(card);
		if (canvas == null) {
			return card;
		}
		
		Bitmap templateImg = getTemplateImage(model, width, height);
		if (templateImg == null) {
			return card;
		}
		double realWidth = 450;
		double realHeight = 270;
		// Scale maps the 450x270 layout to the target; width 900 and height 540 give 2.0 on both
		// axes.
		double sacleX = width * 1.0 / realWidth;
		double sacleY = height * 1.0 / realHeight;
		canvas.drawBitmap(templateImg, 0, 0, null);
		
		ICardItem itemHandler = CardItem.getInstance();
		if (itemHandler == null) {
			return card;
		}

		for (TemplateAttrModel item : model.mTemplate.mAttrList) {

			itemHandler.drawChild(mContext, canvas, model, item, sacleX, sacleY);
		}

		bitmapCache.addCache(key, card);
		// Returns the instance held by the cache under this key rather than the local reference.
		card = (Bitmap) bitmapCache.getFromCache(key);

		return card;
	}
	
	private static Bitmap getTemplateImage(CardModel model, int width, int height) { 
		if (model == null || model.mTemplate == null
				|| model.mTemplate.mImageUrl == null
				|| model.mTemplate.mImageUrl.length() <= 0) {
			return null;
		}
		
		ImageCache bitmapCache = ImageCache.getInstance();
		if (bitmapCache == null) {
			return null;
		}
		
		return bitmapCache.getImageFromCache(model.mTemplate.mImageUrl,width, height);
	}

	protected String createKey(CardModel model, int width, int height) {
		if (model == null) {
			return null;
		}

		StringBuffer sb = new StringBuffer();
		if (sb == null) {
			return null;
		}

		// The key joins id, width and height, e.g. id 7 at 900x540 gives "7_900_540", so each size
		// is cached separately.
		sb.append(model.mId);
		sb.append('_');
		sb.append(width);
		sb.append('_');
		sb.append(height);

		return sb.toString();
	}
}
