/*
 * Dialog button listener that finishes the held MainActivity when pressed; the dialog and button
 * index are ignored.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.DialogInterface;

final class CloseAppListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	CloseAppListener(MainActivity mainActivity){
		this.activity = mainActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		//アプリを終了する
		activity.finish();
	}
}
