/*
 * Runnable that disables the static download button held by MainActivity when it runs.
 */
package jp.co.dallelor.dic.NANMD19C;

final class DisableButtonRunnable implements Runnable {
    final MainActivity activity;

    DisableButtonRunnable(MainActivity main) {
        activity = main;
    }

    @Override
    public void run() {
        MainActivity.downloadButton.setEnabled(false);
    }
}
