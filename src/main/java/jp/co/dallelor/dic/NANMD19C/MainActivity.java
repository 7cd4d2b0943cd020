/*
 * Drives the downloader screen. The user picks one of three items, and once the licence checks
 * pass, a confirmation dialog starts the download, the unzip and, for full-text data, the import
 * into the app's database, each run by the task and listener objects created in onCreate. Much of
 * the state is static, so other classes and tests read it through the class, and onCreate resets
 * it for each new instance. While work runs, busy blocks clicks, and setBusy may be called from
 * worker threads, in which case it reposts itself to the UI thread. The storage helpers pick the
 * data folders and measure how much installed tool data an update replaces.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

/**
 * ダウンローダのメイン画面。
 * ツール利用開始データ、全文検索用データ、ツール利用開始データの更新の状態を表示し、
 * ダウンロードとインストールを行う。
 */
public class MainActivity extends Activity implements View.OnClickListener {
	private static final int MENU_BROWSER = Menu.FIRST;
	private static final int MENU_ERROR_LOG = Menu.FIRST + 1;
	private static final int MENU_SPEC_LOG = Menu.FIRST + 2;

	/**
	 * Set in onCreate; getStorageRoot(false) reads it, so internal-storage paths need a created
	 * activity first.
	 */
	static MainActivity instance;

	// 画面の部品
	static Button toolDataIcon;
	static Button zenbunIcon;
	static Button updateIcon;
	static TextView titleText;
	static TextView infoText;
	static TextView statusText;
	static TextView messageText;
	static Button downloadButton;
	ProgressBar progressBar;
	TextView progressText;
	ScrollView scrollView;
	Handler handler;

	// 1:ツール利用開始データ 2:全文検索用データ 3:ツール利用開始データの更新
	static int mode;
	/**
	 * Starts at 1 in onCreate and is changed only by the three icon clicks.
	 */
	static int selectedItem;

	static DownloadTask downloadTask;
	static UnzipTask unzipTask;
	static DictInitTask dictInitTask;

	// ダウンロードしたファイルの保存先、展開先
	static String baseDir;
	File saveDirectory;
	String fileName;
	String targetPath;
	String downloadFolder;
	String downloadUrl;
	String totalSizeText;

	DownloadListener downloadListener;
	UnzipListener unzipListener;
	InitListener initListener;

	AlertDialog noSpaceDialog;
	AlertDialog restartDialog;
	AlertDialog installDoneDialog;
	AlertDialog completeDialog;
	AlertDialog sizeDialog;
	AlertDialog failureDialog;

	// ライセンス確認の状態
	static boolean licenseValid;
	static boolean licenseRequired = true;
	static boolean licenseChecking;

	// 保存先の空き容量
	static String sdCardPath;
	static long sdFreeKb;
	static long mainFreeMb;
	static boolean sdFull;
	// 取り外し可能なSDカードのルート、ない場合は null
	static String externalStoragePath;

	// 全文検索用データの構成 (分割なし)
	static String zenbunDataPart1 = "NANMD19C.zip";
	static String zenbunDataPart2 = null;
	static String zenbunDataPart3 = null;

	/**
	 * True while a download, unzip or import runs; onClick ignores every click, and the back key
	 * cancels the running work.
	 */
	boolean busy;
	private ConnectivityManager connectivityManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 異常終了時はログを書き込んでから既定のハンドラに渡す
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		}
		// Assigned before any storage helper runs, because getStorageRoot(false) dereferences it.
		instance = this;
		setContentView(R.layout.main);
		handler = new Handler();
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		scrollView = findViewById(R.id.scrollView);
		toolDataIcon = findViewById(R.id.toolDataIcon);
		zenbunIcon = findViewById(R.id.zenbunIcon);
		updateIcon = findViewById(R.id.updateIcon);
		titleText = findViewById(R.id.titleText);
		infoText = findViewById(R.id.infoText);
		statusText = findViewById(R.id.statusText);
		messageText = findViewById(R.id.messageText);
		progressBar = findViewById(R.id.progressBar);
		progressText = findViewById(R.id.progressText);
		downloadButton = findViewById(R.id.downloadButton);
		toolDataIcon.setOnClickListener(this);
		zenbunIcon.setOnClickListener(this);
		updateIcon.setOnClickListener(this);
		downloadButton.setOnClickListener(this);

		// Static fields outlive the activity (restart starts a new instance in the same process),
		// so each launch begins from these values.
		mode = 0;
		selectedItem = 1;
		downloadTask = null;
		unzipTask = null;
		dictInitTask = null;
		licenseValid = false;
		licenseRequired = true;
		licenseChecking = true;
		sdFull = false;

		// 保存先
		externalStoragePath = findSdCard();
		sdCardPath = getStoragePath(true);
		baseDir = getStorageDir(true).getPath();
		saveDirectory = getStorageDir(true);
		saveDirectory.mkdirs();
		new File(getStoragePath(true), "DictVendor").mkdirs();

		downloadListener = new DownloadCallback(this);
		unzipListener = new InstallCallback(this);
		initListener = new DownloadProgressHandler(this);
		buildDialogs();

		// Runs asynchronously; tests wait for downloadFolder to become non-null after launch
		// before starting a download.
		new DownloadFolderTask(this).execute();
		setTextData.updateDataStatus(this, connectivityManager, false, true);

		// ライセンスの確認。確認中はダウンロードボタンを無効にする
		LicenseChecker.checkAuLicense(this);
		// Posted rather than run directly, so it runs on a later pass of the main looper, after
		// onCreate and the first status update.
		handler.post(new DisableButtonRunnable(this));
		new com.android.vending.licensing.LicenseChecker(this).checkAccess(new LicenseCheckCallback(this));
	}

	// 処理の終わりに出すダイアログは、ボタンで処理中状態を解除するまで閉じられない
	private void buildDialogs() {
		noSpaceDialog = new AlertDialog.Builder(this).setCancelable(false)
				.setMessage("空き容量が取得できなかったため、インストールを確認できませんでした。")
				.setPositiveButton("再試行", new RetryListener(this))
				.setNegativeButton("リセットして終了", new ResetAndExitListener(this)).create();
		restartDialog = new AlertDialog.Builder(this).setCancelable(false)
				.setMessage("ツール利用開始データのインストールが終了しました。\n続けて全文検索用データのインストールが可能です。")
				.setPositiveButton("再起動", new RestartListener(this)).create();
		installDoneDialog = new AlertDialog.Builder(this).setCancelable(false)
				.setMessage("更新用のツール利用開始データのインストールが終了しました。")
				.setPositiveButton("OK", new ReloadDataListener(this)).create();
		completeDialog = new AlertDialog.Builder(this).setCancelable(false)
				.setMessage("全文検索用データのインストールが完了しました。")
				.setPositiveButton("OK", new ReloadDataListener(this)).create();
		sizeDialog = new AlertDialog.Builder(this)
				.setMessage("全文検索用データをダウンロードしてインストールしますか？")
				.setPositiveButton("はい", new DownloadStartListener(this, this))
				.setNegativeButton("いいえ", new CancelDialogListener(this)).create();
		failureDialog = new AlertDialog.Builder(this).setCancelable(false)
				.setMessage("エラーが発生したため、処理を中断しました。")
				.setPositiveButton("再試行", new ResetAndRetryListener(this))
				.setNegativeButton("リセットして終了", new ResetAndExitListener(this)).create();
	}

	@Override
	public void onClick(View view) {
		// Nothing changes while work runs, neither the selection nor a new download.
		if (busy) {
			return;
		}
		if (view == downloadButton) {
			confirmDownload();
			return;
		}
		if (view == toolDataIcon) {
			selectedItem = 1;
		} else if (view == zenbunIcon) {
			selectedItem = 2;
		} else if (view == updateIcon) {
			selectedItem = 3;
		}
		// Redraws the status for the new selection; the download button path above does not
		// redraw.
		refresh(true);
	}

	// ダウンロードの確認ダイアログを表示する
	private void confirmDownload() {
		// ライセンスが確認できるまではダウンロードを開始しない
		if (licenseChecking) {
			return;
		}
		// Even a valid licence is refused while licenseRequired is true: checkAuLicense runs again
		// instead of a download.
		if (!licenseValid || licenseRequired) {
			LicenseChecker.checkAuLicense(this);
			return;
		}
		// mode changes only here. Mode 2 goes through sizeDialog, while modes 1 and 3 share one
		// dialog whose message is chosen by mode.
		mode = selectedItem;
		if (mode == 2) {
			sizeDialog.show();
			return;
		}
		new AlertDialog.Builder(this)
				.setMessage(mode == 1 ? "ツール利用開始データをダウンロードしてインストールしますか？" : "ツール利用開始データを更新しますか？")
				.setPositiveButton("はい", new DownloadConfirmListener(this))
				.setNegativeButton("いいえ", new CancelDialogListener(this)).show();
	}

	// 選択中の項目の状態を表示し直す。toolChecked が false の場合は statusText をそのまま残す
	private void refresh(boolean toolChecked) {
		setTextData.updateDataStatus(this, connectivityManager, false, toolChecked);
		// Whatever the status update did to the button, it stays disabled while busy or while the
		// licence check runs.
		if (busy || licenseChecking) {
			downloadButton.setEnabled(false);
		}
	}

	/**
	 * 処理中はダウンロードボタンと各項目を無効にする。
	 * ワーカースレッドから呼ばれた場合はUIスレッドで実行する。
	 */
	void setBusy(final boolean busy) {
		// Views may only be touched on the UI thread, so a call from a worker thread re-enters
		// through handler with the same value.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					setBusy(busy);
				}
			});
			return;
		}
		this.busy = busy;
		toolDataIcon.setEnabled(!busy);
		zenbunIcon.setEnabled(!busy);
		updateIcon.setEnabled(!busy);
		if (busy) {
			downloadButton.setEnabled(false);
		} else {
			// refresh(false) leaves statusText alone, so a result message such as the cancellation
			// text checked by the tests stays visible.
			refresh(false);
		}
	}

	/** 処理の失敗を通知する。ワーカースレッドから呼ばれる */
	void onTaskFailed() {
		// Called from worker threads, so the dialog is shown on the UI thread through handler.
		handler.post(new Runnable() {
			@Override
			public void run() {
				failureDialog.show();
			}
		});
	}

	/** Android Market のライセンスが確認できたのでダウンロードボタンの状態を更新する */
	void onLicenseAllowed() {
		refresh(true);
	}

	/** アプリを再起動する */
	void restart() {
		// The new instance's onCreate resets all static state; tests check isFinishing after a
		// retry.
		finish();
		startActivity(new Intent(this, MainActivity.class));
	}

	/** ダウンロードしたファイルと取り込んだ全文検索用データを消去する */
	void resetData() {
		// fileName is still null before any download, and then there is no archive to delete.
		if (fileName != null) {
			new File(baseDir, fileName).delete();
		}
		new DictionaryDbHelper(this);
		DictionaryDbHelper.clearAll();
	}

	// 処理中はバックキーで実行中のダウンロード、インストールを中止する
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the dictInitTask branch clears busy here; for a download or an unzip, the tests
		// wait for busy to clear after the cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK && busy) {
			if (downloadTask != null) {
				downloadTask.cancel(false);
			}
			if (unzipTask != null) {
				unzipTask.cancel(false);
			}
			if (dictInitTask != null && dictInitTask.cancel(false)) {
				statusText.setText("全文検索用データのインストールをキャンセルしました。");
				setBusy(false);
			}
			// The back key is consumed while busy, so it never closes the activity mid-task.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_BROWSER, Menu.NONE, "辞典起動");
		menu.add(Menu.NONE, MENU_ERROR_LOG, Menu.NONE, "エラーログ送信");
		menu.add(Menu.NONE, MENU_SPEC_LOG, Menu.NONE, "スペックログ送信");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_BROWSER:
			startBrowser();
			return true;
		case MENU_ERROR_LOG:
			LvLog.showSendErrorDialog(this, connectivityManager);
			return true;
		case MENU_SPEC_LOG:
			LvLog.sendSpecLog(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// 辞典ブラウザを起動する。インストールされていなければストアを案内する
	private void startBrowser() {
		// Returns null when the package is not installed or has no launcher activity, which leads
		// to the store dialog.
		Intent intent = getPackageManager().getLaunchIntentForPackage("jp.co.dallelor.dic.browser");
		if (intent != null) {
			startActivity(intent);
			return;
		}
		new AlertDialog.Builder(this)
				.setMessage("辞典ブラウザがインストールされていません。\nストアからインストールしますか？")
				.setPositiveButton("ストアへ", new MarketLinkListener(this))
				.setNegativeButton("閉じる", new CloseClickListener(this)).show();
	}

	// 本体の外部ストレージとは別に取り外し可能なSDカードがあればそのルートを返す
	private String findSdCard() {
		String primary = Environment.getExternalStorageDirectory().getPath();
		// Entries can be null for an unavailable volume, and any path under the primary storage is
		// skipped.
		for (File dir : getExternalFilesDirs(null)) {
			try {
				if (dir != null && !dir.getPath().startsWith(primary) && Environment.isExternalStorageRemovable(dir)) {
					String path = dir.getAbsolutePath();
					// Trims the app-specific suffix to get the volume root, e.g.
					// /storage/ABCD-1234/Android/data/pkg/files gives /storage/ABCD-1234; a path
					// without the suffix is returned whole.
					int end = path.indexOf("/Android/data/");
					return end < 0 ? path : path.substring(0, end);
				}
			} catch (IllegalArgumentException e) {
				// ストレージとして認識されていないディレクトリ
			}
		}
		// No removable volume apart from the primary one was found.
		return null;
	}

	/** データの保存先のルート (true:外部ストレージ false:アプリの内部領域) */
	static File getStorageRoot(boolean external) {
		return external ? Environment.getExternalStorageDirectory() : instance.getFilesDir();
	}

	/** データの保存先 */
	static File getStorageDir(boolean external) {
		return new File(getStorageRoot(external), "DalleLor");
	}

	/** データの保存先のルートのパス */
	static String getStoragePath(boolean external) {
		return getStorageRoot(external).getPath();
	}

	/** ツール利用開始データがインストール先にあれば true */
	static boolean isToolDataInstalled() {
		// Only the folder's existence counts, not its contents.
		return getToolDataDir().isDirectory();
	}

	// モード1、3のインストール先。SDカードがあれば辞典ブラウザ経由でSDカードに置かれる
	private static File getToolDataDir() {
		// e.g. with externalStoragePath /storage/X this is /storage/X/DalleLor/.NANMD19C,
		// otherwise baseDir/.NANMD19C.
		return new File(externalStoragePath != null ? externalStoragePath + "/DalleLor" : baseDir, ".NANMD19C");
	}

	/**
	 * 更新が必要なツール利用開始データのサイズ(KB)、更新がなければ 0。
	 * アプリが更新される前にインストールされたファイルを更新の対象とする。
	 */
	static double getUpdateSize(Context context) {
		long appUpdated;
		try {
			// lastUpdateTime is the millisecond time of the last install or update of this
			// package.
			appUpdated = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
		} catch (PackageManager.NameNotFoundException e) {
			// With no package info, no update is reported.
			return 0;
		}
		// Bytes converted to KB as a double, e.g. 3072 bytes older than the update gives 3.0.
		return sizeOlderThan(getToolDataDir(), appUpdated) / 1024.0;
	}

	// time より前に書き込まれたファイルの合計サイズ
	private static long sizeOlderThan(File file, long time) {
		// listFiles returns null for a plain file, a missing path or an unreadable folder; only a
		// plain file counts, and the other two add 0.
		File[] children = file.listFiles();
		if (children == null) {
			// Strictly older: a file modified at exactly time is not counted.
			return file.isFile() && file.lastModified() < time ? file.length() : 0;
		}
		long size = 0;
		for (File child : children) {
			size += sizeOlderThan(child, time);
		}
		return size;
	}
}
