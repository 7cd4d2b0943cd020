/*
 * Extracts a ZIP archive in the background. It first sums the entry sizes with ZipFile to report a
 * total in KB, then streams the entries through ZipInputStream using one 32 KB buffer. Depending
 * on API level, external storage and MainActivity.mode, each entry is either written under destDir
 * or staged there and handed to a ContentProvider through registerEntry. Cumulative bytes are
 * published as KB progress, and any failure is kept in error for onPostExecute to display.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final class UnzipTask extends AsyncTask {

	// ZIPファイルパス
	private String zipPath;
	// 展開先ディレクトリ
	private String destDir;
	// 読み取りバッファ
	private byte[] buffer;

	private Exception error;
	private UnzipListener listener;
	private Context context;

	// ContentProviderに登録するためのContentValues
	private ContentValues values;

	//コンストラクタ
	public UnzipTask(String zipPath, String destDir, UnzipListener listener, Context context) {

		this.buffer = new byte[1024 * 32];

		this.values = new ContentValues();
		this.zipPath = zipPath;
		this.destDir = destDir;
		this.listener = listener;
		this.context = context;
		this.error = null;
	}

	//ここで辞書解凍処理を行う。
	private Boolean unzip() {
		ZipInputStream zis = null;
		FileOutputStream os = null;
		File save;
		long totalSize = 0;
		Boolean result = true;
		long writtenSize = 0;
		int readCount;

		try {
			//ZipFileクラスのメソッドを使い、解凍するファイルの総サイズを取得する
			ZipFile zipFile = new ZipFile(new File(zipPath), ZipFile.OPEN_READ);
			Enumeration<?> e = zipFile.entries();
			while (e.hasMoreElements()) {
				//上記で取得した総サイズを累積
				ZipEntry zipEntry = (ZipEntry) e.nextElement();
				// For example, entries of 3000 and 2000 bytes sum to 5000, which the KB conversion
				// below truncates to 4.
				totalSize = totalSize + zipEntry.getSize();
			}
			zipFile.close();
			//総サイズをKB単位に変更、超過分切捨て
			int totalKB = (int)totalSize / 1024;
			//総サイズを通知する
			this.listener.setTotalSize(totalKB);

			zis = new ZipInputStream(new FileInputStream(zipPath));
			boolean _continue = true;
			//KITKAT未満、外部ストレージなし、またはモード2の場合はそのまま展開する
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || MainActivity.externalStoragePath == null || MainActivity.mode == 2){
				// _continue is tested after the next entry is fetched, so a cancel ends the loop
				// on the following iteration.
				for (ZipEntry ze = null; (ze = zis.getNextEntry()) != null && _continue;) {
					String name = ze.getName();
					Log.v("unzip", name);
					if (ze.isDirectory()) {
						save = entryFile(name);
						save.mkdirs();
					} else {
						save = entryFile(name);
						// mkdirs creates the entry's own path as a directory along with its
						// parents. The delete below removes that empty leaf, or an older file, so
						// FileOutputStream can create a regular file there.
						save.mkdirs();
						if(save.exists()){
							save.delete();
						}
						os = new FileOutputStream(save);
						while((readCount = zis.read(buffer)) != -1){
							//キャンセルチェック
							if (isCancelled()) {
								listener.onCancel();
								_continue = false;
								break;
							}
							os.write(buffer, 0, readCount);
							// writtenSize accumulates across all entries, so progress is overall;
							// for example, 40000 bytes gives 39 KB.
							writtenSize = writtenSize + readCount;
							//進捗をKB単位で通知する
							int writtenKB = (int)writtenSize / 1024;
							this.publishProgress(new Integer[]{writtenKB});
						}
						// ファイルクローズ
						os.close();
						//キャンセル時は途中まで書き込んだファイルを残さない
						if (!_continue) {
							save.delete();
						}
					}
				}
			}else if(MainActivity.instance != null){
				//KITKAT以降は展開したものをContentProviderに登録する
				for (ZipEntry ze = null; (ze = zis.getNextEntry()) != null && _continue;) {
					String name = ze.getName();
					Log.v("unzip", name);
					if (!ze.isDirectory()) {
						save = entryFile(name);
						save.mkdirs();
						if(save.exists()){
							save.delete();
						}
						os = new FileOutputStream(save);
						while((readCount = zis.read(buffer)) != -1){
							//キャンセルチェック
							if (isCancelled()) {
								listener.onCancel();
								_continue = false;
								break;
							}
							os.write(buffer, 0, readCount);
							writtenSize = writtenSize + readCount;
							//進捗をKB単位で通知する
							int writtenKB = (int)writtenSize / 1024;
							this.publishProgress(new Integer[]{writtenKB});
						}
						// ファイルクローズ
						os.close();
						//キャンセル時は途中まで書き込んだファイルを登録しない
						if (!_continue) {
							save.delete();
							// Stops at the cancelled entry without registering it.
							break;
						}

						//KitKat以降のContentProviderへの登録処理
						if (!registerEntry(MainActivity.externalStoragePath + "/DalleLor/.NANMD19C", save.getAbsolutePath(), MainActivity.externalStoragePath + "/DalleLor/" + name)) {
							this.error = new FileNotFoundException("Error writing file has occurred.");
							result = false;
							if(save.exists()){
								save.delete();
							}
							break;
						}else{
							if(save.exists()){
								save.delete();
							}
						}
					}else{
						//KITKAT以降のContentProviderへの登録処理（ディレクトリ）
						save = entryFile(name);
						save.mkdirs();

						// Passing no source path makes registerEntry send createdirectory instead
						// of createdatafile.
						if (!registerEntry(MainActivity.externalStoragePath + "/DalleLor/.NANMD19C", null, MainActivity.externalStoragePath + "/DalleLor/" + name)) {
							this.error = new FileNotFoundException("Error writing file has occurred.");
							result = false;
							break;
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			Log.v("unzip", e.getMessage());
			result = false;
			this.error = e;
		} catch (IOException e) {
			Log.v("unzip", e.getMessage());
			result = false;
			this.error = e;
		} finally {
			// A failure to close also turns the result into a failure.
			try {
				if (zis != null) {
					zis.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				result = false;
				this.error = e;
			}
		}

		if (!result) {
			listener.onFailure();
		}

		return result;
	}

	//展開先ディレクトリ内のエントリのファイルを返す
	private File entryFile(String name) throws IOException {
		// Rejects names whose canonical path leaves destDir. For example, with destDir /data/dict,
		// the entry ../x resolves to /data/x, fails the /data/dict/ prefix test, and the
		// IOException marks unzip as failed. The added separator keeps a sibling such as
		// /data/dict2 from passing.
		File file = new File(this.destDir, name);
		String base = new File(this.destDir, ".").getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!target.equals(base) && !target.startsWith(prefix)) {
			throw new IOException("Invalid zip entry: " + name);
		}
		return file;
	}

	//KitKat以降用のContentProviderへの登録処理
	private boolean registerEntry(String dictDirectoryPath, String originalDataPath, String fullPath) {
		// The URI is stored on the activity's intent and read back for the insert; values is
		// cleared because one instance is reused for every entry.
		MainActivity.instance.getIntent().setData(Uri.parse("content://jp.co.dallelor.dic.browser.browser"));
		values.clear();
		if (originalDataPath == null) {
			values.put("createdirectory", fullPath);					//ディレクトリの場合
			values.put("dictdirectorypath", dictDirectoryPath);
		} else {
			values.put("createdatafile", fullPath);						//ファイルの場合
			values.put("originaldatafile", originalDataPath);
			values.put("dictdirectorypath", dictDirectoryPath);
		}
		boolean result = false;
		try {
			Uri id = MainActivity.instance.getContentResolver().insert(MainActivity.instance.getIntent().getData(), values);
			// Only a non-null URI counts as success; any exception leaves the result false.
			if (id != null) {
				result = true;
			}
		} catch (Exception e) {
			// nop.
		}
		return result;
	}



	@Override
	protected final Object doInBackground(Object... params) {
		return unzip();
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Object result) {
		boolean success = (Boolean) result;
		super.onPostExecute(result);
		// The message names external or internal storage depending on whether externalStoragePath
		// is set.
		if (this.error != null) {
			Toast.makeText(context, "エラーが発生しました。", Toast.LENGTH_LONG).show();
			MainActivity.messageText.setText("以下のエラーが発生したため、処理を中断しました。主な理由としては"
					+ ((MainActivity.externalStoragePath != null) ? "SDカード(外部ストレージ)" : "SDカード(内部ストレージ)") + "の容量が足りなくなったか、通信が途絶えた可能性が考えられます。\n" + this.error.getMessage());
		}
		if (success) {
			listener.onSuccess();
		}
	}

	@Override
	protected final void onProgressUpdate(Object... progress) {
		// Both publishProgress calls pass a one-element Integer array holding the cumulative KB
		// count.
		Integer[] values = (Integer[]) progress;
		listener.onProgress(values[0]);
	}
}
