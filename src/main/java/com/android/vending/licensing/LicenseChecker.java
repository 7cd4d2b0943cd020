/*
 * Starts a licence check and follows it until it ends. checkAccess wraps the caller's callback in
 * a LicenseValidator and records it in pendingRequests. It then passes the package name to
 * MarketLicensingService.checkLicense, along with a TimeoutMonitor that ties this checker to that
 * listener. finishCheck removes the listener again, and TimeoutTask reports a timeout only while
 * the listener is still pending.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.MarketLicensingService;

import java.util.HashSet;
import java.util.Set;

/**
 * Android Market のライセンス確認を開始するクラス。
 * 結果は LicenseCheckerCallback に通知される。
 */
public final class LicenseChecker {
	final Handler handler;
	final Set<LicenseResultListener> pendingRequests = new HashSet<LicenseResultListener>();
	final String userId;
	private final Context context;

	public LicenseChecker(Context context) {
		this.context = context;
		// Bound to the main looper, so anything posted to this handler runs on the UI thread
		// whichever thread built the checker.
		this.handler = new Handler(Looper.getMainLooper());
		// TimeoutTask passes this id to onLicenseResult when a check times out.
		this.userId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** ライセンスの確認を開始する。検証サーバーの応答かタイムアウトで callback に結果が通知される */
	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		LicenseResultListener listener = new LicenseValidator(callback);
		pendingRequests.add(listener);
		MarketLicensingService.checkLicense(context, context.getPackageName(), new TimeoutMonitor(this, listener));
	}

	/** 応答を受け取った、またはタイムアウトしたチェックを終える */
	synchronized void finishCheck(LicenseResultListener listener) {
		pendingRequests.remove(listener);
	}
}
