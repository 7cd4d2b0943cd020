/*
 * Dialog click handler that restarts the main activity only when its reload flag is set.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.DialogInterface;

final class ConditionalReloadListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final boolean reloadOnClick;

    ConditionalReloadListener(MainActivity main) {
        activity = main;
        // The flag is final and set to false here, so onClick never calls restart.
        reloadOnClick = false;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (reloadOnClick) {
            activity.restart();
        }
    }
}
