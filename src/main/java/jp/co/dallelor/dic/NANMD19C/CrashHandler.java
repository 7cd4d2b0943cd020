/*
 * Uncaught-exception handler that writes the stack trace through LvLog, then passes the same
 * thread and throwable to the handler that was the default when this one was constructed.
 */
package jp.co.dallelor.dic.NANMD19C;

import java.io.FileNotFoundException;

/**
 * 異常処理を実行するクラス
 *
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	Thread.UncaughtExceptionHandler defaultHandler;
	
	public CrashHandler(){
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * 異常処理の実行
	 */
	@Override
	public final void uncaughtException(final Thread thread, final Throwable ex) {
		//ログを書き込み、既定のハンドラに処理を渡す
		try {
			LvLog.writeStackTraceFile(ex);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Runs even when writing the file failed, so normal crash handling still happens.
		defaultHandler.uncaughtException(thread, ex);
	}
}
