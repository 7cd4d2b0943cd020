/*
 * Dialog button listener that calls MainActivity.resetData, clears the busy state, then finishes
 * the activity, so the reset completes before the screen closes.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.DialogInterface;

/**
 * データをリセットして終了を選択。
 * アプリを終了する
 *
 */
final class ResetAndExitListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ResetAndExitListener(MainActivity mainActivity){
		this.activity = mainActivity;
	}

	/**
	 * アプリを終了する
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.resetData();
		activity.setBusy(false);
		activity.finish();
	}
}
