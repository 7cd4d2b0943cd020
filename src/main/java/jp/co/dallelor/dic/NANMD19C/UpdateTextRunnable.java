/*
 * Runnable posted by DownloadProgressHandler.onLoaded. It sets the status label to the extraction
 * message and the progress label to the total size text recorded just before.
 */
package jp.co.dallelor.dic.NANMD19C;

final class UpdateTextRunnable implements Runnable {
    final DownloadProgressHandler downloadHandler;

    UpdateTextRunnable(DownloadProgressHandler handler) {
        downloadHandler = handler;
    }

    @Override
    public void run() {
        downloadHandler.activity.statusText.setText("続けて、全文検索用のデータを展開しています。");
        downloadHandler.activity.progressText.setText(downloadHandler.activity.totalSizeText);
    }
}
