package jp.co.dallelor.dic.NANMD19C;

import android.content.DialogInterface;

/**
 * 補助クラス。
 * 何も処理しないクリックリスナー
 */
final class EmptyClickListener implements DialogInterface.OnClickListener {
	//ダイアログに対して何の作用もありません。
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Empty; the dialog closes by its default behaviour on a button click.
	}
}
