/*
 * Single-method callback that hands a clicked string index to its listener.
 */
package com.obtedor.xcard.ui.callback;

public interface AlphaListCallback {

	public void onClick(String idx);

}
