/*
 * Downloads one URL to a file in a target directory on a background thread and reports to a
 * DownloadListener. doInBackground runs download, which checks free space, streams the body in 16
 * KB chunks and publishes progress in kilobytes. onProgressUpdate passes that progress on, and
 * onPostExecute shows any stored error in MainActivity.messageText and calls onComplete only on
 * success. onTotalSize, onFailed and onCancelled are called from the background thread.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.Context;
import android.os.AsyncTask;
import android.os.StatFs;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * URLからファイルをダウンロードするclass
 */

public final class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
	private String url;
	private String fileName;
	private int totalBytes;
	private int downloadedBytes;
	private File targetDir;
	private DownloadListener listener;
	private Context context;
	private Exception error;
	private File tempFile;

	/**
	 * コンストラクタ
	 * 
	 * @param url url
	 * @param targetDir 保存先ディレクトリ
	 * @param fileName ファイルネーム
	 * @param listener リスナー
	 * @param context コンテキスト
	 */
	public DownloadTask(String url, File targetDir, String fileName, DownloadListener listener, Context context) {
		this.url = url;
		this.targetDir = targetDir;
		this.fileName = fileName;
		this.listener = listener;
		this.context = context;
		this.error = null;
	}
	
	/**
	 * ダウンロードの処理
	 * @return true:成功 false:エラー
	 */
    private Boolean download() {
        URLConnection ucon = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        boolean result = true;

        try {
            ucon = new URL(url).openConnection();
            ucon.connect();
            // getContentLength returns -1 when the size is unknown; the integer division then
            // reports 0 KB, and the space check below passes.
            totalBytes  = ucon.getContentLength();
            listener.onTotalSize(totalBytes / 1024);
			StatFs stat = new StatFs(targetDir.getPath());
			// Free space in KB is available blocks times block size; it is compared with the size
			// also in KB, e.g. 2,000,000 bytes needs at least 1953 KB free.
			double sdFreeSpace = (double) stat.getAvailableBlocks() * (double) stat.getBlockSize() / 1024;
			if (sdFreeSpace < totalBytes / 1024) {
				throw new IOException("No space SDCard");
			}

            is = ucon.getInputStream();            
            if (is != null) {
    			this.tempFile = new File(targetDir, fileName);
    			// An existing file of the same name is deleted first; opening with append false
    			// would also truncate it.
    			if (tempFile.exists()) {
    				tempFile.delete();
    				tempFile = new File(targetDir, fileName);
    			}
    			bis = new BufferedInputStream(is, 16 * 1024);
    			bos = new BufferedOutputStream(new FileOutputStream(tempFile, false), 16 * 1024);
    			byte[] buff = new byte[16 * 1024];
				int size;
				while ((size = bis.read(buff)) != -1) {
					// On cancel the loop stops with result still true, but AsyncTask then calls
					// onCancelled instead of onPostExecute, so onComplete is not sent and the
					// partial file stays on disk.
					if (isCancelled()) {
						listener.onCancelled();
						break;
					}
					downloadedBytes += size;
					bos.write(buff, 0, size);
					publishProgress(downloadedBytes / 1024);
				}            	
            } else {
            	throw new IOException("InputStream error");
            }
        } catch (Exception e) {
			listener.onFailed();
			// Kept for onPostExecute, which shows its message to the user.
			error = e;
			result = false;
        } finally {
        	try {
				if (bos != null) {
					bos.flush();
					bos.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (is != null) {
					is.close();
				}
        	} catch (IOException e) {			
				listener.onFailed();
				// A close failure returns false from finally, replacing whatever result the
				// download produced.
				return false;
			}
        }

        return result;
    }

	@Override
	protected final Boolean doInBackground(Void... params) {
		return download();
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected final void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		if (error != null) {
			Toast.makeText(context, "エラーが発生しました。", Toast.LENGTH_LONG).show();			
			MainActivity.messageText.setText("以下のエラーが発生したため、処理を中断しました。主な理由としては"				
					+ (MainActivity.externalStoragePath != null ? "SDカード(外部ストレージ)" : "SDカード(内部ストレージ)")
					+ "の容量が足りなくなったか、通信が途絶えた可能性が考えられます。\n"
					+ error.getMessage());			
		}
		
		// Failures were already reported through onFailed on the background thread, so only
		// success is sent here.
		if (result) {
			listener.onComplete();
		}
	}

	@Override
	protected final void onProgressUpdate(Integer... values) {
		listener.onProgress(values[0]);
	}
}
