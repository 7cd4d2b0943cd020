/*
 * Runs when a check times out. If its listener is still pending, it reports TIMEOUT with null data
 * and then ends the check through finishCheck, so a later run finds nothing to report.
 */
package com.android.vending.licensing;

import android.util.Log;

/**
 * 検証サーバーから応答がないままタイムアウトした場合にチェックを終える
 */
final class TimeoutTask implements Runnable {
	private final TimeoutMonitor monitor;

	TimeoutTask(TimeoutMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public final void run() {
		Log.i("LicenseChecker", "Check timed out.");
		// A response that already ended the check removed the listener from the set, so no timeout
		// result follows it.
		if (monitor.checker.pendingRequests.contains(monitor.listener)) {
			monitor.listener.onLicenseResult(monitor.checker.userId, LicenseValidator.TIMEOUT, null, null);
			monitor.checker.finishCheck(monitor.listener);
		}
	}
}
