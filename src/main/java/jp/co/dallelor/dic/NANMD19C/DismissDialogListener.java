/*
 * Dialog click handler with an empty body, so clicking the button only lets the dialog close and
 * leaves the activity unchanged.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DismissDialogListener(MainActivity main) {
        activity = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Just close the dialog.
    }
}
