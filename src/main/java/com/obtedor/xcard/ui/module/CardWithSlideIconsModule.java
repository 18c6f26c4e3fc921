/*
 * Builds a composite view that stacks a card view from CardModule above or beside a row of
 * slide-position dots from SlideIconsModule, each placed in its own container of the inflated
 * layout. create() must run first: it builds the view, finds both containers, adds the dots and
 * then the card. CardModule events come back through one inner callback. A fling moves the
 * highlighted dot and is then forwarded to the caller's callback. A click goes to the caller or,
 * when there is none, opens a preview screen. The remaining public methods pass straight through
 * to the card module.
 */
package com.obtedor.xcard.ui.module;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.MainWindowActivity;
import com.obtedor.xcard.activity.PreviewAcitivty;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.ui.callback.CardModuleCallback;

public class CardWithSlideIconsModule extends BaseModule{
	
	//############################################
	// Attributes													
	//############################################
	//######## Resource ########
	private CardModule      mCardModule        = null; 
	private SlideIconsModule mSlideIconsModule = null;
	//######## Elements ########
	private LinearLayout    mCardContainer       = null;
	private LinearLayout    mSlideIconsContainer = null;
	//#### Callback ####
	private CardModuleCallback mCallback = null;
	
	
	
	
	//############################################
	// Default Constructor	
	//############################################ 
	public CardWithSlideIconsModule(Context context){
		super(context);
		//new source
		mCardModule = new CardModule(context);
		mSlideIconsModule = new SlideIconsModule(context);
	}
	
	
	
	
	//############################################
	// Adjustable Function												
	//############################################
	//######## R.xx.xxx ########
	@Override
	protected int getViewResId(){
		// Chooses the _240 layout only when MainWindowActivity.size times 0.86 lies between 319
		// and 320 inclusive. For example, size 372 gives 319.92 and picks it, while size 400 gives
		// 344 and picks the default layout.
		return (((MainWindowActivity.size * 0.86 <= 320) && (319 <= MainWindowActivity.size * 0.86))
				?R.layout.module_card_with_slide_icons_240:R.layout.module_card_with_slide_icons);
	}
	
	protected int getCardContainerResId(){
		return R.id.card_with_slide_icons_module_linearLayout_card_container;
	}
	
	protected int getSlideIconsContainerResId(){
		return R.id.card_with_slide_icons_module_linearLayout_slide_icons_container;
	}
	
	
	
	
	//#############################################
	//  Public Function
	//#############################################					
	public View create(final CardModel card, final int focusSlideIndex, 
			final boolean isShowDefalultBg, final boolean isShowCardModuleProgressBar,
			CardModuleCallback callback){
		//#### CreateView ####
		createView();
		//#### Init Elements ####
		initElements();
		// If either sub-module is missing, the bare inflated view is returned with nothing added,
		// and the caller's callback is not stored.
		if (mCardModule == null || mSlideIconsModule == null){
			return mView;
		}
		mCallback = callback;
		//#### Count Slides ####
		int totalNum = mCardModule.countSlideNum(card);
		// A card with no slides yields the view with both containers left empty.
		if (totalNum <= 0){
			return mView;
		}	
		//#### Update SlideIcons ####
		addSlideIconsView(totalNum, focusSlideIndex);
		//#### Update CardView ####
		addCardView(card, focusSlideIndex, isShowDefalultBg, isShowCardModuleProgressBar);
		return mView;
	}
	
	
	

	
	
	//#############################################
	//  Private Function
	//#############################################
	private void initElements(){
		if (mView == null){
			return;
		}
		// Both lookups need mView from createView(). A missing container leaves its field as it
		// was, and the matching add method then skips its work.
		mCardContainer = (LinearLayout)mView.findViewById(getCardContainerResId());
		if (mCardContainer == null){
			return;
		}
		mSlideIconsContainer =  (LinearLayout)mView.findViewById(getSlideIconsContainerResId());
		if (mSlideIconsContainer == null){
			return;
		}
	}
	
	private void addCardView(final CardModel card, final int focusIndex, 
			final boolean isShowDefaultBackground, final boolean isShowCardModuleProgressBar){
		if (mCardModule == null || mCardContainer == null){
			return;
		}
		// Params is an inner class of CardModule, so it must be created through that instance.
		CardModule.Params params = mCardModule.new Params();
		if (params == null){
			return;
		}
		params.mCard = card;
		params.mWidth = LinearLayout.LayoutParams.MATCH_PARENT; 
		params.mHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
		params.mFocusSlideIndex = focusIndex;
		params.mIsForbiddenFling = false;
		params.mIsOpenLinkify = false;
		params.mIsShowDefaultBackground = isShowDefaultBackground;
		params.mIsShowCardModuleProgressBar = isShowCardModuleProgressBar;
		
		// Routes CardModule events through this module so the dot row is brought in step before
		// the caller is told.
		params.mCallback = new CardModuleCallback() {
			@Override
			public void onFling(final int slideIndex) {
				handleOnFling(slideIndex);
			}
			@Override
			public void onClick(final CardModel card, final int slideIndex) {
				handleOnClick(card, slideIndex);
			}
		};
		//add
		View view = mCardModule.create(params);
		if (view != null){
			mCardContainer.addView(view);
		}
	}
	
	private void addSlideIconsView(int totalNum, int focusSlideIndex){
		if (mSlideIconsModule == null || mSlideIconsContainer == null){
			return;
		}
		// Clamps the focus into the range 0 to totalNum-1. With 3 slides, -1 becomes 0 and 5
		// becomes 2.
		if (focusSlideIndex < 0){
			focusSlideIndex = 0;
		}
		if (focusSlideIndex >= totalNum){
			focusSlideIndex = totalNum - 1;
		}
		View view = mSlideIconsModule.create(totalNum, focusSlideIndex);
		if (view != null){
			mSlideIconsContainer.addView(view);
		}
	}
	
	private void handleOnFling(final int slideIndex){
		if (mSlideIconsModule == null){
			return;
		}
		// The dot row is moved first, so the caller's onFling runs with the highlight already on
		// slideIndex.
		mSlideIconsModule.update(slideIndex);
		if (mCallback != null){
			mCallback.onFling(slideIndex);
		}
	}
	
	private void handleOnClick(final CardModel card, final int slideIndex){
		// A caller callback takes over clicks entirely; only without one does a click open the
		// preview.
		if (mCallback != null){
			mCallback.onClick(card, slideIndex);
		}else{
			goPreview(card, slideIndex);
		}
	}
	
	private void goPreview(final CardModel card, final int slideIndex){
		if (card == null){
			return;
		}
		Intent intent = new Intent(mContext, PreviewAcitivty.class);
		if (intent == null){
			return;
		}
		intent.putExtra("card", card);
		intent.putExtra("slide_index", slideIndex);
		// NEW_TASK lets startActivity succeed when mContext is not an Activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
	
	/**
	 * Returns false when there is no card module; otherwise it returns whatever CardModule reports
	 * for this fling velocity.
	 */
	public boolean handleGestureOnFling(final float velocity){
		if (mCardModule == null){
			return false;
		}else{
			return mCardModule.handleGestureOnFling(velocity);
		}
	}
	
	
	
	
	//#############################################
	// Public Function													
	//#############################################	
	public void updateCardModelBackGround(final boolean isShowDefaultBg){
		if (mCardModule != null){
			mCardModule.updateCardContainerBackground(isShowDefaultBg);
		}
	}
	
	//#### CardModel ProgressBar ####
	public void switchCardModuleProgressBar(final boolean isShow){
		if (mCardModule != null){
			mCardModule.switchProgressBar(isShow);
		}
	}
	
	//#### Timer ####
	public void initTimer(){
		if (mCardModule != null){
			mCardModule.initTimer();
		}
	}
	
	public void purgeTimer(){
		if (mCardModule != null){
			mCardModule.purgeTimer();
		}
	}
	
	public void setIsShowNetTip(final boolean isShow){
		if (mCardModule != null){
			mCardModule.setIsShowNetTip(isShow);
		}
	}
}
