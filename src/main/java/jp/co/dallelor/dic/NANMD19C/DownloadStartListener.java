/*
 * Starts the main archive download when the dialog is confirmed. It sets the static mode to 2,
 * updates the stored data status, scrolls to the bottom, builds the URL from downloadFolder and
 * the archive name, and launches a DownloadTask unless one is already RUNNING. The download button
 * is disabled in both branches.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

final class DownloadStartListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final Context context;

    DownloadStartListener(MainActivity main, Context context) {
        activity = main;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.mode = 2;
        setTextData.updateDataStatus(context, null, false, false);
        activity.scrollView.scrollTo(0, activity.scrollView.getHeight());
        // ダウンロードするファイル名
        activity.fileName = "NANMD19C.zip";

        // The folder from DownloadFolderTask already ends in a slash; for example, folder "x/"
        // gives the URL "x/NANMD19C.zip".
        activity.downloadUrl = activity.downloadFolder + activity.fileName;
        // Only a RUNNING task blocks a new start, and in that case the user gets a toast instead
        // of a second download.
        if (MainActivity.downloadTask == null || MainActivity.downloadTask.getStatus() != AsyncTask.Status.RUNNING) {
            MainActivity.downloadTask = new DownloadTask(activity.downloadUrl, activity.saveDirectory, activity.fileName, activity.downloadListener,
                    activity.getBaseContext());
            MainActivity.downloadTask.execute((Void) null);
        } else {
            Toast.makeText(activity.getBaseContext(), "ダウンロード中…", Toast.LENGTH_SHORT).show();
        }

        // ダウンロードボタンを無効化
        MainActivity.downloadButton.setEnabled(false);
    }
}
