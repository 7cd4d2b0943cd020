package com.android.vending.licensing;

/**
 * 検証サーバーからの応答を受け取るクラス
 */
public abstract class ResponseHandler {
	/** 検証サーバーから検証結果を受け取った場合に呼び出される */
	public abstract void onResponse(int responseCode, String signedData, String signature);
}
