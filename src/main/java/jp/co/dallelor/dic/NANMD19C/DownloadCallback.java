/*
 * Receives notifications from the download task and drives MainActivity's progress UI and its
 * shared static task fields. When a download completes, it starts an UnzipTask on the downloaded
 * file, unless one is already running; in that case it only announces the next install step for
 * the current mode. Total size and progress update the bar and the KB label. Failure clears all
 * three static task references before onTaskFailed, and cancellation posts the status text to the
 * UI handler.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;

/**
 * ダウンロードタスクの通知を受け取るクラス。
 *
 */
final class DownloadCallback implements DownloadListener {
	
	final MainActivity activity;
	
	DownloadCallback(MainActivity mainActivity){
		this.activity = mainActivity;
	}

	/**
	 * ダウンロードが完了した時に呼び出されるメソッド。
	 * 解凍タスクが実行中でなければ解凍処理を開始する。
	 */
	@Override
	public final void onComplete() {
		Toast.makeText(activity, "ダウンロードが完了しました。", Toast.LENGTH_LONG).show();
		activity.statusText.setText("ダウンロードが完了しました。");
		// A running unzip task means an extraction is already in progress, so no second task
		// starts; mode 1, 2 or 3 picks the message, and any other mode shows none.
		if(MainActivity.unzipTask != null 
				&& MainActivity.unzipTask.getStatus() == AsyncTask.Status.RUNNING){
			if(MainActivity.mode == 1){
				Toast.makeText(activity, "続けて、ツール利用開始データのインストールを行います。", Toast.LENGTH_SHORT).show();
			} else if(MainActivity.mode == 2){
				Toast.makeText(activity, "続けて、全文検索用データのインストールを行います。", Toast.LENGTH_SHORT).show();
			} else if(MainActivity.mode == 3){
				Toast.makeText(activity, "続けて、更新用のツール利用開始データのインストールを行います。", Toast.LENGTH_SHORT).show();
			}
		} else {
			//ダウンロード完了後の解凍処理を実行する
			activity.targetPath = MainActivity.baseDir + File.separator + activity.fileName;
			// Kept in the shared static field so the running check above and InstallCallback see
			// this task.
			MainActivity.unzipTask = new UnzipTask(
					activity.targetPath, MainActivity.baseDir, activity.unzipListener, activity.getBaseContext());
			MainActivity.unzipTask.execute((Void) null);
		}
	}
	
	/**
	 * バックグラウンドのタスクから進捗を定期的に受け取る。
	 * @param progress  進捗(KB)
	 */
	@Override
	public final void onProgress(final int progress) {
		//プログレスバーの表示などを更新
		activity.progressBar.setProgress(progress);
		// totalSizeText comes from onTotalSize, so with an unknown size the label reads e.g.
		// 512KB/サイズ不明KB.
		activity.progressText.setText(progress + "KB/" + activity.totalSizeText + "KB");
	}
	
	/**
	 * ダウンロードが失敗したときにタスクを消去する。
	 */
	@Override
	public final void onFailed() {
		MainActivity.downloadTask = null;
		MainActivity.unzipTask = null;
		MainActivity.dictInitTask = null;
		activity.onTaskFailed();
	}
	
	/**
	 * ダウンロードするファイルのサイズを設定する
	 * @param totalSize  サイズ(KB)、不明な場合は負の値
	 */
	@Override
	public final void onTotalSize(final int totalSize) {
		//ダウンロードするファイルのサイズを設定
		if(totalSize < 0){
			activity.totalSizeText = "サイズ不明";
			activity.progressBar.setMax(Integer.MAX_VALUE);
		} else {
			activity.totalSizeText = String.valueOf(totalSize);
			activity.progressBar.setMax(totalSize);
		}
		activity.handler.post(new ProgressTextUpdater(this));
		activity.setBusy(true);
	}
	
	/**
	 * タスクがキャンセルされた時に呼び出され、
	 * UIを通常状態に戻す。
	 */
	@Override
	public final void onCancelled() {
		// ダウンロードタスクのワーカースレッドから呼ばれるので、表示はUIスレッドで更新する
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				activity.statusText.setText("ダウンロードをキャンセルしました。");
			}
		});
		activity.setBusy(false);
	}
}
