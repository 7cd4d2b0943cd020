/*
 * Checks the result of a license check sent to ALMLClient. On result 0, the Base64 token is
 * decrypted with an embedded RSA public key and compared with the user ID plus a fixed suffix; a
 * match clears MainActivity.licenseRequired. Every other result code maps to a toast shown through
 * LicenseChecker.context, so that static context must be set before this callback runs.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.util.Log;
import android.widget.Toast;

import com.kddi.market.alml.lib.ALMLClient;
import com.kddi.market.alml.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 *ライセンス認証のコールバック実装クラスです。
 */
final class AuthorizationCallback implements ALMLClient.IALMLClientCallback {

	//ライセンスチェック結果を受け取ります。
	public final void onAuthorizeLicenseResult(int result, String key, String userid, Map map) {  // ライセンス認証結果
		// Only result 0 is verified; any other code only shows a message and leaves
		// licenseRequired as it was.
		if(result == 0){
			//公開鍵の作成
			byte[] encodedkey = Base64.decode(
					"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCHBVA7m66ak/M9xGoG21pl4"
					+ "RMYCFO8DsuJAJp4gOHlZ+YIgEkNkYTb+r+llDUD1jjizWq1OLTYaQ1Yj04tQ"
					+ "71neQ1wdwvduSP+CJDPjtSpwJFtCxcQSleXMdMB5BJHeVtjtUnBYmKE34bP3"
					+ "5NVEgs5LAFAIO9s6iuV/i7qkM+zTwIDAQAB", 2);
			KeyFactory kf;
			try {
				kf = KeyFactory.getInstance("RSA");
		        PublicKey publickey = kf.generatePublic(new X509EncodedKeySpec(encodedkey));
		        // The key is stored before the token is decrypted, so LicenseChecker.publicKey is
		        // set even when verification fails afterwards.
		        LicenseChecker.publicKey = publickey;
			//レスポンスデーターの復号化
				byte[] decryptbyte = Base64.decode(key, 2);
				// With PKCS#1 padding, decrypting with the public key only succeeds for a token
				// made with the matching private key; any other token fails the padding check and
				// lands in the BadPaddingException branch.
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, publickey);
				byte[] decryptedbyte = cipher.doFinal(decryptbyte);
				// Uses the platform default charset, so the decoded text must match the check
				// string byte for byte under that charset.
				String decrypt = new String(decryptedbyte);
				// Expected plaintext is the user ID with a fixed suffix; a null userid
				// concatenates as "null" plus the suffix.
				String check = userid + "LICENSE_CHECK_SECRET";
			//復号結果とユーザIDの照合
				if(decrypt.equals(check)){
					Toast.makeText(
							LicenseChecker.context,
							"正常に起動しました。",
							Toast.LENGTH_LONG)
							.show();
					// The only place the license requirement is cleared; a mismatch shows an error
					// and leaves the flag unchanged.
					MainActivity.licenseRequired = false;
				} else {
					Toast.makeText(
							LicenseChecker.context,
							"認証処理が正常にできませんでした。\nデータのダウンロードを開始できません。",
							Toast.LENGTH_LONG)
							.show();
				}
			} catch (IllegalBlockSizeException e) {
				// A token whose length does not fit an RSA block is only logged, with no message
				// to the user.
				Log.e("error", e.toString());
			} catch (BadPaddingException e){
				Toast.makeText(
						LicenseChecker.context,
						"キーが一致しませんでした。\n開発者に問い合わせてください。",
						Toast.LENGTH_LONG)
						.show();
				Log.e("error", e.toString());
			} catch (Exception e){
				Log.e("error", e.toString());
			}
		}
		else if (-1 == result) {
			Toast.makeText(
					LicenseChecker.context,
					"au one Marketサーバに接続できないため、利用できません。",
					Toast.LENGTH_LONG)
					.show();
		}
		else if (-2 == result) {
			Toast.makeText(
					LicenseChecker.context,
					"au one Marketサーバでエラーが発生している為、利用できません。",
					Toast.LENGTH_LONG)
					.show();
		}
		else if (-3 == result) {
			Toast.makeText(
					LicenseChecker.context,
					"au one Marketサーバがメンテナンス中の為、利用できません。",
					Toast.LENGTH_LONG)
					.show();
		}
		else if (-4 == result) {
			Toast.makeText(
					LicenseChecker.context,
					"IDとパスワードが一致しませんでした。",
					Toast.LENGTH_LONG)
					.show();
		}
		else if (-5 == result) {
			Toast.makeText(
					LicenseChecker.context,
					"au one Marketアプリケーションのバージョンアップを実施中の為、利用できません。",
					Toast.LENGTH_LONG)
					.show();
		}
		else if (-6 == result) {
			Toast.makeText(
					LicenseChecker.context,
					"au one Marketのバージョンアップが未実施の為、利用できません。",
					Toast.LENGTH_LONG)
					.show();
		}
		else if (-7 == result) {
			Toast.makeText(
					LicenseChecker.context,
					"不正なアクセスをしている可能性があります。",
					Toast.LENGTH_LONG)
					.show();
		}
		else if (-9 == result) {
			Toast.makeText(
					LicenseChecker.context,
					"CAPTCHA認証エラー(繰り返しのユーザ認証エラーによるパスワードロック中)の為、利用できません。",
					Toast.LENGTH_LONG)
					.show();
		}
		else if (-8 == result) {
			Toast.makeText(
					LicenseChecker.context,
					"引数が不正です。開発者に問い合わせてください。",
					Toast.LENGTH_LONG)
					.show();
		}
		else if (-98 == result) {
			Toast.makeText(
					LicenseChecker.context,
					"au one Marketアプリケーションとの接続が切れた為、利用できません。",
					Toast.LENGTH_LONG)
					.show();
		}
		else {
			// Any code not listed above, positive or negative, gets this generic failure message.
			Toast.makeText(
					LicenseChecker.context,
					"原因不明のエラーです。\nデータのダウンロードを開始できません。",
					Toast.LENGTH_LONG)
					.show();
		}
	};

}
