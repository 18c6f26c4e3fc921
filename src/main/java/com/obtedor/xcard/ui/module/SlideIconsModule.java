/*
 * Draws a horizontal row of dot icons, one per slide, with a single highlighted dot marking the
 * current slide. create() inflates the layout and fills its container. update() later moves the
 * highlight by redrawing only the old and new dots. mHighlightIconIndex holds the highlighted
 * position shared between these two steps, and update() does nothing until create() has found the
 * container.
 */
package com.obtedor.xcard.ui.module;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obtedor.xcard.R;
import com.obtedor.xcard.activity.MainWindowActivity;

public class SlideIconsModule extends BaseModule {
	
	//############################################
	// Attributes													
	//############################################
	//######## Elements ########
	private LinearLayout mSlideIconsContainer = null;
	//############################################
	private int          mHighlightIconIndex  = 0;
	
	
	
	
	//############################################
	// Default Constructor	
	//############################################
	public SlideIconsModule(Context context){
		super(context);
	}
	
	
	
	
	//############################################
	// Adjustable Function												
	//############################################
	//######## R.xx.xxx ########
	protected int getViewResId(){
		// Uses the same threshold as the card-with-dots module: the _240 layout is chosen only
		// when size times 0.86 is between 319 and 320 inclusive.
		return (((MainWindowActivity.size * 0.86 <= 320) && (319 <= MainWindowActivity.size * 0.86))
				?R.layout.module_slide_icons_240:R.layout.module_slide_icons);
	}
	
	protected int getHighlightIconRes(){
		return R.drawable.fafa_list_point_hightlight;
	}
	
	protected int getNormalIconRes(){
		return R.drawable.fafa_list_point_normal;
	}
	
	protected int getSlideContainerResId(){
		return R.id.slide_icons_module_linearLayout_icon_container;
	}
	
	
	
	
	
	//#############################################
	//  Public Function
	//#############################################
	public View create(final int iconNum, final int focusIconIndex){
		//#### Create View ####
		createView();
		//#### Init Slide Icons ####
		initSlideIcons(iconNum, focusIconIndex);		
		return mView;
	}
	
	protected void initSlideIcons(int iconNum, int focusIconIndex){
		//#### Check ########
		if (mView == null){
			return;
		}
		mSlideIconsContainer = (LinearLayout)mView.findViewById(getSlideContainerResId());
		if (mSlideIconsContainer == null){
			return;
		}
		// With zero or one slide no dots are added, which leaves the container empty and the
		// highlight index unchanged.
		if (iconNum <= 1 ){
			return;
		}
		//#### Add Slide Icon ####
		mHighlightIconIndex = focusIconIndex;
		// Clamps the highlight into the range 0 to iconNum-1. With 4 icons, a focus of 9 becomes 3
		// and a negative focus becomes 0.
		if (mHighlightIconIndex <= 0){
			mHighlightIconIndex = 0;
		}else if (mHighlightIconIndex >= iconNum){
			mHighlightIconIndex = iconNum - 1;
		}
		for (int i = 0; i < iconNum; i++){
			ImageView imageView = new ImageView(mContext);
			if (imageView == null){
				continue;
			}
			// Two pixels of right padding space the dots apart.
			imageView.setPadding(0, 0, 2, 0);
			setImageResource(imageView, (i == mHighlightIconIndex));
			mSlideIconsContainer.addView(imageView);
		}
	}
	
	public void update(final int iconIndex){
		//#### Check ####
		if (mSlideIconsContainer == null){
			return;
		}
		//#### Update ####
		int childNum = mSlideIconsContainer.getChildCount();
		// Clamps against the dots actually present. With 4 dots, update(7) highlights index 3 and
		// update(-2) highlights index 0.
		int newIndex = iconIndex;
		if (iconIndex < 0){
			newIndex = 0;
		}else if (iconIndex >= childNum){
			newIndex = childNum - 1;
		}
		// An unchanged position skips redrawing. Otherwise the old dot is reset before the index
		// moves, since afterwards the old position is no longer known.
		if (mHighlightIconIndex == newIndex){
			return;
		}else{
			updateSliedIcon(mHighlightIconIndex, false);
			mHighlightIconIndex = newIndex;
			updateSliedIcon(mHighlightIconIndex, true);
		}
	}
	
	private void updateSliedIcon(final int iconIndex, final boolean isHighlight){
		//#### Check ####
		if (mSlideIconsContainer == null){
			return;
		}
		int childNum = mSlideIconsContainer.getChildCount();
		int index = iconIndex;
		if (iconIndex < 0){
			index = 0;
		}else if (iconIndex >= childNum){
			index = childNum -1;
		}
		ImageView imageView = (ImageView)mSlideIconsContainer.getChildAt(index);
		if (imageView == null){
			return;
		}
		setImageResource(imageView, isHighlight);
	}
	
	private void setImageResource(final ImageView imageView, final boolean isHighlight){
		if (imageView == null){
			return;
		}
		if (isHighlight){
			imageView.setImageResource(getHighlightIconRes());
		}else{
			imageView.setImageResource(getNormalIconRes());
		}
	}
}
