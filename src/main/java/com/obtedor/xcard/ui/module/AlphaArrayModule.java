/*
 * BaseModule subclass that gives 0 as the layout resource id for createView.
 */
package com.obtedor.xcard.ui.module;

import android.content.Context;

public class AlphaArrayModule extends BaseModule {

	public AlphaArrayModule(Context context) {
		super(context);
	}

	protected int getViewResId() {
		return 0;
	}

}
