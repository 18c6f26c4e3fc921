/*
 * Loads stored view animations from the app's resources, one static method per animation. A null
 * context returns null instead of throwing.
 */
package com.obtedor.xcard.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obtedor.xcard.R;

public class AnimationStoreUtil {

	/**
	 * Shakes a field sideways after invalid input.
	 */
	public static Animation Shake(Context context) {
		return (null == context) ? null : AnimationUtils.loadAnimation(context, R.anim.shake);
	}

	public static Animation pushRightIn(Context context) {
		return (null == context) ? null : AnimationUtils.loadAnimation(context, R.anim.push_right_in);
	}
}
