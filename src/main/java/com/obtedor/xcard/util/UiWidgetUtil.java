/*
 * Builds simple views in code. getLineView gives a separator painted with the app's line drawable,
 * and returns null when there is no context.
 */
package com.obtedor.xcard.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obtedor.xcard.R;

public class UiWidgetUtil {

	/**
	 * A full-width separator, height in pixels, for a vertical LinearLayout.
	 */
	public static View getLineView(Context context, int height) {
		if (null == context) {
			return null;
		}
		View lineView = new View(context);
		// The width fills the parent and height is taken as raw pixels, so a caller working in dp
		// must convert it first.
		lineView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		lineView.setBackgroundResource(R.drawable.line);
		return lineView;
	}
}
