/*
 * Inflates a layout holding one ImageView and lets callers set its picture by resource id,
 * centered and scaled down to fit.
 */
package com.obtedor.xcard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obtedor.xcard.R;

public class MyGuideImageView extends RelativeLayout {

	LayoutInflater	mLayoutInflater	= null;
	private ImageView mImageView = null;
	
	public MyGuideImageView(Context context) {
		
		// This constructor inflates nothing, so mImageView stays null and setImageView has no
		// effect.
		super(context);
		
		return;
	}

	public MyGuideImageView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
	    mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mLayoutInflater.inflate(R.layout.module_guide_image_view, this);
	    
	    mImageView = (ImageView) findViewById(R.id.module_guide_image_view_imageview);
	    mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		return;
	}

	public void setImageView(int resId) {

		if (null != mImageView) {

			mImageView.setImageResource(resId);
		}
	}
}
