/*
 * Builds a swipeable card widget. Slide 0 is the card itself, drawn by CardView, and slides 1..n
 * are images from the card's slide list, shown in MyImageView. create() copies Params into fields,
 * finds the child views, sizes them from the screen and container, shows the focused slide and
 * wires gestures. update() repeats the sizing and content steps on a module that is already built.
 * Gestures and a repeating timer share mCurSlideIndex, move it with wraparound and report the new
 * index through the callback.
 */
package com.obtedor.xcard.ui.module;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.CardDetailActivity;
import com.obtedor.xcard.activity.ExchangeActivity;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.CardSlideModel;
import com.obtedor.xcard.ui.GestureLinearLayout;
import com.obtedor.xcard.ui.MyImageView;
import com.obtedor.xcard.ui.callback.CardModuleCallback;
import com.obtedor.xcard.ui.card.CardView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Subclasses can swap the layout, the child view ids and the two container backgrounds by
 * overriding the protected getters below.
 */
public class CardModule extends BaseModule {

	@Override
	protected int getViewResId() {
		return R.layout.module_card;
	}

	protected int getCardContainerResId() {
		return R.id.card_module_linearLayout_card_container;
	}

	protected int getCardViewResId() {
		return R.id.card_module_content_cardView;
	}

	protected int getImageViewResId() {
		return R.id.card_module_card_content_imageView;
	}

	protected int getCardContainerBackgroundResId() {
		return R.drawable.card_bg;
	}

	protected int getDefaultCardContainerBackgroundResId() {
		return R.drawable.card_shade;
	}

	/**
	 * Input read by create() and update(). mWidth and mHeight take pixel sizes or the FIT
	 * constants below, and mFocusSlideIndex is clamped by correctIndex().
	 */
	public class Params {
		public CardModel mCard = null;
		public int mWidth = 0;
		public int mHeight = 0;
		public int mFocusSlideIndex = 0;
		public boolean mIsOpenLinkify = false;
		public boolean mIsForbiddenFling = false;
		public boolean mIsShowDefaultBackground = true;
		public boolean mIsShowCardModuleProgressBar = false;
		public boolean mIsStartTimerRefreshed = true;
		public View.OnClickListener mSendButtonClickListener = null;
		public CardModuleCallback mCallback = null;
		public boolean isShowNetTips =true;
	}

	private GestureLinearLayout mCardContainer = null;
	private CardView mCardView = null;
	private MyImageView mMyImageView = null;
	private CardModel mCard = null;
	private Button mSendButton = null;
	private int mCurSlideIndex = 0;
	private int mLayoutWidth = 0;
	private int mLayoutHeight = 0;
	private int mCardLayoutWidth = 0;
	private int mCardLayoutHeight = 0;
	/**
	 * A width of -1 means screen width, a height of -1 means screen height, and a height of -2
	 * means 0.6 of the computed card width. The two -1 constants are each tested only against
	 * their own argument.
	 */
	public final static int KHH_CARD_WIDTH_FIT_SCREEN = -1;
	public final static int KHH_CARD_HEIGHT_FIT_SCREEN = -1;
	public final static int KHH_CARD_HEIGHT_FIT_WIDTH = -2;
	private final double KHH_CARD_HEIGHT_DIVIDE_WIDTH = 0.6;
	private boolean mIsOpenLinkify = false;
	/**
	 * Minimum horizontal travel in pixels for a fling to change slide; a swipe from x=300 to x=250
	 * passes because 300 > 250 + 20.
	 */
	private final int KHH_FLINE_LENGTH = 20;
	private boolean mIsForbiddenFling = false;
	private boolean mIsShowBackground = false;
	private CardModuleCallback mGestureCallback = null;
	/**
	 * Passed to CardView.setCard() when the card face is first bound.
	 */
	private boolean mIsStartTimer = false;
	private Timer mAutoSlideTimer = null;

	private View mProgressBar = null;
	private boolean mIsShowCardModuleProgressBar = false;

	public CardModule(Context context) {
		super(context);
	}

	/**
	 * Order matters: the background reads flags from setParams(), sizing needs the container found
	 * by initElements(), and the first slide needs those sizes. With a null params or card no
	 * child views are looked up, so a later update() returns null.
	 */
	public View create(final Params params) {
		createView();

		if (params == null || params.mCard == null) {
			return mView;
		}
		setParams(params);
		initElements();
		checkSendButton(params);
		setCardContainerBackground();
		calculateCardWidthHeight(params.mWidth, params.mHeight);
		initCardView(params.mFocusSlideIndex);
		initGestureDector();

		if (mContext instanceof ExchangeActivity) {
			if (params.mIsShowCardModuleProgressBar) {
				switchProgressBar(true);
			}
		}
		// A fling-forbidden card never auto-advances either.
		if (!mIsForbiddenFling) {
			initTimer();
		}
		return mView;
	}

	/**
	 * Showing the bar hides the card container. Hiding it only brings the container back; the
	 * bar's own visibility is left unchanged.
	 */
	public void switchProgressBar(boolean isShowProgressBar) {
		if (mView == null || mProgressBar == null) {
			return;
		}
		if (isShowProgressBar) {
			mProgressBar.setBackgroundResource(R.drawable.card_bg);
			setProgressBarHeight();
			mProgressBar.bringToFront();
			if (mCardContainer != null) {
				mCardContainer.setVisibility(View.GONE);
			}
		} else {
			if (mCardContainer != null) {
				mCardContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Runs only inside ExchangeActivity or CardDetailActivity, which also makes the cast to
	 * Activity below valid. The existing timer is purged first, so calling this again after every
	 * tap or fling keeps a single schedule whose first tick is five seconds later.
	 */
	public void initTimer() {
		if (!(ExchangeActivity.class.isInstance(mContext) || CardDetailActivity.class
				.isInstance(mContext))) {
			return;
		}
		purgeTimer();
		if (mAutoSlideTimer == null) {
			mAutoSlideTimer = new Timer();
			if (mAutoSlideTimer == null) {
				return;
			}
		}
		// Auto-advance the slides every 5 seconds on the UI thread
		mAutoSlideTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				((Activity) mContext).runOnUiThread(runnable);
			}
		}, 5000, 5000);
	}

	/**
	 * Runs on the UI thread because it changes view visibility. Each tick advances like a leftward
	 * fling and reports the new index.
	 */
	final Runnable runnable = new Runnable() {

		@Override
		public void run() {
			moveNextSlide();

			if (mGestureCallback != null)
				mGestureCallback.onFling(mCurSlideIndex);
		}
	};

	/**
	 * A cancelled java.util.Timer cannot schedule new tasks, so the field is cleared so that
	 * initTimer() creates a fresh one.
	 */
	public void purgeTimer() {
		if (mAutoSlideTimer != null) {
			mAutoSlideTimer.cancel();
			mAutoSlideTimer.purge();
			mAutoSlideTimer = null;
		}
	}

	/**
	 * The wrapper stores the card as the clicked view's tag before delegating, so the supplied
	 * listener can read which card was sent via getTag(). With no listener the button is hidden.
	 */
	private void checkSendButton(final Params params) {
		if (params == null) {
			return;
		}
		if (mSendButton == null) {
			return;
		}
		if (params.mSendButtonClickListener != null) {
			mSendButton.setVisibility(View.VISIBLE);
			mSendButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v == null) {
						return;
					}
					v.setTag(params.mCard);
					if (params.mSendButtonClickListener != null) {
						params.mSendButtonClickListener.onClick(v);
					}
				}
			});
		} else {
			mSendButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns null unless create() found the container, card view and image view. Unlike create(),
	 * it leaves the gesture detector and timer alone, and it rebinds slide 0 through updateCard()
	 * rather than setCard().
	 */
	public View update(final Params params) {
		if (mView == null || mCardContainer == null || mCardView == null
				|| mMyImageView == null) {
			return null;
		}
		if (params == null || params.mCard == null) {
			return mView;
		}
		setParams(params);
		checkSendButton(params);
		setCardContainerBackground();
		calculateCardWidthHeight(params.mWidth, params.mHeight);
		updateCardView(params.mFocusSlideIndex);
		return mView;
	}

	/**
	 * Sizes and focus index are not stored here; they are applied directly by the callers.
	 */
	private void setParams(final Params params) {
		if (params == null) {
			return;
		}
		mCard = params.mCard;
		mIsOpenLinkify = params.mIsOpenLinkify;
		mIsForbiddenFling = params.mIsForbiddenFling;
		mIsShowBackground = params.mIsShowDefaultBackground;
		mGestureCallback = params.mCallback;
		mIsStartTimer = params.mIsStartTimerRefreshed;
		mIsShowCardModuleProgressBar = params.mIsShowCardModuleProgressBar;
	}

	public void setCardContainerBackground() {
		if (mCardContainer == null) {
			return;
		}
		// True selects the shade drawable and false the card_bg drawable.
		if (mIsShowBackground) {
			mCardContainer.setBackgroundResource(getDefaultCardContainerBackgroundResId());
		} else {
			mCardContainer.setBackgroundResource(getCardContainerBackgroundResId());
		}
	}

	public void updateCardContainerBackground(boolean isShowBackground) {
		if (mCardContainer == null) {
			return;
		}
		mIsShowBackground = isShowBackground;
		setCardContainerBackground();
	}

	/**
	 * Lookup stops at the first missing view, and later fields stay null. For example, without a
	 * send button mProgressBar is never set, so switchProgressBar() does nothing.
	 */
	private void initElements() {
		if (mView == null) {
			return;
		}

		mCardContainer = (GestureLinearLayout) mView.findViewById(getCardContainerResId());
		if (mCardContainer == null) {
			return;
		}
		mCardView = (CardView) mView.findViewById(getCardViewResId());
		if (mCardView == null) {
			return;
		}
		mMyImageView = (MyImageView) mView.findViewById(getImageViewResId());
		if (mMyImageView == null) {
			return;
		}
		mMyImageView.setNotRefreshAtShowing(true);
		mSendButton = (Button) mView.findViewById(R.id.card_module_send_buttn);
		if (mSendButton == null) {
			return;
		}
		mProgressBar = mView
				.findViewById(R.id.card_module_relativeLayout_progressBar);
		if (mProgressBar == null) {
			return;
		}
	}

	@SuppressWarnings("deprecation")
	private void calculateCardWidthHeight(int inputWidth, int inputHeight) {
		if (mCardView == null || mCardContainer == null) {
			return;
		}
		final Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		if (display == null) {
			return;
		}
		final int screenWidth = display.getWidth();
		final int screenHeight = display.getHeight();

		int width = inputWidth;
		int height = inputHeight;
		if (KHH_CARD_WIDTH_FIT_SCREEN == width) {
			width = screenWidth;
		}
		if (KHH_CARD_HEIGHT_FIT_SCREEN == height) {
			height = screenHeight;
		}
		mLayoutWidth = width;
		mLayoutHeight = height;
		RelativeLayout.LayoutParams containerLp = (RelativeLayout.LayoutParams) mCardContainer
				.getLayoutParams();
		if (containerLp == null) {
			return;
		}
		mCardLayoutWidth = width - mCardContainer.getPaddingLeft()
				- mCardContainer.getPaddingRight() - containerLp.leftMargin
				- containerLp.rightMargin;

		if (KHH_CARD_HEIGHT_FIT_WIDTH == height) {
			mCardLayoutHeight = (int) (mCardLayoutWidth * KHH_CARD_HEIGHT_DIVIDE_WIDTH);
		} else {
			mCardLayoutHeight = height - mCardContainer.getPaddingTop()
					- mCardContainer.getPaddingBottom()
					- containerLp.leftMargin - containerLp.rightMargin;
		}
	}

	/**
	 * The clamped index becomes the current slide only after that slide is shown.
	 */
	protected void initCardView(final int focusSlideIndex) {
		int ret = correctIndex(focusSlideIndex);
		initSlide(ret);
		mCurSlideIndex = ret;
	}

	protected void updateCardView(final int focusSlideIndex) {
		int ret = correctIndex(focusSlideIndex);
		updateSlide(ret);
		mCurSlideIndex = ret;
	}

	/**
	 * With a card holding 2 slides, the count is 3, so an index of 5 becomes 2 and -1 becomes 0.
	 */
	private int correctIndex(int focusSlideIndex) {
		int count = countSlideNum(mCard);
		int ret = focusSlideIndex;
		if (count <= 0) {
			ret = 0;
		} else if (focusSlideIndex < 0) {
			ret = 0;
		} else if (focusSlideIndex >= count) {
			ret = count - 1;
		}
		return ret;
	}

	/**
	 * First display: slide 0 binds the card content through setCard().
	 */
	private void initSlide(final int index) {
		if (index == 0) {
			showCardView();
		} else {
			showImageView(index);
		}

	}

	/**
	 * Used while paging: slide 0 is only made visible and resized, because its content was bound
	 * when the card was first shown.
	 */
	private void changeSlide(final int index) {
		if (index == 0) {
			changCardView();
		} else {
			showImageView(index);
		}

	}

	/**
	 * Used by update(): slide 0 rebinds the content through updateCard().
	 */
	private void updateSlide(int index) {
		if (index == 0) {
			showUpdateCardView();
		} else {
			showImageView(index);
		}
	}

	/**
	 * The extra 1 counts the card face, so a card with a null slide list still has one slide and a
	 * null card has none.
	 */
	public int countSlideNum(final CardModel card) {
		if (card == null) {
			return 0;
		}
		if (card.mSlideList == null) {
			return 1;
		}
		return card.mSlideList.size() + 1;
	}

	protected void showCardView() {
		if (mCard == null || mCardView == null || mMyImageView == null) {
			return;
		}
		mCardView.setVisibility(View.VISIBLE);
		mMyImageView.setVisibility(View.GONE);
		setCardViewWidthHeight();
		// The progress bar is resized only while visible, so it tracks the card size.
		if (mProgressBar != null) {
			if (mProgressBar.getVisibility() == View.VISIBLE) {
				setProgressBarHeight();
			}
		}
		mCardView.setCard(mProgressBar, mCard, mIsOpenLinkify, mIsStartTimer);

	}

	protected void changCardView() {
		if (mCard == null || mCardView == null || mMyImageView == null) {
			return;
		}
		mCardView.setVisibility(View.VISIBLE);
		mMyImageView.setVisibility(View.GONE);
		setCardViewWidthHeight();
	}

	protected void showUpdateCardView() {
		if (mCard == null || mCardView == null || mMyImageView == null) {
			return;
		}
		mCardView.setVisibility(View.VISIBLE);
		mMyImageView.setVisibility(View.GONE);
		setCardViewWidthHeight();
		mCardView.updateCard(mCard, mIsOpenLinkify);
	}

	/**
	 * Looks slides up by their mIndex field, not their list position. An index above the list size
	 * is clamped to the size, and null comes back when no slide carries that mIndex.
	 */
	private CardSlideModel getSlide(final int slideIndex) {
		if (mCard == null || mCard.mSlideList == null
				|| mCard.mSlideList.size() <= 0) {
			return null;
		}
		if (slideIndex < 1) {
			return null;
		}
		int index = slideIndex;
		if (index > mCard.mSlideList.size()) {
			index = mCard.mSlideList.size();
		}
		for (CardSlideModel slide : mCard.mSlideList) {
			if (index == slide.mIndex) {
				return slide;
			}
		}
		return null;
	}

	/**
	 * If the view does not report itself refreshed after setImageURI(), the default_slide
	 * placeholder is shown instead. A slide without a URL leaves the view empty.
	 */
	protected void showImageView(final int slideIndex) {
		if (mCard == null || mCardView == null || mMyImageView == null) {
			return;
		}
		mCardView.setVisibility(View.GONE);
		mMyImageView.setVisibility(View.VISIBLE);

		setImageViewWidthHeight();
		CardSlideModel slide = getSlide(slideIndex);
		if ((slide != null) && (slide.mUrl != null)) {
			mMyImageView.setImageURI(Uri.parse(slide.mUrl), true);
			if(!mMyImageView.getRefreshedFlag())
			{
				mMyImageView.setImageResource(R.drawable.default_slide);
			}
		} else {
			mMyImageView.setImageBitmap(null);
		}
	}

	/**
	 * Applies the card size computed by calculateCardWidthHeight() and creates layout params when
	 * the view has none.
	 */
	private void setImageViewWidthHeight() {
		if (mMyImageView == null) {
			return;
		}
		ViewGroup.LayoutParams lp = mMyImageView.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(
					mCardLayoutWidth,
					mCardLayoutHeight);
		} else {
			lp.width = mCardLayoutWidth;
			lp.height = mCardLayoutHeight;
		}
		mMyImageView.setLayoutParams(lp);
	}

	/**
	 * Same sizing as the image view, so both slide kinds occupy the same area.
	 */
	private void setCardViewWidthHeight() {
		if (mCardView == null) {
			return;
		}
		ViewGroup.LayoutParams lp = mCardView.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(
					mCardLayoutWidth,
					mCardLayoutHeight);
		} else {
			lp.width = mCardLayoutWidth;
			lp.height = mCardLayoutHeight;
		}
		mCardView.setLayoutParams(lp);
	}

	/**
	 * Skipped while the bar is hidden, and the cast requires the bar's view to be a
	 * RelativeLayout. In module progress mode it spans the layout minus the margins only, so 720
	 * width with 20 px margins gives 680. With height -2 it uses 720 × 0.6 = 432; otherwise it
	 * matches the card size.
	 */
	private void setProgressBarHeight() {
		if (mProgressBar == null) {
			return;
		}
		RelativeLayout relativeLayoutProgressBar = (RelativeLayout) mProgressBar;
		if (relativeLayoutProgressBar == null) {
			return;
		}
		if (relativeLayoutProgressBar.getVisibility() == View.GONE
				|| relativeLayoutProgressBar.getVisibility() == View.INVISIBLE) {
			return;
		}

		ViewGroup.LayoutParams lp2 = relativeLayoutProgressBar.getLayoutParams();

		RelativeLayout.LayoutParams containerLp = (RelativeLayout.LayoutParams) mCardContainer
				.getLayoutParams();
		if (containerLp == null) {
			return;
		}
		int layoutWidth = 0;
		int layoutHeight = 0;
		if (mIsShowCardModuleProgressBar) {
			layoutWidth = mLayoutWidth - containerLp.leftMargin
					- containerLp.rightMargin;
			if (KHH_CARD_HEIGHT_FIT_WIDTH == mLayoutHeight) {
				layoutHeight = (int) (mLayoutWidth * KHH_CARD_HEIGHT_DIVIDE_WIDTH);
			} else {
				layoutHeight = mLayoutHeight - containerLp.leftMargin
						- containerLp.rightMargin;
			}
		} else {
			layoutWidth = mCardLayoutWidth;
			layoutHeight = mCardLayoutHeight;
		}

		if (lp2 == null) {
			lp2 = new ViewGroup.LayoutParams(layoutWidth, layoutHeight);
		} else {

			lp2.width = layoutWidth;
			lp2.height = layoutHeight;
		}
		relativeLayoutProgressBar.setLayoutParams(lp2);

	}

	/**
	 * Without a callback no detector is attached, so taps and swipes do nothing while the timer
	 * keeps running. Touch-down, press and scroll stop the timer; tap, fling and long press
	 * restart it. onDown returns true so the detector keeps receiving the rest of the gesture.
	 */
	protected void initGestureDector() {
		if (mCardContainer == null || mGestureCallback == null) {
			return;
		}
		GestureDetector gesture = new GestureDetector(
				new GestureDetector.OnGestureListener() {

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						handleOnSingleTapUp(mGestureCallback);
						initTimer();
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {
						purgeTimer();
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						purgeTimer();
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						initTimer();
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						handleGestureOnFling(e1, e2, velocityX,
								velocityY, mGestureCallback);
						initTimer();
						return false;
					}

					@Override
					public boolean onDown(MotionEvent e) {
						purgeTimer();
						return true;
					}
				});
		mCardContainer.setGestureDetector(gesture);
	}

	private void handleOnSingleTapUp(final CardModuleCallback callback) {
		if (callback != null) {
			callback.onClick(mCard, mCurSlideIndex);
		}
	}

	/**
	 * Treats the argument as a signed horizontal distance: above 20 moves forward, below -20 moves
	 * back, and in between nothing moves but the callback still fires. The result is always true.
	 */
	protected boolean handleGestureOnFling(float distanceX) {
		boolean ret = true;
		if (mIsForbiddenFling) {
			return ret;
		}
		final float kDistanceFline = KHH_FLINE_LENGTH;
		float distance = distanceX - kDistanceFline;
		try {
			if (distance > 0) {
				moveNextSlide();
			} else if (distanceX + kDistanceFline < 0) {
				movePreSlide();
			}
			if (mGestureCallback != null)
				mGestureCallback.onFling(mCurSlideIndex);
		} catch (Exception e) {
			Log.d("XCard Project",
					"CardModule.java,handleGestureOnFling(),exception occur:"
							+ e.getLocalizedMessage());
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * A leftward swipe of more than 20 px moves to the next slide and a rightward one to the
	 * previous slide. The callback is notified even when no move happens, and exceptions are
	 * logged and swallowed. The result is always true.
	 */
	protected boolean handleGestureOnFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY, final CardModuleCallback callback) {
		boolean ret = true;
		if (mIsForbiddenFling) {
			return ret;
		}
		if (e1 == null || e2 == null) {
			return ret;
		}
		try {
			if (e1.getX() > e2.getX() + KHH_FLINE_LENGTH) {
				moveNextSlide();
			} else if (e1.getX() + KHH_FLINE_LENGTH < e2.getX()) {
				movePreSlide();
			}
			if (callback != null) {
				callback.onFling(mCurSlideIndex);
			}
		} catch (Exception e) {
			Log.d("XCard Project",
					"CardModule.java,handleGestureOnFling(),exception occur:"
							+ e.getLocalizedMessage());
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Wraps to the start: with 3 slides, index 2 moves to 0. Because this goes through
	 * changeSlide(), returning to slide 0 does not rebind the card.
	 */
	private void moveNextSlide() {
		int count = countSlideNum(mCard);
		if (count <= 0) {
			return;
		}
		mCurSlideIndex++;
		if (mCurSlideIndex >= count) {
			mCurSlideIndex = 0;
		}
		changeSlide(mCurSlideIndex);
	}

	/**
	 * Wraps to the end: with 3 slides, index 0 moves to 2.
	 */
	private void movePreSlide() {
		int count = countSlideNum(mCard);
		if (count <= 0) {
			return;
		}
		mCurSlideIndex--;
		if (mCurSlideIndex < 0) {
			mCurSlideIndex = count - 1;
		}
		changeSlide(mCurSlideIndex);
	}
	
	/**
	 * 获取模板刷新标识，值为true为已刷新
	 */
	public boolean getTemplateRefreshFlag(){
		// False until initElements() has found the card view.
		return ((mCardView == null) ? false : mCardView.getTemplateRefresh());
	}
	
	/**
	 * Has no effect before the card view has been found.
	 */
	public void setIsShowNetTip(boolean isShowNetTips) {
		if(mCardView != null)
			mCardView.loadUpdatedBackground(isShowNetTips);
	}
	public View getmProgressBar(){
		return mProgressBar;
	}

}
