/*
 * Dialog button listener with an empty onClick, so the button only dismisses the dialog; the
 * stored MainActivity is kept but not used.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.DialogInterface;

/**
 * 補助クラス。
 * 何も処理しないボタンのリスナー
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	DismissClickListener(MainActivity mainActivity){
		this.activity = mainActivity;
	}

	//何も処理しない。ダイアログを閉じるのみ。
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
