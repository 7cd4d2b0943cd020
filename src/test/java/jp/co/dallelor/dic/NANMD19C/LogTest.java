/*
 * Robolectric tests of the error-log menu, the spec-log menu and the crash log. Sending the error
 * log opens a confirmation dialog, and its positive button uploads LvLog's error log file. The
 * vendor server stores the upload in Device.UPLOADS, and the log is deleted only after a
 * successful send. With no network, or when the network lookup fails, the log is kept and a toast
 * says why. A crash writes its stack trace to the same log, then hands the exception to the
 * default handler that was installed before launch.
 */
package jp.co.dallelor.dic.NANMD19C;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The error log and spec log menus, and the crash log. */
@RunWith(RobolectricTestRunner.class)
public class LogTest {
	/**
	 * Menu item ids passed to clickMenuItem.
	 */
	private static final int MENU_ERROR_LOG = 2;
	private static final int MENU_SPEC_LOG = 3;

	/**
	 * Opens the error-log menu and returns the dialog it shows, either the confirmation or the
	 * nothing-to-send notice.
	 */
	private static AlertDialog sendErrorLog(MainActivity activity) {
		shadowOf(activity).clickMenuItem(MENU_ERROR_LOG);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void errorLogIsUploadedThenDeleted() throws Exception {
		// The vendor server must run for the upload to arrive; the old copy is deleted below so
		// that the check reads only this run's upload.
		Device.startVendor();
		Device.ready();
		MainActivity activity = Device.launch();
		File log = new File(LvLog.getErrorLogPath());
		Files.write(log.toPath(), "trace\n".getBytes());
		File arrived = new File(Device.UPLOADS, log.getName());
		arrived.delete();

		AlertDialog dialog = sendErrorLog(activity);
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("エラーのログを送信しますか？"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the send finish and show its toast before the file checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("trace\n", Device.read(arrived));
		assertFalse(log.exists());
		assertEquals("エラー情報の送信が完了しました", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noLogNeedsNoSendingAndNoNetworkOrAFailedSendKeepsTheLog() throws Exception {
		// Storage is mounted but there is no network, so the send stops before any upload.
		Device.set(Environment.MEDIA_MOUNTED, 262144, false);
		MainActivity activity = Device.launch();
		File log = new File(LvLog.getErrorLogPath());
		assertTrue(shadowOf(sendErrorLog(activity)).getMessage().toString().endsWith("現在、エラーのログがないため送信する必要は有りません。"));

		Files.write(log.toPath(), "trace\n".getBytes());
		sendErrorLog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ネットワークに繋がっていないため、\nエラー情報の送信を中止しました", ShadowToast.getTextOfLatestToast());
		// A send cancelled for want of network leaves the log in place.
		assertTrue(log.exists());

		// a device without Wi-Fi: the network lookup fails
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		// With the Wi-Fi entry removed, the send reports a failure instead of no network, and the
		// log content survives unchanged.
		sendErrorLog(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("エラー情報の送信に失敗しました", ShadowToast.getTextOfLatestToast());
		assertEquals("trace\n", Device.read(log));
	}

	@Test
	public void specLogIsWrittenAndUploaded() throws Exception {
		Device.startVendor();
		Device.ready();
		MainActivity activity = Device.launch();
		// The uploaded spec log is named after Build.MODEL.
		File arrived = new File(Device.UPLOADS, "Spec_NANMD19C_" + Build.MODEL + "_downloader_error.txt");
		arrived.delete();
		shadowOf(activity).clickMenuItem(MENU_SPEC_LOG);
		assertTrue(Device.read(arrived).contains("Build.MODEL:\t\t\t\t\t" + Build.MODEL));
		assertEquals("スペックのログの送信に成功しました。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCrashWritesTheTraceThenTheDefaultHandlerRuns() throws Exception {
		// A one-element array lets the lambda handler record the exception it receives.
		Throwable[] handled = new Throwable[1];
		// The runtime's handler is saved and restored in finally, so the recording handler does
		// not outlive this test.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// It is installed before launch, so the app's crash handler finds it as the default and
		// passes crashes on to it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handled[0] = e);
		try {
			Device.ready();
			MainActivity activity = Device.launch();
			activity.handler.post(() -> {
				throw new IllegalStateException("crash");
			});
			// Robolectric rethrows the posted exception out of idle, which gives the test the same
			// object to pass on.
			IllegalStateException crash = assertThrows(IllegalStateException.class,
					() -> shadowOf(Looper.getMainLooper()).idle());
			// what the runtime does with an exception that leaves the main thread
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			// The app's handler passed the very same exception on to the handler that was default
			// before launch.
			assertSame(crash, handled[0]);
			String trace = Device.read(new File(LvLog.getErrorLogPath()));
			// The lambda's frame in the written trace shows the full stack trace was logged,
			// followed by a final jid line.
			assertTrue(trace, trace.contains(LogTest.class.getName() + "#lambda$aCrashWritesTheTraceThenTheDefaultHandlerRuns$"));
			assertTrue(trace.endsWith("jid:NANMD19C\n"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
