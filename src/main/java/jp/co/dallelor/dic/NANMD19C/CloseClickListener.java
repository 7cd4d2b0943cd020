/*
 * Dialog button listener whose click does nothing, so the button only lets the dialog close; the
 * stored activity is not used here.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.DialogInterface;

/**
 * 補助クラス。
 * 何も処理しないボタンのリスナー
 *
 */
final class CloseClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	CloseClickListener(MainActivity mainActivity){
		this.activity = mainActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		//なにも処理しない。ダイアログを閉じるだけ
	}
}
