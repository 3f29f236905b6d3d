/*
 * Network helpers for MobileAgent's uploads. One builds a User-Agent string from the SDK version,
 * the Android release and the device model; the other returns the name of the active mobile APN.
 */
package com.chinaMobile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Locale;

class NetworkUtils {

	static String getUserAgent() {
		return "MobileAgent/" + MobileAgent.SDK_VERSION + " (Linux; Android " + Build.VERSION.RELEASE
				+ "; " + Build.MODEL + ")";
	}

	/**
	 * The lower-case APN of the active mobile network, "" on Wi-Fi or without a network.
	 */
	static String getApnName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE || info.getExtraInfo() == null) {
			return "";
		}
		// Lower-casing with Locale.US keeps the result the same whatever the device language; for
		// example, "Internet" becomes "internet".
		return info.getExtraInfo().toLowerCase(Locale.US);
	}
}
