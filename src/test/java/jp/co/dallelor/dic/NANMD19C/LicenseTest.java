/*
 * Robolectric tests of the two licence checks and the messages each result shows. Launching on a
 * ready device runs the au one Market check, whose ALMLClient posts result -1 to the main looper,
 * and the Android Market check, which answers NOT_LICENSED at once when there is a network and
 * gives no answer without one. Other tests call AuthorizationCallback,
 * LicenseChecker.checkAuLicense and LicenseCheckCallback directly with each code.
 * ALMLClient.bindResult is static, so it is put back to 0 after every test.
 */
package jp.co.dallelor.dic.NANMD19C;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.kddi.market.alml.lib.ALMLClient;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
	private static final String REFUSED = "ネットワークに繋がっていないか、不正なアプリケーションです。";

	/**
	 * Puts bind back to success, so that a refusal code left by one test cannot reach the bind of
	 * the next test.
	 */
	@After
	public void bindAgain() {
		ALMLClient.bindResult = 0;
	}

	@Test
	public void fromTheStartBothChecksRefuseAndNoDownloadStarts() {
		Device.ready();
		Device.launch();
		// Idling runs the posted au one Market result -1 and the refusal, which give the two
		// toasts checked next.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("au one Marketサーバに接続できないため、利用できません。"));
		assertTrue(ShadowToast.showedToast(REFUSED));
		// Both flags are still set after both refusals, so the download button stays disabled.
		assertTrue(MainActivity.licenseRequired && MainActivity.licenseChecking);
		assertFalse(MainActivity.downloadButton.isEnabled());
		MainActivity.downloadButton.performClick();
		// A click on the disabled button opens no confirmation dialog and creates no download
		// task.
		assertNull("no confirmation", ShadowAlertDialog.getLatestAlertDialog());
		assertNull(MainActivity.downloadTask);
	}

	@Test
	public void marketCheckWithNoAnswerEndsThroughTheTimeout() {
		// With no network the Android Market check never answers, so only the caller's timeout can
		// end it.
		Device.set(Environment.MEDIA_MOUNTED, 262144, false);
		Device.launch();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowToast.showedToast(REFUSED));
		// The refusal toast appears only after the delayed timeout runs within ten simulated
		// seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(ShadowToast.showedToast(REFUSED));
		assertTrue(MainActivity.licenseChecking);
	}

	@Test
	public void eachResultShowsItsOwnMessageAndAForeignKeyIsRefused() {
		// No activity is launched here, so the static LicenseChecker.context is given the
		// application before the callbacks run.
		LicenseChecker.context = RuntimeEnvironment.getApplication();
		// Each row pairs a result code with the exact text that the latest toast must then show.
		Object[][] results = {
			{-1, "au one Marketサーバに接続できないため、利用できません。"},
			{-2, "au one Marketサーバでエラーが発生している為、利用できません。"},
			{-3, "au one Marketサーバがメンテナンス中の為、利用できません。"},
			{-4, "IDとパスワードが一致しませんでした。"},
			{-5, "au one Marketアプリケーションのバージョンアップを実施中の為、利用できません。"},
			{-6, "au one Marketのバージョンアップが未実施の為、利用できません。"},
			{-7, "不正なアクセスをしている可能性があります。"},
			{-8, "引数が不正です。開発者に問い合わせてください。"},
			{-9, "CAPTCHA認証エラー(繰り返しのユーザ認証エラーによるパスワードロック中)の為、利用できません。"},
			{-98, "au one Marketアプリケーションとの接続が切れた為、利用できません。"},
			{-99, "原因不明のエラーです。\nデータのダウンロードを開始できません。"},
		};
		for (Object[] result : results) {
			new AuthorizationCallback().onAuthorizeLicenseResult((Integer) result[0], null, "user", null);
			assertEquals(result[1], ShadowToast.getTextOfLatestToast());
		}

		// A 128-byte key of repeated filler, sent with success code 0, still shows the
		// key-mismatch toast.
		byte[] foreign = new byte[128];
		Arrays.fill(foreign, (byte) 7);
		// The flag is set beforehand, so the last assertion shows that a mismatched key does not
		// clear it.
		MainActivity.licenseRequired = true;
		new AuthorizationCallback().onAuthorizeLicenseResult(0, Base64.encodeToString(foreign, Base64.NO_WRAP), "user", null);
		assertEquals("キーが一致しませんでした。\n開発者に問い合わせてください。", ShadowToast.getTextOfLatestToast());
		assertTrue(MainActivity.licenseRequired);
	}

	@Test
	public void checkAuLicenseIsFalseOnEachBindRefusal() {
		Context context = RuntimeEnvironment.getApplication();
		Object[][] refusals = {
			{-1, "au one Marketがインストールされてません"},
			{-2, "インストールが許可されていません。開発者に問い合わせてください。"},
			{-3, "原因不明のエラーです。\nデータのダウンロードを開始できません。"},
		};
		for (Object[] refusal : refusals) {
			// Each refusal code is what bind returns; checkAuLicense must then return false and
			// toast its own text, with -3 falling to the unknown-error message.
			ALMLClient.bindResult = (Integer) refusal[0];
			assertFalse(LicenseChecker.checkAuLicense(context));
			assertEquals(refusal[1], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void marketErrorsShowTheirMessage() {
		Device.ready();
		MainActivity activity = Device.launch();
		// The callback is built on the launched activity and called directly, with no market
		// involved.
		new LicenseCheckCallback(activity).applicationError(LicenseCheckerCallback.ApplicationErrorCode.NOT_MARKET_MANAGED);
		assertEquals("マーケットに公開されてません", ShadowToast.getTextOfLatestToast());
	}
}
