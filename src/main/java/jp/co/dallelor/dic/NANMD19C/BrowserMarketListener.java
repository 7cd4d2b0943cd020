/*
 * Dialog button listener that opens a market search for a fixed package name with an ACTION_VIEW
 * intent, started from the held MainActivity, which keeps running.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * ブラウザのダウンロード画面に遷移するリスナー。
 *
 */
final class BrowserMarketListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	BrowserMarketListener(MainActivity mainActivity){
		this.activity = mainActivity;
	}

	/**
	 * ブラウザのダウンロード画面に遷移する
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Uri uri = Uri.parse("market://search?q=pname:jp.co.dallelor.dic.browser");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}
}
