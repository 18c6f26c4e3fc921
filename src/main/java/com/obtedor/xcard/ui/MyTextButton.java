/*
 * A LinearLayout that inflates a layout with a big and a small text view into itself, and lets
 * callers set each text from a string resource. Only the two-argument constructor inflates, so
 * after the one-argument one both fields stay null and the setters do nothing.
 */
package com.obtedor.xcard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtedor.xcard.R;

public class MyTextButton extends LinearLayout  {
	
	LayoutInflater mLayoutInflater = null;
	
	private TextView mBigTextView = null;
	private TextView mSmallTextView = null;

	public MyTextButton(Context context) {
		super(context);
	}
	
	public MyTextButton(Context context, AttributeSet attrs) {
		super(context,attrs);
		 mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  	
		 // Inflating with this as root attaches the children, so the findViewById calls below
		 // search them.
		 mLayoutInflater.inflate(R.layout.module_exchange_card_image_and_text_button, this);  
		 mBigTextView = (TextView)findViewById(R.id.module_exchange_card_image_and_text_button_bigtext);  
		 mSmallTextView = (TextView)findViewById(R.id.module_exchange_card_image_and_text_button_smalltext);
	}
	
	/**
	 * Resolves the id through the view's resources and is ignored when the text view was not
	 * found.
	 */
	public void setSmallTextViewResId(int ResId){
		if(mSmallTextView != null){
			mSmallTextView.setText(this.getResources().getString(ResId));
		}
	}
	
	public void setBigTextViewResId(int ResId){
		if(mBigTextView != null){
			mBigTextView.setText(this.getResources().getString(ResId));
		}
	}
	
}
