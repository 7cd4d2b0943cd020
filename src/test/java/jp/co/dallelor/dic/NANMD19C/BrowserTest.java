/*
 * Robolectric tests running against the application's real DlContentProvider and
 * DictionaryDbHelper tables. The SD card test also starts the vendor server through Device, marks
 * a volume removable and waits on the main looper until the install finishes. The menu test
 * registers a launcher entry for the browser package to switch between the two outcomes of
 * startBrowser.
 */
package jp.co.dallelor.dic.NANMD19C;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** What the dictionary browser uses: DlContentProvider, registration on the SD card, 辞典起動. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	private static final String BROWSER = "jp.co.dallelor.dic.browser";
	/**
	 * Equals MainActivity's MENU_BROWSER, since Menu.FIRST is 1.
	 */
	private static final int MENU_BROWSER = 1;

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void queryServesTheCountAndPagedPhraseSearch() {
		assertEquals("vnd.android.cursor.dir/jp.co.dallelor.NANMD19C.NANMD19C", resolver.getType(DlContentProvider.CONTENT_URI));
		SQLiteDatabase db = new DictionaryDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.beginTransaction();
		// 39163 is the row count of a full archive in InstallTest (3 × 10000 + 9163); the provider
		// reports this count and answers null once a row is gone.
		for (int i = 0; i < 39163; i++) {
			db.execSQL("INSERT INTO NANMD19C VALUES (?, 1, 1, 't', 'b')", new Object[] {i});
		}
		// One title per index table, so four titles contain apple: apple pie, green apple, apples
		// and pineapple.
		String[][] titles = {{"J_Data", "apple pie"}, {"E_Data", "green apple"}, {"G_Data", "apples"}, {"F_Data", "pear"}, {"L_Data", "pineapple"}};
		for (String[] title : titles) {
			db.execSQL("INSERT INTO " + title[0] + " (Block, Offset, Midashi, Title) VALUES (1, 1, 'm', ?)", new Object[] {title[1]});
		}
		db.setTransactionSuccessful();
		db.endTransaction();

		Cursor count = resolver.query(DlContentProvider.CONTENT_URI, null, null, null, null);
		// The count cursor is read without moveToFirst.
		assertEquals(39163, count.getInt(0));

		// With sort order PKL, the expected rows go beyond J_Data: of the four apple titles, args
		// {"2","1"} match skipping one and taking two, which gives green apple and apples.
		Cursor found = resolver.query(DlContentProvider.CONTENT_URI, null,
				"SELECT Title FROM J_Data WHERE Title LIKE '%apple%'", new String[] {"2", "1"}, "PKL");
		assertEquals(2, found.getCount());
		found.moveToFirst();
		assertEquals("green apple", found.getString(0));
		found.moveToNext();
		assertEquals("apples", found.getString(0));

		// Without a sort order, the selection's SQL is run as given.
		Cursor given = resolver.query(DlContentProvider.CONTENT_URI, null, "SELECT Title FROM F_Data", null, null);
		given.moveToFirst();
		assertEquals("pear", given.getString(0));

		db.execSQL("DELETE FROM NANMD19C WHERE No = 0");
		// Row 0 was deleted, so the count no longer matches and the provider returns null instead
		// of a cursor.
		assertNull("an incomplete table", resolver.query(DlContentProvider.CONTENT_URI, null, null, null, null));
	}

	@Test
	public void insertMakesAFolderOrCopiesAFile() throws Exception {
		File root = RuntimeEnvironment.getApplication().getFilesDir();
		File source = new File(root, "source.dat");
		Files.write(source.toPath(), "data".getBytes());
		ContentValues folder = new ContentValues();
		// createdirectory makes the folder together with its missing parents.
		folder.put("createdirectory", root + "/dict/sub");
		assertNotNull(resolver.insert(DlContentProvider.CONTENT_URI, folder));
		assertTrue(new File(root, "dict/sub").isDirectory());

		ContentValues file = new ContentValues();
		// createdatafile names the copy, originaldatafile its source, and dictdirectorypath the
		// folder it goes into.
		file.put("createdatafile", root + "/dict2/copy.dat");
		file.put("originaldatafile", source.getPath());
		file.put("dictdirectorypath", root + "/dict2");
		assertNotNull(resolver.insert(DlContentProvider.CONTENT_URI, file));
		assertEquals("data", Device.read(new File(root, "dict2/copy.dat")));

		file.put("createdatafile", root + "/dict2/missing.dat");
		file.put("originaldatafile", root + "/none.dat");
		// A missing source gives a null URI, and opening a missing name throws.
		assertNull(resolver.insert(DlContentProvider.CONTENT_URI, file));
		assertThrows(FileNotFoundException.class, () -> resolver.openAssetFileDescriptor(DlContentProvider.CONTENT_URI, "none.dat"));
	}

	@Test
	public void withAnSdCardToolDataIsRegisteredThroughTheBrowsersProvider() throws Exception {
		// the host: a removable SD card beside the primary storage, and the browser's provider
		ShadowEnvironment.setExternalStorageRemovable(RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0], true);
		// Registers the provider under the browser package's authority, so the install can
		// register through it.
		Robolectric.buildContentProvider(DlContentProvider.class).create(BROWSER + ".browser");
		Device.startVendor();
		Device.ready();
		MainActivity activity = Device.launch();
		assertNotNull(MainActivity.externalStoragePath);
		// Waits until DownloadFolderTask has set the download folder before anything is confirmed.
		Device.waitFor(() -> activity.downloadFolder != null);
		Device.zip(new File(Device.FILES, ".NANMD19C.zip"), ".NANMD19C/", "", ".NANMD19C/tool.dat", "tool data");

		// Setting mode and calling the confirm listener directly skips confirmDownload and its
		// licence gate.
		MainActivity.mode = 1;
		new DownloadConfirmListener(activity).onClick(null, DialogInterface.BUTTON_POSITIVE);
		Device.waitFor(() -> activity.restartDialog.isShowing());
		// With an SD card, the tool data ends up under the volume's DalleLor folder.
		assertEquals("tool data", Device.read(new File(MainActivity.externalStoragePath, "DalleLor/.NANMD19C/tool.dat")));
		assertFalse("the local copy is deleted", new File(MainActivity.baseDir, ".NANMD19C/tool.dat").exists());
		assertTrue(MainActivity.isToolDataInstalled());

		// an entry cancelled while it is written is not registered
		Device.bigZip(new File(Device.FILES, ".NANMD19C.zip"), ".NANMD19C/big.dat");
		new DownloadConfirmListener(activity).onClick(null, DialogInterface.BUTTON_POSITIVE);
		Device.cancelInstall(activity);
		// Neither the SD card nor the local folder keeps a partial entry.
		assertFalse(new File(MainActivity.externalStoragePath, "DalleLor/.NANMD19C/big.dat").exists());
		assertFalse(new File(MainActivity.baseDir, ".NANMD19C/big.dat").exists());
	}

	@Test
	public void dictionaryMenuOpensTheBrowserOrOffersTheStore() {
		Device.ready();
		MainActivity activity = Device.launch();
		shadowOf(activity).clickMenuItem(MENU_BROWSER);
		// No browser is installed yet, so the click shows the store dialog, and its positive
		// button opens the market search.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted work so the started activity is recorded.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("market://search?q=pname:" + BROWSER), store.getData());

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(BROWSER);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = BROWSER;
		browser.activityInfo.name = BROWSER + ".MainActivity";
		// With a launcher entry for the browser package, the second click starts the browser
		// itself.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, browser);
		shadowOf(activity).clickMenuItem(MENU_BROWSER);
		assertEquals(BROWSER, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}
}
