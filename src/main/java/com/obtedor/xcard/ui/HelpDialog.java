/*
 * A Dialog that dismisses itself on the first touch release and reports it to one click listener.
 * With no listener, touches behave as in a plain Dialog.
 */
package com.obtedor.xcard.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;

public class HelpDialog extends Dialog {

	private Context mContext = null;
	private View.OnClickListener mClickListener = null;
	public HelpDialog(Context context) {
		super(context);
		mContext = context;
	}

	public HelpDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public HelpDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}
	
	/**
	 * A null listener is ignored, so a set listener cannot be removed.
	 */
	public void setClickListener(View.OnClickListener listener)
	{
		do
		{
			if(listener == null)
			{
				break;
			}
			mClickListener = listener;
		}while(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		do
		{
			if(event == null)
			{
				break;
			}
			if(mClickListener == null)
			{
				break;
			}
			// 1 is MotionEvent.ACTION_UP
			if(1 == event.getAction())
			{
				// The listener gets a null view, so it must not rely on its argument; super still
				// receives the event afterwards.
				mClickListener.onClick(null);
				dismiss();
			}
		}while(false);
		return super.onTouchEvent(event);
	}

}
