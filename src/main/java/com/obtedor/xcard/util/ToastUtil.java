/*
 * Shows a toast for a string resource inside the module_toast layout. When that layout or its text
 * view is missing, the default toast view is used.
 */
package com.obtedor.xcard.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obtedor.xcard.R;

/**
 * Shows a string in the app's own toast layout. Call it on the UI thread.
 */
public class ToastUtil {

	public static void showToast(Context context, int duration, int resId) {
		if (null == context || resId <= 0) {
			return;
		}
		// makeText already holds the text, so a plain toast still shows when the custom view
		// cannot be used. duration is passed through unchanged.
		Toast toast = Toast.makeText(context, resId, duration);
		View view = LayoutInflater.from(context).inflate(R.layout.module_toast, null);
		TextView textView = (null == view) ? null : (TextView) view.findViewById(R.id.module_toast_content);
		if (null != textView) {
			textView.setText(resId);
			toast.setView(view);
		}
		toast.show();
	}
}
