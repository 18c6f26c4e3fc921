/*
 * Generic callback whose onItemClick accepts an item of any type per call.
 */
package com.obtedor.xcard.ui.callback;

public interface ListCallback {

	public <T> void onItemClick(T item);

}
