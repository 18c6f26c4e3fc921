/*
 * Lays a card out as two layers. The bottom layer is a full-size image of the template. Above it
 * sits an item layer fixed at the 450x270 design size, whose children use the template attributes'
 * positions directly. onSizeChanged scales the item layer to the view's real size, so positions
 * and font sizes follow the card. setCard and updateCard go through showCard, which reloads the
 * background only when needed and then rebuilds every item view. loadUpdatedBackground later
 * retries a background that has not finished.
 */
package com.obtedor.xcard.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.TemplateAttrModel;
import com.obtedor.xcard.ui.MyImageView;
import com.obtedor.xcard.ui.card.item.CardItem;
import com.obtedor.xcard.util.ToastUtil;
import com.ralbera.middleware.util.NetworkUtil;

/**
 * Shows a card as views: the template image as background and a text (or the logo) for each
 * template attribute, laid out in the 450x270 template space and scaled to the view's size. The
 * size is always set from outside.
 */
public class CardView extends FrameLayout {

	/**
	 * Size of the template coordinate space. Attribute positions, sizes and font sizes are given
	 * in these units.
	 */
	private static final int KHH_CARD_DESIGN_WIDTH = 450;
	private static final int KHH_CARD_DESIGN_HEIGHT = 270;

	private MyImageView mBackground = null;
	private FrameLayout mItemLayer = null;
	private CardModel mCard = null;
	/**
	 * URL of the background last requested. showCard compares against it to avoid reloading the
	 * same image.
	 */
	private String mBackgroundUrl = null;

	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBackground = new MyImageView(context);
		mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(mBackground, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mItemLayer = new FrameLayout(context);
		// Pivot at the top-left, so scaling keeps item margins lined up with the background's
		// corner instead of shrinking toward the centre.
		mItemLayer.setPivotX(0);
		mItemLayer.setPivotY(0);
		addView(mItemLayer, new LayoutParams(KHH_CARD_DESIGN_WIDTH, KHH_CARD_DESIGN_HEIGHT));
	}

	/**
	 * The progress bar is hidden once the template image is shown; isStartTimer lets the image poll
	 * for a download that is still running.
	 */
	public void setCard(View progressBar, CardModel card, boolean isOpenLinkify, boolean isStartTimer) {
		mBackground.setNeedStartTimer(isStartTimer);
		showCard(progressBar, card, isOpenLinkify);
	}

	public void setCard(CardModel card, boolean isOpenLinkify, boolean isStartTimer) {
		setCard(null, card, isOpenLinkify, isStartTimer);
	}

	public void updateCard(CardModel card, boolean isOpenLinkify) {
		showCard(null, card, isOpenLinkify);
	}

	/**
	 * 模板刷新标识，值为true为已刷新
	 */
	public boolean getTemplateRefresh() {
		return mBackground.getRefreshedFlag();
	}

	/**
	 * With the tips on (the screen is showing), a template image not shown yet is asked for again,
	 * and a missing network is told.
	 */
	public void loadUpdatedBackground(boolean isShowNetTips) {
		mBackground.setmIsShowNetTips(isShowNetTips);
		// Retries only when the tips are on, a URL is known and the image has not refreshed. The
		// request is made even with no network, after the toast.
		if (isShowNetTips && null != mBackgroundUrl && !mBackground.getRefreshedFlag()) {
			if (!NetworkUtil.IsNetworkAvailable(getContext())) {
				ToastUtil.showToast(getContext(), Toast.LENGTH_SHORT, R.string.network_error);
			}
			mBackground.setImageURI(Uri.parse(mBackgroundUrl));
		}
	}

	private void showCard(View progressBar, CardModel card, boolean isOpenLinkify) {
		mCard = card;
		String url = (null == card || null == card.mTemplate) ? null : card.mTemplate.mImageUrl;
		// A card without a template image clears both the URI and the bitmap, so no earlier card's
		// background stays visible.
		if (null == url || url.length() <= 0) {
			mBackground.setImageURI(null);
			mBackground.setImageBitmap(null);
		} else if (!url.equals(mBackgroundUrl) || !mBackground.getRefreshedFlag()) {
			if (null != progressBar) {
				mBackground.setImageURI(Uri.parse(url), progressBar);
			} else {
				mBackground.setImageURI(Uri.parse(url));
			}
		}
		mBackgroundUrl = url;
		showItems(isOpenLinkify);
	}

	private void showItems(boolean isOpenLinkify) {
		// Cleared first so that a repeated showCard replaces the items instead of stacking them.
		mItemLayer.removeAllViews();
		if (null == mCard || null == mCard.mTemplate || null == mCard.mTemplate.mAttrList) {
			return;
		}
		for (TemplateAttrModel item : mCard.mTemplate.mAttrList) {
			LayoutParams params = new LayoutParams(item.mWidth, item.mHeight);
			params.leftMargin = item.mXPos;
			params.topMargin = item.mYPos;
			View view = createItemView(item, params, isOpenLinkify);
			if (null != view) {
				mItemLayer.addView(view);
			}
		}
	}

	/**
	 * Phone numbers, e-mail and web addresses become links when isOpenLinkify is set.
	 */
	private View createItemView(TemplateAttrModel item, LayoutParams params, boolean isOpenLinkify) {
		if ("logoImage".equals(item.mName)) {
			if (null == mCard.mLogo || mCard.mLogo.length() <= 0) {
				return null;
			}
			MyImageView logo = new MyImageView(getContext());
			logo.setLayoutParams(params);
			logo.setImageURI(Uri.parse(mCard.mLogo));
			return logo;
		}
		String text = CardItem.getItemText(mCard, item.mName);
		if (null == text || text.length() <= 0) {
			return null;
		}
		TextView textView = new TextView(getContext());
		textView.setLayoutParams(params);
		textView.setPadding(0, 0, 0, 0);
		textView.setIncludeFontPadding(false);
		textView.setSingleLine(true);
		// Pixels in template space. The item layer's scale converts them to screen size along with
		// the positions.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.mFontSize);
		// A null or unparsable colour throws, and the text falls back to black.
		try {
			textView.setTextColor(Color.parseColor(item.mColor.trim()));
		} catch (Exception e) {
			textView.setTextColor(Color.BLACK);
		}
		if (TemplateAttrModel.KHH_FONT_TYPE_BOLD == item.mFontType) {
			textView.setTypeface(Typeface.DEFAULT_BOLD);
		}
		textView.setText(text);
		if (isOpenLinkify) {
			Linkify.addLinks(textView, Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS);
		}
		return textView;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: a 900x540 view gives scales of 2.0 and 2.0, so an item at (10, 20) in template
		// space appears at (20, 40).
		mItemLayer.setScaleX(w * 1.0f / KHH_CARD_DESIGN_WIDTH);
		mItemLayer.setScaleY(h * 1.0f / KHH_CARD_DESIGN_HEIGHT);
	}
}
