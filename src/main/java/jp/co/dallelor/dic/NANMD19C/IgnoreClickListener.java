/*
 * Dialog button listener whose click has no effect beyond the dialog closing; the held
 * MainActivity reference is not used.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.DialogInterface;

/**
 * 何も処理しないリスナー
 * 
 */
final class IgnoreClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	IgnoreClickListener(MainActivity mainActivity){
		this.activity = mainActivity;
	}

	/**
	 * 何も実行しない
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
