/*
 * Binds to the au one Market license service and starts an authorization request, recording the
 * bind outcome in MainActivity.licenseValid. A true result only means the request was sent; the
 * authorization answer goes to callback.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.kddi.market.alml.lib.ALMLClient;

import java.security.PublicKey;

/**
 * au one Market のライセンス確認
 */
public final class LicenseChecker {
    static Context context;
    static PublicKey publicKey;

	/**
	 * @param context コンテキスト
	 */
	static boolean checkAuLicense(Context context) {
		LvLog.logMessage("checkAu");
		ALMLClient client = new ALMLClient();
		// Starts as true and is cleared by any nonzero bind code or any exception.
		MainActivity.licenseValid = true;
		LicenseChecker.context = context;
		try {			
			client.bind(LicenseChecker.context);
			// bind is called twice and only the second return code is used: 0 sends the request,
			// -1 and -2 each show their own message, and any other code shows a generic one.
			int rtn = client.bind(LicenseChecker.context);
			if(0 == rtn) {
				client.authorizeLicense(LicenseChecker.context.getPackageName(), callback, "ALML_KEY_PLACEHOLDER");
			} else if(-1 == rtn) {
				MainActivity.licenseValid = false;
				Toast.makeText(LicenseChecker.context, "au one Marketがインストールされてません", Toast.LENGTH_LONG).show();
			} else if(-2 == rtn) {
				MainActivity.licenseValid = false;
				Toast.makeText(LicenseChecker.context, "インストールが許可されていません。開発者に問い合わせてください。", Toast.LENGTH_LONG).show();
			} else {
				MainActivity.licenseValid = false;
				Toast.makeText(LicenseChecker.context, "原因不明のエラーです。\nデータのダウンロードを開始できません。", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			MainActivity.licenseValid = false;
			Log.e("error", e.toString());
		} finally {
			client.unbind();
		}
		return MainActivity.licenseValid;
	}
	private static ALMLClient.IALMLClientCallback callback = new AuthorizationCallback();
}
