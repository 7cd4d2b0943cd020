package jp.co.dallelor.dic.NANMD19C;

import static org.junit.Assert.*;

import android.os.Environment;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherShowsTheThreeItemsAndToolDataStatus() throws Exception {
		Device.startVendor();
		Device.ready();
		MainActivity activity = Device.launch();
		System.out.println("ext=" + Environment.getExternalStorageDirectory() + " files=" + java.util.Arrays.toString(activity.getExternalFilesDirs(null)) + " data=" + Environment.getDataDirectory());
		System.out.println("sdFree=" + MainActivity.sdFreeKb + " main=" + MainActivity.mainFreeMb + " status=" + MainActivity.statusText.getText());
		Device.waitFor(() -> activity.downloadFolder != null);
		System.out.println("folder=" + activity.downloadFolder + " title=" + MainActivity.titleText.getText() + " enabled=" + MainActivity.downloadButton.isEnabled());
		assertEquals("ツール利用開始データ:未インストール", MainActivity.titleText.getText().toString());
	}
}
