/*
 * Dialog click handler that closes the main activity by calling finish, which ends the screen that
 * owns the dialog.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    FinishActivityListener(MainActivity main) {
        activity = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
