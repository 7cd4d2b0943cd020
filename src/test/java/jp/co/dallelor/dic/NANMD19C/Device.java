package jp.co.dallelor.dic.NANMD19C;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import vendor.VendorServer;

/** The host's part in a test or a run: the device's storage and network, and the vendor stand-in. */
final class Device {
	static final File FILES = new File("target/vendor/files").getAbsoluteFile();
	static final File UPLOADS = new File("target/vendor/uploads").getAbsoluteFile();

	/** Starts the vendor stand-in on port 80, where stubs/hosts points the vendor's hosts. */
	static void startVendor() throws IOException {
		FILES.mkdirs();
		UPLOADS.mkdirs();
		try {
			new VendorServer(FILES, UPLOADS, 80);
		} catch (BindException e) {
			// already serving the same folders
		}
	}

	/** Sets the storage state and its free 4 KB blocks, and Wi-Fi up or every network down. */
	static void set(String storageState, int freeBlocks, boolean network) {
		ShadowEnvironment.setExternalStorageState(storageState);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), freeBlocks, freeBlocks, freeBlocks);
		ShadowStatFs.registerStats(new File(Environment.getExternalStorageDirectory(), "DalleLor"), freeBlocks, freeBlocks, freeBlocks);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), freeBlocks, freeBlocks, freeBlocks);
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = network ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detail = network ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state);
		shadowOf(cm).setActiveNetworkInfo(network ? wifi : null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	/** A device ready to download: storage mounted with 1 GB free, network up. */
	static void ready() {
		set(Environment.MEDIA_MOUNTED, 262144, true);
	}

	/** Starts MainActivity from the manifest's launcher intent. */
	static MainActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Writes a zip archive of the given entries: name, content, name, content, ...; a name ending in / is a folder. */
	static void zip(File zip, String... entries) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/** Writes a zip archive of one entry of 200 MB of zeros, which takes a while to unzip. */
	static void bigZip(File zip, String name) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(name));
			byte[] zeros = new byte[1 << 20];
			for (int i = 0; i < 200; i++) {
				out.write(zeros);
			}
		}
	}

	/** Presses the back key once the unzip of mode 1 has started, and waits until the screen is idle again. */
	static void cancelInstall(MainActivity activity) throws InterruptedException {
		waitFor(() -> "続けて、ツール利用開始データのインストールを行います。".equals(MainActivity.statusText.getText().toString()));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> !activity.busy);
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Runs the main looper a task at a time until the condition holds; fails after a minute. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(5);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}
}
