/*
 * Asks the system connectivity service whether a network is connected right now.
 */
package com.ixtalix.wjhealthy.commontools.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixtalix.wjhealthy.commontools.App;

public class NetworkHandle {

	/**
	 * True when the ConnectivityManager reports an active, connected network.
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// Null when there is no default network, which counts as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
