/*
 * Base for view modules: createView inflates the layout id named by the subclass without a parent
 * and tags the view with its module; a null context leaves the inflater null, so createView does
 * nothing.
 */
package com.obtedor.xcard.ui.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public  abstract class  BaseModule {

	public BaseModule(Context context) {
		if (context != null) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
	}

	/**
	 * @return layout resource id
	 */
	protected abstract int getViewResId();

	protected void createView() {
		if (mInflater != null) {
			mView = mInflater.inflate(getViewResId(), null);
			mView.setTag(this);
		}
	}

	protected LayoutInflater mInflater = null;
	protected Context mContext = null;
	protected View mView = null;
}
