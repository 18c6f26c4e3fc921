/*
 * Callback that receives an activity result, with its request code, result code and data Intent.
 */
package com.obtedor.xcard.activity.implement;

import android.content.Intent;

public interface OnTabActivityResultListener {
	void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
