/*
 * Dialog button listener that clears the busy state, then has setTextData.updateDataStatus refresh
 * the data status from the activity's base context, passing null and both flags false.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.DialogInterface;

/**
 * 処理中状態を解除し、現在のデータの状態を更新するリスナー
 *
 */
final class ReloadDataListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	ReloadDataListener(MainActivity mainActivity){
		this.activity = mainActivity;
	}

	/**
	 * 現在のデータのまま処理を続ける
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.setBusy(false);
		setTextData.updateDataStatus(activity.getBaseContext(), null, false, false);
	}
}
