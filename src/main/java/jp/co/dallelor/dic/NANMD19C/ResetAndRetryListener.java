/*
 * Dialog click handler that ignores which button fired, clears busy on the stored activity, then
 * restarts it.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.DialogInterface;

final class ResetAndRetryListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ResetAndRetryListener(MainActivity main) {
        activity = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Busy is false by the time restart runs.
        activity.setBusy(false);
        activity.restart();
    }
}
