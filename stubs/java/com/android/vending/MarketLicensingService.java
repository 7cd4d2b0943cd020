/*
 * STAND-IN for the Android Market app's licensing service, which is a service of the device and is
 * not rebuilt here. It never grants a licence: on a device with a network it answers NOT_LICENSED
 * at once, and with no network it gives no answer, as the service does when it cannot reach its
 * server, so that the check ends through the caller's timeout.
 */
package com.android.vending;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.vending.licensing.ResponseHandler;

public final class MarketLicensingService {
	private static final int NOT_LICENSED = 1;

	public static void checkLicense(Context context, String packageName, ResponseHandler handler) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network != null && network.isConnected()) {
			handler.onResponse(NOT_LICENSED, null, null);
		}
	}
}
