/*
 * Runs on the license checker's handler thread to hand one server response to its listener, first
 * cancelling that listener's scheduled timeout so that only one outcome reaches it.
 */
package com.android.vending.licensing;

import android.util.Log;

final class ResponseDispatcher implements Runnable {

	private final int responseCode;
	private final String signedData;
	final TimeoutMonitor monitor;
	private final String signature;

	ResponseDispatcher(TimeoutMonitor monitor, int responseCode,
			String signedData, String signature) {
		this.monitor = monitor;
		this.responseCode = responseCode;
		this.signedData = signedData;
		this.signature = signature;
	}

	@Override
	public final void run() {
		Log.i("LicenseChecker", "Received response.");
		// Only listeners still in pendingRequests are answered, so if the listener has already
		// been removed, the response is dropped without calling it.
		if (monitor.checker.pendingRequests.contains(monitor.listener)) {
			Log.i("LicenseChecker", "Clearing timeout.");
			monitor.checker.handler.removeCallbacks(monitor.timeoutTask);
			monitor.listener.onLicenseResult(
					monitor.checker.userId, this.responseCode, this.signedData, this.signature);
			monitor.checker.finishCheck(monitor.listener);
		}
	}
}
