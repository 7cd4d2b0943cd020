/*
 * Dialog button listener that finishes the held MainActivity, closing that screen; the dialog and
 * button index are not used.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.DialogInterface;

/**
 * アプリを終了するリスナー
 *
 */
final class ExitAppListener implements DialogInterface.OnClickListener {
	
	final MainActivity activity;
	
	ExitAppListener(MainActivity mainActivity){
		this.activity = mainActivity;
	}

	/**
	 * アプリを終了する
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
