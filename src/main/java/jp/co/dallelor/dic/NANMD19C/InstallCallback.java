/*
 * Receives notifications from the unzip task and drives MainActivity's progress UI and its shared
 * static task fields. On success, it deletes the downloaded archive and branches on
 * MainActivity.mode. Mode 1 checks free space and the dictionary data, then shows restartDialog or
 * noSpaceDialog. Mode 2 starts a DictInitTask unless one is running, and mode 3 clears every task
 * reference and shows installDoneDialog. Failure clears the three task references before
 * onTaskFailed, and size and progress feed the bar and the KB label.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;

/**
 * インストールタスクから経過の通知を受け取るクラス。
 * 
 *
 */
final class InstallCallback implements UnzipListener {
	
	final MainActivity activity;

	InstallCallback(MainActivity mainActivity){
		this.activity = mainActivity;
	}

	/**
	 * 失敗時に呼び出される
	 * タスクをクリアする
	 */
	@Override
	public final void onFailure() {
		MainActivity.downloadTask = null;
		MainActivity.unzipTask = null;
		MainActivity.dictInitTask = null;
		activity.onTaskFailed();
	}

	/**
	 * インストールするファイルのサイズを設定する
	 * @param size サイズ(KB)、不明な場合は負の値
	 */
	@Override
	public final void setTotalSize(final int size) {
		//解凍するファイルのサイズを設定
		if(size < 0){
			activity.totalSizeText = "サイズ不明";
			activity.progressBar.setMax(Integer.MAX_VALUE);
		} else {
			activity.totalSizeText = String.valueOf(size);
			activity.progressBar.setMax(size);
		}
		// InstallProgressUpdater shows the label of the current mode.
		activity.handler.post(new InstallProgressUpdater(this));
		activity.setBusy(true);
	}

	/**
	 * インストールが成功した時に呼び出される
	 */
	@Override
	public final void onSuccess() {

		Toast.makeText(activity, "データの解凍が終了しました。", Toast.LENGTH_LONG).show();
		activity.statusText.setText("データの解凍が終了しました。");
		
		//ダウンロードしたファイルの削除
		File file = new File(activity.targetPath);
		// The archive is removed before any mode-specific step, so a retry after a later failure
		// must download again.
		if(file.exists()){
			file.delete();
		}
		
		//インストールが成功した場合の処理
		if(MainActivity.mode == 1){
			//データチェック
			new DictionaryDbHelper(activity.getBaseContext());
			// A negative sdFreeKb or mainFreeMb means the size could not be read. Verification
			// is then skipped and the no-space dialog shown.
			if(MainActivity.sdFreeKb < 0 || MainActivity.mainFreeMb < 0){
				//容量が取得できなかった場合
				activity.noSpaceDialog.show();
			} else {
				//データの確認に失敗した場合は既定のメッセージで表示する
				boolean fine = DictionaryDbHelper.verifyData();
				// On a failed check, restartDialog is shown with whatever message it already
				// holds.
				if(!fine){
					activity.restartDialog.show();
				} else  {
					StringBuilder builder = new StringBuilder();
					builder.append("ツール利用開始データのインストールが終了しました。");
					builder.append("\n") ;
					builder.append("続けて全文検索用データのインストールが可能です。");
					builder.append("\n") ;
					builder.append("全文検索用データは既にインストールされているため、特にインストールし直す必要はありません。");
					builder.append("\nインストール には");
					// The storage wording depends only on externalStoragePath being non-null.
					if(MainActivity.externalStoragePath != null) {
						builder.append("SDカード(外部ストレージ)に");
					} else {
						builder.append("SDカード(内部ストレージ)に");
					}
					builder.append("0MB以上の空き容量が必要で、" +
							"インストール後はメインメモリに" +
							"0MB前後の容量が必要となります。");
					// This text replaces restartDialog's message, so a later failed check in the
					// same session shows it again.
					activity.restartDialog.setMessage(builder.toString());
					activity.restartDialog.show();
				}
			}
		} else if(MainActivity.mode == 2){
			//全文検索用データのセットアップ
			if(MainActivity.dictInitTask == null || MainActivity.dictInitTask.getStatus() != AsyncTask.Status.RUNNING){
				activity.targetPath = MainActivity.baseDir + File.separator + activity.fileName;
				MainActivity.dictInitTask = new DictInitTask(activity, activity.initListener);
				MainActivity.dictInitTask.execute((Void) null);
			}
		} else if(MainActivity.mode == 3){
			//更新用データのインストール完了
			MainActivity.downloadTask = null;
			MainActivity.unzipTask = null;
			MainActivity.dictInitTask = null;
			activity.installDoneDialog.show();
		}
	}

	/**
	 * 解凍処理の経過を通知する
	 * @param progress  進捗(KB)
	 */
	@Override
	public final void onProgress(final int progress) {
		//プログレスバーの表示などを更新
		activity.progressBar.setProgress(progress);
		// After setTotalSize(1200), the label reads e.g. 300KB/1200KB.
		activity.progressText.setText(progress + "KB/" + activity.totalSizeText + "KB");
	}

	/**
	 *インストール処理のキャンセルを実行したことを知らせる
	 */
	@Override
	public final void onCancel() {
		// 解凍タスクのワーカースレッドから呼ばれるので、表示はUIスレッドで更新する
		activity.handler.post(new Runnable() {
			@Override
			public void run() {
				activity.statusText.setText("インストールをキャンセルしました。");
			}
		});
		activity.setBusy(false);
	}	
}
