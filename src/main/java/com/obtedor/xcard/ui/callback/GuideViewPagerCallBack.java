/*
 * Single-method callback reporting a fling gesture identified by an int type.
 */
package com.obtedor.xcard.ui.callback;

public interface GuideViewPagerCallBack {

	public void onFling(int type);

}
