/*
 * Receives InitListener callbacks for the download and processing steps and shows them on the
 * activity's progress bar, labels and busy state. onLoaded records the target path and total size
 * before progress arrives, and onProgress shows "current/total". onComplete deletes the file at
 * targetPath, clears the three static task references and shows the completion dialog. onError
 * posts the error message to the UI thread and clears the busy state.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.widget.Toast;

import java.io.File;

final class DownloadProgressHandler implements InitListener {
    final MainActivity activity;

    DownloadProgressHandler(MainActivity main) {
        activity = main;
    }

    @Override
    public void onComplete() {
        Toast.makeText(activity, "全文検索用データの全処理が終わりました。", Toast.LENGTH_LONG).show();
        activity.statusText.setText("全文検索用データの全処理が終わりました。");
        // targetPath is the name given by the last onLoaded call whose fileName was not null.
        File progressFile = new File(activity.targetPath);
        if (progressFile.exists()) {
            progressFile.delete();
        }

        // Nulling these lets the start listeners create fresh tasks on the next run instead of
        // showing the in-progress toast.
        MainActivity.downloadTask = null;
        MainActivity.unzipTask = null;
        MainActivity.dictInitTask = null;
        activity.completeDialog.show();
    }

    @Override
    public void onProgress(final int progress) {
        activity.progressBar.setProgress(progress);
        activity.progressText.setText(progress + "/" + activity.totalSizeText);
    }

    @Override
    public void onLoaded(int totalLength, String fileName) {
        if (fileName != null) {
            activity.targetPath = fileName;
        }
        // A negative length means the size is unknown, so the bar max becomes Integer.MAX_VALUE
        // and any progress value fits; for example, progress 5000 then shows as "5000/サイズ不明".
        if(totalLength < 0){
            activity.totalSizeText = "サイズ不明";
            activity.progressBar.setMax(Integer.MAX_VALUE);
        }else{
            activity.totalSizeText = String.valueOf(totalLength);
            activity.progressBar.setMax(totalLength);
        }
        // The posted runnable reads totalSizeText, so it must be posted after the value is set
        // just above.
        activity.handler.post(new UpdateTextRunnable(this));
        activity.setBusy(true);
    }

    @Override
    public void onError(final Exception e) {
        // ワーカースレッドから呼ばれるので、表示はUIスレッドで更新する
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                activity.statusText.setText("エラーが発生しました。" + e.getMessage());
            }
        });
        activity.setBusy(false);
    }
}
