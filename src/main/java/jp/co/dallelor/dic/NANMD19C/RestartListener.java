/*
 * Dialog click handler that restarts the activity on any button and leaves its busy state
 * untouched.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.DialogInterface;

final class RestartListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    RestartListener(MainActivity main) {
        activity = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.restart();
    }
}
