/*
 * Dialog button listener that shows MainActivity.sizeDialog again and clears the busy state; when
 * sizeDialog is null, nothing happens and the busy state stays as it was.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.DialogInterface;

/**
 * ダイアログを再表示するリスナー
 *
 */
final class ShowDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ShowDialogListener(MainActivity mainActivity){
		this.activity = mainActivity;
	}

	/**
	 * ダイアログがあれば再表示し、処理中状態を解除する
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if(activity.sizeDialog != null){
			activity.sizeDialog.show();
			activity.setBusy(false);
		}
	}
}
