/*
 * A Button with white 13sp single-line text on a normal background, switching to a selected
 * background and black text while pressed.
 */
package com.obtedor.xcard.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.obtedor.xcard.R;

public class MyTitleButton extends Button{

	public MyTitleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setBackgroundResource(R.drawable.title_btn_send_normal);
		this.setTextColor(Color.WHITE);
		this.setSingleLine(true);
		this.setTextSize(13);
		
	}	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Only down and up change the look; every event still goes to Button so click handling
		// keeps working.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			this.setBackgroundResource(R.drawable.title_btn_send_selected);
			this.setTextColor(Color.BLACK);
			break;
		case MotionEvent.ACTION_UP:
			this.setTextColor(Color.WHITE);
			this.setBackgroundResource(R.drawable.title_btn_send_normal);
			break;
		}		
		return super.onTouchEvent(event);
	}
}
