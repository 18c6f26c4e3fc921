/*
 * Draws one template attribute of a card straight onto a canvas, using the same field mapping
 * CardView uses for its views. drawChild scales the attribute's box into canvas units. It then
 * sends the logo to drawLogo, or fetches the field text through getItemText and draws it clipped
 * to the box. getItemText reads single fields directly and joins address parts and lists. Only one
 * shared instance exists, and it holds no state.
 */
package com.obtedor.xcard.ui.card.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.TemplateAttrModel;
import com.obtedor.xcard.http.CacheImpl;
import com.obtedor.xcard.http.InterfaceCache;
import com.ralbera.middleware.cache.ImageCache;

import java.util.List;

/**
 * Draws a card field named by the template attribute's item, which is the card's JSON key (name,
 * jobTitle, companyName, col2 = department, address, zipcode, mobilephone, telephone, fax, email,
 * col1 = company e-mails, qq, msn, web, logoImage). Text is one line in the attribute's colour,
 * size and weight, clipped to its box; the logo is drawn into its box once downloaded.
 */
public class CardItem implements ICardItem {

	/**
	 * Created on the first getInstance call. It holds no fields, so sharing it across cards is
	 * harmless.
	 */
	private static CardItem mInstance = null;

	public static ICardItem getInstance() {
		if (null == mInstance) {
			mInstance = new CardItem();
		}
		return mInstance;
	}

	private CardItem() {
	}

	@Override
	public void drawChild(Context context, Canvas canvas, CardModel card, TemplateAttrModel item, double scaleX,
			double scaleY) {
		if (null == canvas || null == card || null == item || null == item.mName) {
			return;
		}
		// Example: mXPos 45 and mWidth 90 with scaleX 2.0 give a box from 90 to 270 horizontally.
		RectF box = new RectF((float) (item.mXPos * scaleX), (float) (item.mYPos * scaleY),
				(float) ((item.mXPos + item.mWidth) * scaleX), (float) ((item.mYPos + item.mHeight) * scaleY));
		if ("logoImage".equals(item.mName)) {
			drawLogo(context, canvas, card.mLogo, box);
			return;
		}
		String text = getItemText(card, item.mName);
		if (null == text || text.length() <= 0) {
			return;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(parseColor(item.mColor));
		// The font follows the vertical scale only, so a card stretched unevenly keeps text sized
		// to the box height.
		paint.setTextSize((float) (item.mFontSize * scaleY));
		if (TemplateAttrModel.KHH_FONT_TYPE_BOLD == item.mFontType) {
			paint.setTypeface(Typeface.DEFAULT_BOLD);
		}
		// Save and restore limit the clip to this text, so later items are not clipped by this
		// box.
		canvas.save();
		canvas.clipRect(box);
		// ascent is negative, so box.top - ascent puts the baseline low enough for the tallest
		// glyph's top to touch the box's top.
		canvas.drawText(text, box.left, box.top - paint.ascent(), paint);
		canvas.restore();
	}

	/**
	 * Only a logo already downloaded to a local file is drawn.
	 */
	private void drawLogo(Context context, Canvas canvas, String url, RectF box) {
		if (null == context || null == url || box.width() <= 0 || box.height() <= 0) {
			return;
		}
		InterfaceCache cache = CacheImpl.getInstance(context);
		ImageCache imageCache = ImageCache.getInstance();
		// The cache maps the logo URL to a local file path. A null path means the logo is not
		// downloaded yet, so nothing is drawn.
		String path = (null == cache) ? null : cache.get(url);
		if (null == path || null == imageCache) {
			return;
		}
		// Decoded for the box size, then stretched into the box by drawBitmap.
		Bitmap logo = imageCache.getImageFromCache(path, (int) box.width(), (int) box.height());
		if (null != logo) {
			canvas.drawBitmap(logo, null, box, null);
		}
	}

	/**
	 * "#rrggbb" as the template gives it; black when missing or unreadable.
	 */
	private static int parseColor(String color) {
		try {
			// A null colour throws on trim and lands in the catch, like unreadable text.
			return Color.parseColor(color.trim());
		} catch (Exception e) {
			return Color.BLACK;
		}
	}

	/**
	 * The text a card shows for an item; null for the logo and for unknown items. Also used by
	 * CardView, which shows the same fields as views.
	 */
	public static String getItemText(CardModel card, String name) {
		if (null == card || null == name) {
			return null;
		}
		switch (name) {
		case "name":
			return card.mName;
		case "jobTitle":
			return card.mTitle;
		case "companyName":
			return card.mCompany;
		case "col2":
			return card.mDepartment;
		case "address":
			// The address parts are joined with no separator, so "广东", "深圳" and "南山路1号" become
			// "广东深圳南山路1号".
			return joinParts("", card.mProvince, card.mCity, card.mDetailAddress);
		case "zipcode":
			return card.mZipCode;
		case "mobilephone":
			return joinList(card.mMoblieList);
		case "telephone":
			return joinList(card.mTelephoneList);
		case "fax":
			return joinList(card.mFaxList);
		case "email":
			return joinList(card.mEmailList);
		case "col1":
			return joinList(card.mCoEmailList);
		case "qq":
			return card.mQQ;
		case "msn":
			return card.mMSN;
		case "web":
			return card.mWebPage;
		default:
			return null;
		}
	}

	private static String joinList(List<String> values) {
		// Example: ["a", " ", "b"] gives "a, b". An empty list gives "", which callers treat as
		// nothing to show.
		return (null == values) ? null : joinParts(", ", values.toArray(new String[values.size()]));
	}

	/**
	 * Skips null and blank parts.
	 */
	private static String joinParts(String separator, String... parts) {
		StringBuffer text = new StringBuffer();
		for (String part : parts) {
			if (null != part && part.trim().length() > 0) {
				if (text.length() > 0) {
					text.append(separator);
				}
				text.append(part.trim());
			}
		}
		// When every part is null or blank the result is "", not null.
		return text.toString();
	}
}
