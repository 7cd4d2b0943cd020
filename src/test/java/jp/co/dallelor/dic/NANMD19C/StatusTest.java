/*
 * Robolectric tests of how setTextData.updateDataStatus shows each item's state. Clicking an item
 * icon selects it, gives it the select variant of its drawable and rewrites the title and button
 * text. Tool data counts as installed once .NANMD19C/tool.dat exists under baseDir. An update is
 * needed when the package's lastUpdateTime is later than that file's modification time. Storage
 * state, free space and network decide the status text and whether the download button is enabled.
 */
package jp.co.dallelor.dic.NANMD19C;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** setTextData.updateDataStatus through the item icons and the device's state. */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {
	/**
	 * Returns the drawable resource id the background was made from, so icons can be compared with
	 * R.drawable ids.
	 */
	private static int icon(Button button) {
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	private static String title() {
		return MainActivity.titleText.getText().toString();
	}

	@Test
	public void eachItemShowsItsStateWithNothingInstalled() {
		Device.ready();
		Device.launch();
		assertEquals(R.drawable.download_data_icon_select, icon(MainActivity.toolDataIcon));

		MainActivity.zenbunIcon.performClick();
		// The full-text item is item 2; the tool data icon falls back to its unselected drawable.
		assertEquals(2, MainActivity.selectedItem);
		assertEquals("全文データ:未インストール", title());
		assertEquals("全文検索用データのダウンロード", MainActivity.downloadButton.getText().toString());
		assertEquals(R.drawable.download_zenbun_icon_select, icon(MainActivity.zenbunIcon));
		assertEquals(R.drawable.download_data_icon, icon(MainActivity.toolDataIcon));

		MainActivity.updateIcon.performClick();
		assertEquals("ツール利用開始データ更新:不要", title());
		assertEquals(R.drawable.updata_data_nonupdate_icon_select, icon(MainActivity.updateIcon));
	}

	@Test
	public void installedToolDataAndAPendingUpdateAreShown() throws Exception {
		Device.ready();
		MainActivity activity = Device.launch();
		// Writing this file is enough for tool data to count as installed.
		File tool = new File(MainActivity.baseDir, ".NANMD19C/tool.dat");
		tool.getParentFile().mkdirs();
		Files.write(tool.toPath(), "tool data".getBytes());

		MainActivity.toolDataIcon.performClick();
		assertEquals("ツール利用開始データ:インストール済み", title());
		assertEquals(R.drawable.download_data_complete_icon_select, icon(MainActivity.toolDataIcon));
		MainActivity.updateIcon.performClick();
		assertEquals("ツール利用開始データ更新:不要", title());

		// the app was updated after the tool data was installed
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.lastUpdateTime = tool.lastModified() + 1000;
		// lastUpdateTime is now 1000 ms after tool.dat was modified, so the update item reads
		// needed and shows the plain select icon.
		MainActivity.updateIcon.performClick();
		assertEquals("ツール利用開始データ更新:必要", title());
		assertEquals(R.drawable.updata_data_icon_select, icon(MainActivity.updateIcon));
	}

	@Test
	public void storageAndNetworkErrorsAreShownAndDisableTheButton() {
		Device.ready();
		MainActivity activity = Device.launch();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Rows are storage state, the free-space figure, network and expected status text; an
		// empty expectation means no error, and 30 instead of 262144 brings the free-space
		// message.
		String[][] cases = {
			{Environment.MEDIA_MOUNTED, "262144", "true", ""},
			{Environment.MEDIA_MOUNTED, "262144", "false", "ネットワークにつながっていないため、データのインストールができません。"},
			{Environment.MEDIA_REMOVED, "262144", "true", "SDカード(内部ストレージ)が使用できない状態のため"},
			{Environment.MEDIA_MOUNTED, "30", "true", "SDカード(内部ストレージ)の空き容量を増やさないと"},
		};
		for (String[] c : cases) {
			Device.set(c[0], Integer.parseInt(c[1]), Boolean.parseBoolean(c[2]));
			setTextData.updateDataStatus(activity, cm, false, true);
			String status = MainActivity.statusText.getText().toString();
			assertTrue(status, status.contains(c[3]));
			// The button is enabled exactly on the row that expects no error text.
			assertEquals(status, c[3].isEmpty(), MainActivity.downloadButton.isEnabled());
			// The not-installed notice must appear on every error row and on no other row.
			assertEquals(c[3].isEmpty(), !status.contains("ツール利用開始データがインストールされていません"));
		}
	}
}
