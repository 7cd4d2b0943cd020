/*
 * Runnable posted by InstallCallback.setTotalSize that sets the status line from
 * MainActivity.mode; any mode other than 2 or 3 gets the mode 1 wording. It shows the total size
 * text without a unit.
 */
package jp.co.dallelor.dic.NANMD19C;

/**
 * 解凍のプログレスバーを表示するためのクラス
 *
 */
final class InstallProgressUpdater implements Runnable {
	final InstallCallback owner;
	
	InstallProgressUpdater(final InstallCallback callback){
		this.owner = callback;
	}
	
	public final void run() {
		if(MainActivity.mode == 2){
			owner.activity.statusText.setText("続けて、全文検索用データのインストールを行います。");
		} else if(MainActivity.mode == 3){
			owner.activity.statusText.setText("続けて、更新用のツール利用開始データのインストールを行います。");
		} else {
			owner.activity.statusText.setText("続けて、ツール利用開始データのインストールを行います。");
		}
		owner.activity.progressText.setText(owner.activity.totalSizeText);
	}
}
