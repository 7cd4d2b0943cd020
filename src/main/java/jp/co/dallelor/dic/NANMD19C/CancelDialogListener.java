/*
 * Dialog click handler that holds the main activity but does nothing when clicked, so pressing the
 * button only lets the dialog close.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    CancelDialogListener(MainActivity main) {
        activity = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 何もしない
    }
}
