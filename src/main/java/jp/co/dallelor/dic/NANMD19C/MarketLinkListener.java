/*
 * Dialog button listener that opens a market search for a fixed package with an ACTION_VIEW intent
 * from the held MainActivity; it behaves the same as BrowserMarketListener.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * ストア画面へ移動するリスナーの実装
 *
 */
final class MarketLinkListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	MarketLinkListener(MainActivity mainActivity){
		this.activity = mainActivity;
	}

	/**
	 * ストア画面へ移動する
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Uri uri = Uri.parse("market://search?q=pname:jp.co.dallelor.dic.browser");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}
}
