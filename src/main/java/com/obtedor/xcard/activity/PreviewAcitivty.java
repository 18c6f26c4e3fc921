/*
 * Shows one slide of a card full screen in landscape: slide index 0 shows the card itself in a
 * CardView, and any other index shows the matching image slide in an image view. onCreate reads
 * the card and index from the intent, then sizes both views to the display before choosing which
 * one is visible. onResume forces fullscreen and landscape, and exit, reached by tapping the
 * container or pressing back, requests portrait again before finishing.
 */
package com.obtedor.xcard.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.obtedor.xcard.R;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.CardSlideModel;
import com.obtedor.xcard.ui.MyImageView;
import com.obtedor.xcard.ui.card.CardView;
import com.ralbera.middleware.ui.BaseActivity;

public class PreviewAcitivty extends BaseActivity 
{
	/**
	 * Extra keys used by callers to pass data into this screen.
	 */
	public static final String KHH_BUNDLE_CARD 			= "card";
	public static final String KHH_BUNDLE_MESSAGE_MODEL = "message_item_model";
	public static final String KHH_BUNDLE_SLIDE_INDEX 	= "slide_index";
	private CardModel mCard 							= null;
	private int    mSlideIndex							= 0;
	private CardView mCardView 							= null;
	private MyImageView mImageView 						= null;
	private int mScreenWidth 							= 0;
	private int mScreenHeight 							= 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		initIntentParams();
		initPreview();
	}

	private void initIntentParams() 
	{
		Intent intent = getIntent();
		if (intent != null) 
		{
			// A missing slide index defaults to 0, the card view; a missing card leaves mCard
			// null, and then neither view is filled.
			mCard 		= (CardModel) 	intent.getSerializableExtra(KHH_BUNDLE_CARD);
			mSlideIndex = 				intent.getIntExtra(KHH_BUNDLE_SLIDE_INDEX, 0);	
		}
	}

	private void initPreview() 
	{
		initCardSlide();				// init card slide 
		initClickListner();				// init click event listener
	}

	private void initClickListner() 
	{
		LinearLayout container = (LinearLayout) findViewById(R.id.activity_preview_container);
		if (container != null) 
		{
			container.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {	exit(); }
			});
		}
	}

	private void exit() 
	{
		// Portrait is requested before finishing so the landscape mode set in onResume does not
		// remain.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		finish();
	}

	private void initCardSlide()
	{
		mCardView 	= (CardView)  findViewById(R.id.activity_preview_cardView);
		// Sizing and showing the first slide happen only when both views exist in the layout.
		if (mCardView != null) 
		{ 
			mImageView 	= (MyImageView) findViewById(R.id.activity_preview_imageView);
			if (mImageView != null) 
			{	 
				// Screen size is read first because both sizing methods use mScreenWidth and
				// mScreenHeight, which stay 0 if the display is null.
				fetchScreenWidthHeight();
				setCardViewWidthHeight();
				setImageViewWidthHeight();
				updateSlide(mSlideIndex); 
			}
		}
	}
	
	private void fetchScreenWidthHeight()
	{
		Display display = getWindowManager().getDefaultDisplay();
	    if (display != null) 
	    {
	    	mScreenWidth = display.getWidth();
	    	mScreenHeight = display.getHeight();
	    }
	}
	
	private void setImageViewWidthHeight()
	{
		if (mImageView != null)
		{
			ViewGroup.LayoutParams params = mImageView.getLayoutParams();
			// Both views get the full display dimensions read at creation time; new params are
			// made only when the view has none.
			if (params == null) params = new ViewGroup.LayoutParams(mScreenWidth, mScreenHeight);
			else
			{
				params.width = mScreenWidth;
				params.height = mScreenHeight;
			}
			mImageView.setLayoutParams(params);
		}
	}
	
	private void setCardViewWidthHeight()
	{
		if (mCardView != null) 
		{
			ViewGroup.LayoutParams params = mCardView.getLayoutParams();
			if (params == null) params = new ViewGroup.LayoutParams(mScreenWidth, mScreenHeight);
			else
			{
				params.width = mScreenWidth;
				params.height = mScreenHeight;
			}
			mCardView.setLayoutParams(params);
		}
	}
	
	private CardSlideModel getSlide(int index) 
	{
		CardSlideModel slide = null;
		// Indices below 1 give null, and an index past the end is clamped to the list size: with
		// three slides, an index of 5 becomes 3 and the slide whose mIndex is 3 is returned.
		// Slides are matched by mIndex, not by list position, so null comes back if no slide
		// carries that index.
		if (mCard != null  					&&
			mCard.mSlideList != null 		&&
			mCard.mSlideList.size() > 0 	&&
			index >= 1) 
		{
			if (index > mCard.mSlideList.size()) index = mCard.mSlideList.size();
			for (CardSlideModel item : mCard.mSlideList) 
			{
				if (index == item.mIndex) {	slide = item; break;  }
			}
		}
		return slide;
	}

	private void showCardSlide() 
	{
		if (mCard 		!= null &&
			mCardView 	!= null &&
			mImageView 	!= null) 
		{
			mCardView.setVisibility(View.VISIBLE);
			mImageView.setVisibility(View.GONE);
			mCardView.setCard(mCard, true, true);
		}
	}

	private void showImageSlide(CardSlideModel slide) 
	{
		if (mCard 		!= null &&
			mCardView 	!= null &&
			mImageView 	!= null) 
		{
			mCardView.setVisibility(View.GONE);
			mImageView.setVisibility(View.VISIBLE);
			// With a null slide or URL, the image view is still made visible but no image is set.
			if (slide != null && slide.mUrl != null) 
			{
			    Uri uri = Uri.parse(slide.mUrl);
			    mImageView.setImageURI(uri, true);
			}
		}
	}

	private void updateSlide(int index) 
	{
		if (index == 0) showCardSlide();
		else
		{
			CardSlideModel slide = getSlide(index);
			showImageSlide(slide);
		}
	}

	@Override
	protected void onResume() {
		// set fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// remain horizontal
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		switch (keyCode) 
		{                                                                                                                                     
			// Back runs exit, which finishes the activity, and the key event is still passed to
			// the superclass afterwards.
			case KeyEvent.KEYCODE_BACK: exit();    break;
		}                                                                                                                                     
		return super.onKeyDown(keyCode, event);                                                                        								         
	}
}
