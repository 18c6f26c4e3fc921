/*
 * Callback delivering the current text each time its listener is told it changed.
 */
package com.obtedor.xcard.ui.callback;

public interface SearchbarModuleCallback {

	public void onTextChanged(String text);

}
