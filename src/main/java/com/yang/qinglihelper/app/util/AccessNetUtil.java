/*
 * Asks the system connectivity service whether an active network exists and is connected.
 */
package com.yang.qinglihelper.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AccessNetUtil {

	/**
	 * 当前活动网络已连接时返回true
	 */
	public static boolean isAccessNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, which reports false rather than throwing.
		return info != null && info.isConnected();
	}
}
