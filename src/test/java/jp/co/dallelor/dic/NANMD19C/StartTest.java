/*
 * Launches on a ready device with the vendor server running. Checks the default screen: three item
 * icons, tool data selected as not installed, then the download folder that arrives later.
 */
package jp.co.dallelor.dic.NANMD19C;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherShowsTheThreeItemsAndTheToolDataItem() throws Exception {
		Device.startVendor();
		Device.ready();
		MainActivity activity = Device.launch();
		assertTrue(MainActivity.toolDataIcon.isShown() && MainActivity.zenbunIcon.isShown() && MainActivity.updateIcon.isShown());
		assertEquals("ツール利用開始データ:未インストール", MainActivity.titleText.getText().toString());
		assertTrue(MainActivity.infoText.getText().toString().contains("インストール時必要容量"));
		assertEquals("ツール利用開始データのダウンロード", MainActivity.downloadButton.getText().toString());
		// downloadFolder is set only after the GetDownloadFolder reply, so the test polls for it.
		Device.waitFor(() -> activity.downloadFolder != null);
		assertEquals("http://www.dictvendor.example/dl/NANMD19C_UDExp/", activity.downloadFolder);
	}
}
