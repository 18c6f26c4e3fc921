/*
 * A LinearLayout that inflates a two-text-view layout into itself and shows a label next to a
 * value. Only the XML-attribute constructor inflates, so with the one-argument constructor both
 * setters do nothing.
 */
package com.obtedor.xcard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtedor.xcard.R;

public class EditItemSignIn extends LinearLayout {

	protected TextView mTextView1 = null;
	protected TextView mTextView2 = null;
	private LayoutInflater mLayoutInflater;
	/**
	 * No layout is inflated here, so the text views stay null.
	 */
	public EditItemSignIn(Context context) {
		super(context);
	}
	public EditItemSignIn(final Context context, AttributeSet attrs) {
		super(context, attrs);
		mLayoutInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mLayoutInflater.inflate(R.layout.module_base_text_with_text, this);
		mTextView1 = (TextView)findViewById(R.id.text_text_base_textview);
		mTextView2 = (TextView)findViewById(R.id.text_text_base_edittext);
	}
	/**
	 * Takes the label text itself, not a resource id.
	 */
	public void setPrefixTextResId(String res) {
		do {
			if (mTextView1 == null )
			{
			break;
			}
			mTextView1.setText(res);
		}while(false);
	}
	public void setTextView(String textString) {
		do {
		if (mTextView2 == null)
		{
		break;
		}
		mTextView2.setText(textString);
		}while(false);
	}
}
