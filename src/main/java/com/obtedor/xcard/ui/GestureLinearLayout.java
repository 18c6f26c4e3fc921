/*
 * A LinearLayout whose touch handling, once a GestureDetector is set, goes entirely to that
 * detector for both its own events and events headed to its children. With no detector it acts as
 * a plain LinearLayout.
 */
package com.obtedor.xcard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class GestureLinearLayout extends LinearLayout 
{
	private GestureDetector mGestureDetector = null;
	public GestureLinearLayout(Context context) {
		super(context);
	}
	public GestureLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setGestureDetector(GestureDetector gestureDetector)
	{
		mGestureDetector = gestureDetector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		if(mGestureDetector == null)
		{
			return super.onTouchEvent(ev);
		}
		else
		{
			return mGestureDetector.onTouchEvent(ev);
		}
	}
	/**
	 * When the detector returns true, the layout takes over the rest of the gesture and children
	 * receive a cancel event.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(mGestureDetector == null)
		{
			return super.onInterceptTouchEvent(ev);
		}
		else
		{
			return mGestureDetector.onTouchEvent(ev);
		}
	}
}
