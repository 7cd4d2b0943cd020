/*
 * Background task that asks the SOAP service for the product's download folder and stores it on
 * the activity, with a trailing slash, for later URL building.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.os.AsyncTask;

final class DownloadFolderTask extends AsyncTask<Object, Void, Object> {
    final MainActivity activity;

    DownloadFolderTask(MainActivity main) {
        activity = main;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // This runs in doInBackground because the lookup makes a blocking HTTP request.
        activity.downloadFolder = SoapDownloadFolder.getDownloadFolder("NANMD19C") + "/";
        return activity.downloadFolder;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        LvLog.logDebug("onPostExecute");
    }
}
