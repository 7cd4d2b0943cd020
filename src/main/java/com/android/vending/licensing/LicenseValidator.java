/*
 * Turns a numeric result into a callback call. userId, signedData and signature are never read, so
 * responseCode alone decides the outcome.
 */
package com.android.vending.licensing;

/**
 * 検証サーバーの応答コードを LicenseCheckerCallback の allow / dontAllow / applicationError に振り分ける
 */
final class LicenseValidator implements LicenseResultListener {
	// 検証サーバーの応答コード
	static final int LICENSED = 0;
	static final int NOT_MARKET_MANAGED = 3;
	// 応答がないままタイムアウトした場合
	static final int TIMEOUT = -1;

	private final LicenseCheckerCallback callback;

	LicenseValidator(LicenseCheckerCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onLicenseResult(String userId, int responseCode, String signedData, String signature) {
		// Only 0 allows; for example TIMEOUT (-1), or any code not listed here, falls through to
		// dontAllow.
		if (responseCode == LICENSED) {
			callback.allow();
		} else if (responseCode == NOT_MARKET_MANAGED) {
			callback.applicationError(LicenseCheckerCallback.ApplicationErrorCode.NOT_MARKET_MANAGED);
		} else {
			// 未ライセンス、サーバーエラー、タイムアウト
			callback.dontAllow();
		}
	}
}
