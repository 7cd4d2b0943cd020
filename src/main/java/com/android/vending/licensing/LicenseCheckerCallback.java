/*
 * Receives the outcome of a licence check; LicenseValidator maps each response code to one of
 * these three calls.
 */
package com.android.vending.licensing;

/**
 * ライセンスチェックの結果を受け取るコールバック
 */
public interface LicenseCheckerCallback {
	/** ライセンスが確認できた */
	void allow();

	/** ライセンスが確認できなかった */
	void dontAllow();

	/** アプリケーションの設定に誤りがある */
	void applicationError(ApplicationErrorCode errorCode);

	enum ApplicationErrorCode {
		// マーケットで管理されていないアプリケーション
		NOT_MARKET_MANAGED
	}
}
