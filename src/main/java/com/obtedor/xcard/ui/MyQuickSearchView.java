/*
 * Draws 27 letters stacked in equal slots down the view and turns touches into letter choices.
 * onTouchEvent maps the touch's y to a slot, stores it in mChoose and notifies the listener.
 * onDraw highlights the chosen slot, and a lift or cancel clears the highlight.
 */
package com.obtedor.xcard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index beside a contact list: "#" and A to Z from top to bottom. Touching or sliding
 * over a letter reports it, the same upper-case letters as ChineseSpellUtil's initials.
 */
public class MyQuickSearchView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] KHH_LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	private OnTouchingLetterChangedListener mListener = null;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Index into KHH_LETTERS of the highlighted letter, or -1 while no finger is down.
	 */
	private int mChoose = -1;

	public MyQuickSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// For example, a height of 540 gives slots of 20 px, and a 30 px wide view then gets text
		// of min(20, 30) * 0.8 = 16 px.
		float slotHeight = getHeight() * 1.0f / KHH_LETTERS.length;
		mPaint.setTextSize(Math.min(slotHeight, getWidth()) * 0.8f);
		for (int i = 0; i < KHH_LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.BLUE : Color.GRAY);
			mPaint.setTypeface(i == mChoose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			// The baseline sits at the slot's bottom minus the descent, so the letter stays inside
			// its own slot.
			canvas.drawText(KHH_LETTERS[i], getWidth() / 2.0f, slotHeight * (i + 1) - mPaint.descent(), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
			mChoose = -1;
			invalidate();
			return true;
		}
		// Example: y = 45 on a 540 px view gives 45 / 540 * 27 = 2.25, truncated to 2, which is
		// "B". A zero height yields -1, so nothing is chosen.
		int index = (getHeight() <= 0) ? -1 : (int) (event.getY() / getHeight() * KHH_LETTERS.length);
		// The listener fires only when the slot changes, so sliding within one letter reports it
		// once. Touches past the top or bottom are ignored.
		if (index >= 0 && index < KHH_LETTERS.length && index != mChoose) {
			mChoose = index;
			if (null != mListener) {
				mListener.onTouchingLetterChanged(KHH_LETTERS[index]);
			}
			invalidate();
		}
		return true;
	}
}
