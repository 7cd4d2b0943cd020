/*
 * Runnable posted by DownloadCallback.onTotalSize that sets the download-start status for modes 1
 * to 3 and leaves it unchanged for other modes. It shows the total size with a KB suffix, e.g.
 * サイズ不明KB when the size is unknown.
 */
package jp.co.dallelor.dic.NANMD19C;

/**
 * 補助クラス。ダウンロード開始時の表示を更新する。
 */
final class ProgressTextUpdater implements Runnable {

	final DownloadCallback owner;
	
	ProgressTextUpdater(final DownloadCallback downloadCallback){
		this.owner = downloadCallback;
	}
	
	//ダウンロード開始時のラベル表示
	public final void run() {
		if(MainActivity.mode == 1){
			owner.activity.statusText.setText("ツール利用開始データのダウンロードを開始します。");
		} else if(MainActivity.mode == 2){
			owner.activity.statusText.setText("全文検索用データのダウンロードを開始します");
		} else if(MainActivity.mode == 3){
			owner.activity.statusText.setText("更新用のツール利用開始データのダウンロードを開始します");
		}
		owner.activity.progressText.setText(owner.activity.totalSizeText + "KB");
	}
}
