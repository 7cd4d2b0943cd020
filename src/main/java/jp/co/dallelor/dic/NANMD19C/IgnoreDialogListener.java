/*
 * Dialog click handler whose onClick is empty, so the button press changes nothing beyond the
 * dialog closing.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.DialogInterface;

final class IgnoreDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    IgnoreDialogListener(MainActivity main) {
        activity = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 何もしない
    }
}
