// Stand-in for the Baidu map SDK (com.baidu.mapapi): the listener told of network and key problems (the stand-in never calls it).
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
