/*
 * Raw check result; LicenseValidator implements it, and TimeoutTask calls it with TIMEOUT.
 */
package com.android.vending.licensing;

/**
 * ライセンスチェックの結果を受け取るリスナー
 */
interface LicenseResultListener {
	void onLicenseResult(String userId, int responseCode, String signedData, String signature);
}
