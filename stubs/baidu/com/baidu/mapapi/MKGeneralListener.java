// Stand-in for the Baidu map SDK interface com.baidu.mapapi.MKGeneralListener: the engine's error reports.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
