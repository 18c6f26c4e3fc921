/*
 * A bare view subclass with only the two standard constructors. It draws nothing and handles no
 * input of its own.
 */
package com.obtedor.xcard.ui.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel picker the wheel listeners report on. Nothing builds one yet, so it is a plain view.
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
