package com.nd.diandong.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态
 */
public class ConnManager {

	private static ConnManager instance = new ConnManager();

	public static ConnManager getInstance() {
		return instance;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 是否已联网
	 */
	public boolean isConnecting(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public boolean isWifiConnected(Context context) {
		return isConnecting(context) && activeNetwork(context).getType() == ConnectivityManager.TYPE_WIFI;
	}

	public boolean isGprsConnected(Context context) {
		return isConnecting(context) && activeNetwork(context).getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
