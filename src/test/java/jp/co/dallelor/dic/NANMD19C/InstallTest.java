/*
 * Robolectric tests that run each mode end to end against the vendor server started through
 * Device, which serves the archives written into Device.FILES. Each test launches MainActivity on
 * a ready device and waits for the download folder before starting anything. Modes start through
 * DownloadConfirmListener or sizeDialog's yes button, so confirmDownload's licence gate never
 * runs. Results are read from statusText, messageText, the dialogs, the installed folders and the
 * provider's tables.
 */
package jp.co.dallelor.dic.NANMD19C;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Modes 1 to 3 from the confirmation's yes (behind the licence checks), cancel and failure. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		// Runs before every test; a second start on the same port is tolerated.
		Device.startVendor();
		Device.ready();
		activity = Device.launch();
		Device.waitFor(() -> activity.downloadFolder != null);
	}

	private void confirmToolData(int mode) {
		// mode must be set here because confirmDownload, which normally sets it, is bypassed.
		MainActivity.mode = mode;
		new DownloadConfirmListener(activity).onClick(null, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void toolDataInstallsAndAsksToRestart() throws Exception {
		// A folder entry followed by one file entry inside it.
		Device.zip(new File(Device.FILES, ".NANMD19C.zip"), ".NANMD19C/", "", ".NANMD19C/tool.dat", "tool data");
		confirmToolData(1);
		Device.waitFor(() -> activity.restartDialog.isShowing());
		assertTrue(MainActivity.isToolDataInstalled());
		assertEquals("tool data", Device.read(new File(MainActivity.baseDir, ".NANMD19C/tool.dat")));
		// After a successful unzip, the downloaded archive is gone from baseDir.
		assertFalse("the archive is deleted", new File(MainActivity.baseDir, ".NANMD19C.zip").exists());
	}

	@Test
	public void updateReplacesTheToolData() throws Exception {
		File tool = new File(MainActivity.baseDir, ".NANMD19C/tool.dat");
		tool.getParentFile().mkdirs();
		// The file already exists before the update, so the new content proves it was replaced.
		Files.write(tool.toPath(), "old".getBytes());
		Device.zip(new File(Device.FILES, ".NANMD19C.zip"), ".NANMD19C/tool.dat", "new");
		confirmToolData(3);
		Device.waitFor(() -> activity.installDoneDialog.isShowing());
		assertEquals("new", Device.read(tool));
	}

	// The full-text archive: DicData/NANMD19C with the dictionary's tables, full or empty.
	private static void fullTextArchive(boolean full) throws Exception {
		File source = new File(Device.FILES, "NANMD19C");
		source.delete();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(source, null);
		db.beginTransaction();
		// Four body tables of 10000, 10000, 10000 and 9163 rows, 39163 in all; No restarts at 0 in
		// each table.
		for (int table = 0; table < 4; table++) {
			db.execSQL("CREATE TABLE NANMD19C_" + table + " (No INTEGER, Title TEXT, Body TEXT, Block INTEGER, Offset INTEGER)");
			for (int i = 0; full && i < (table < 3 ? 10000 : 9163); i++) {
				db.execSQL("INSERT INTO NANMD19C_" + table + " VALUES (?, ?, ?, 1, ?)", new Object[] {i, "t" + i, "b" + i, i + 1});
			}
		}
		for (String[] table : DictionaryDbHelper.dataTables) {
			db.execSQL("CREATE TABLE " + table[0] + " (No INTEGER, Block INTEGER, Offset INTEGER, Midashi TEXT, Title TEXT)");
			// Each dataTables entry gives a table name and, as a string, its row count; rows are
			// numbered from 1.
			for (int i = 1; full && i <= Integer.parseInt(table[1]); i++) {
				db.execSQL("INSERT INTO " + table[0] + " VALUES (?, 1, ?, ?, ?)", new Object[] {i, i, "m" + i, "t" + i});
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(
				new java.io.FileOutputStream(new File(Device.FILES, "NANMD19C.zip")))) {
			// The import expects the database under DicData/NANMD19C inside the archive.
			out.putNextEntry(new java.util.zip.ZipEntry("DicData/NANMD19C"));
			Files.copy(source.toPath(), out);
		}
	}

	private void confirmFullText() {
		// Shows the dialog and presses yes, as a user would.
		activity.sizeDialog.show();
		activity.sizeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private Cursor read(String sql) {
		Cursor cursor = activity.getContentResolver().query(DlContentProvider.CONTENT_URI, null, sql, null, null);
		// Positioned on the first row, so callers read columns directly.
		cursor.moveToFirst();
		return cursor;
	}

	@Test
	public void fullTextDataIsImportedIntoTheAppsTables() throws Exception {
		fullTextArchive(true);
		// Before the import, the app's tables do not pass verification.
		assertFalse(DictionaryDbHelper.verifyData());

		confirmFullText();
		Device.waitFor(() -> activity.completeDialog.isShowing());
		assertTrue(DictionaryDbHelper.verifyData());
		// what the browser reads through DlContentProvider
		assertEquals(39163, activity.getContentResolver().query(DlContentProvider.CONTENT_URI, null, null, null, null).getInt(0));
		// No 10001 holding t1 and b1 fits rows numbered table × 10000 + i: table 1, row 1.
		Cursor row = read("SELECT Title, Body FROM NANMD19C WHERE No = 10001");
		assertEquals("t1", row.getString(0));
		assertEquals("b1", row.getString(1));
	}

	@Test
	public void aFailedImportShowsItsErrorAndKeepsTheData() throws Exception {
		// A row already present must survive a failed import.
		new DictionaryDbHelper(activity).getWritableDatabase().execSQL("INSERT INTO NANMD19C VALUES (1, 1, 1, 't', 'b')");
		// an archive without the database: nothing is cleared
		Device.zip(new File(Device.FILES, "NANMD19C.zip"), "readme.txt", "no database");
		confirmFullText();
		Device.waitFor(() -> !activity.busy && MainActivity.statusText.getText().toString().startsWith("エラーが発生しました。"));
		Device.waitFor(() -> MainActivity.messageText.getText().toString().contains("処理を中断しました"));
		assertFalse(activity.completeDialog.isShowing());
		assertEquals(1, read("SELECT COUNT(*) FROM NANMD19C").getInt(0));

		// a database with no records
		fullTextArchive(false);
		confirmFullText();
		Device.waitFor(() -> !activity.busy && MainActivity.statusText.getText().toString().equals("エラーが発生しました。全文検索用データを読み込めませんでした。"));
		assertFalse(activity.completeDialog.isShowing());
	}

	@Test
	public void backKeyCancelsARunningDownloadOrInstall() throws Exception {
		try (RandomAccessFile big = new RandomAccessFile(new File(Device.FILES, ".NANMD19C.zip"), "rw")) {
			// A 200 MB archive keeps the download running long enough for the back key to cancel
			// it.
			big.setLength(200L << 20);
		}
		confirmToolData(1);
		Device.waitFor(() -> activity.busy);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Gives the cancellation about a second of main-looper passes to take effect.
		for (int i = 0; i < 50; i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(20); }
		Device.waitFor(() -> !activity.busy);
		assertEquals("ダウンロードをキャンセルしました。", MainActivity.statusText.getText().toString());
		// setBusy(false) re-enabled the item icons.
		assertTrue(MainActivity.toolDataIcon.isEnabled());
		assertFalse(MainActivity.isToolDataInstalled());

		// an install cancelled while an entry is written leaves no part of it
		Device.bigZip(new File(Device.FILES, ".NANMD19C.zip"), ".NANMD19C/big.dat");
		confirmToolData(1);
		Device.cancelInstall(activity);
		assertEquals("インストールをキャンセルしました。", MainActivity.statusText.getText().toString());
		assertFalse(new File(MainActivity.baseDir, ".NANMD19C/big.dat").exists());
	}

	@Test
	public void aFailedDownloadOrUnzipShowsTheErrorAndTheRetryDialog() throws Exception {
		// With no archive to serve, the download fails, and the message names the missing archive.
		new File(Device.FILES, ".NANMD19C.zip").delete();
		confirmToolData(1);
		Device.waitFor(() -> activity.failureDialog.isShowing());
		Device.waitFor(() -> MainActivity.messageText.getText().toString().contains(".NANMD19C.zip"));
		activity.failureDialog.dismiss();
		// Cleared so that the next wait sees only the new failure's text.
		MainActivity.messageText.setText("");

		// Content that is not a zip makes the unzip fail instead.
		Files.write(new File(Device.FILES, ".NANMD19C.zip").toPath(), "not a zip archive".getBytes());
		confirmToolData(1);
		Device.waitFor(() -> activity.failureDialog.isShowing());
		Device.waitFor(() -> MainActivity.messageText.getText().toString().contains("処理を中断しました"));
		assertFalse(MainActivity.isToolDataInstalled());

		// Retry resets and restarts, so the activity finishes.
		activity.failureDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.waitFor(() -> !activity.busy);
		assertTrue("retry restarts the app", activity.isFinishing());
	}
}
