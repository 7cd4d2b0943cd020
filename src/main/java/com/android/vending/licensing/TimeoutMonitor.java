/*
 * Ties one license request to its listener. The constructor schedules a timeout task on the
 * checker's handler. A server response is posted to the same handler as a ResponseDispatcher,
 * which removes that task before notifying the listener.
 */
package com.android.vending.licensing;

import android.util.Log;

final class TimeoutMonitor extends ResponseHandler {
	final LicenseResultListener listener;	
	/**
	 * ResponseDispatcher passes this exact Runnable to removeCallbacks, so it must be the instance
	 * that was posted.
	 */
	Runnable timeoutTask;
	final LicenseChecker checker;
	/** コンストラクタ。タイムアウト監視を開始する */
	public TimeoutMonitor(LicenseChecker licensechecker, LicenseResultListener listener) {
			this.checker = licensechecker;
         //ライセンスレスポンスリスナー
        this.listener = listener;
        //タイムアウト時実行Runnableオブジェクト
        timeoutTask = new TimeoutTask(this);
        String msg = "Start monitoring timeout.";
        Log.i("LicenseChecker", msg);
        //Runnableオブジェクトをキューに登録
        checker.handler.postDelayed(timeoutTask, 10000L);
	}
    /**検証サーバーから検証結果を受け取った場合に呼び出される */
	@Override
	public final void onResponse(int i, String s, String s1) {
		  //メインスレッドの MessageQueue に対して Runnable を登録
		checker.handler.post(new ResponseDispatcher(this, i, s, s1));
	}

}
