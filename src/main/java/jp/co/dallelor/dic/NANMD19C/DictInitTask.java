/*
 * Initializes the dictionary in the background. doInBackground calls initDictionary, which gets
 * the database path and record count from DictionaryDbHelper, reports them, clears the existing
 * data and imports it again. Import progress goes through reportProgress and reaches the
 * InitListener on the UI thread. A failure is kept in error, which onPostExecute checks to show a
 * toast and message text; onComplete is called only on success.
 */
package jp.co.dallelor.dic.NANMD19C;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

public final class DictInitTask extends AsyncTask {

	private Exception error;
	private Context context;
	private InitListener listener;

	//コンストラクタ
	public DictInitTask(Context context, InitListener listener) {
		this.context = context;
		this.listener = listener;
	}

	//ここで辞書の初期化処理を行う。
	private Boolean initDictionary() {

		Boolean success = true;
		try {
			DictionaryDbHelper dbHelper = new DictionaryDbHelper(context);
			//ファイル名を取得
			String fileName = dbHelper.buildDbPath();
			//レコード数を取得
			int total = dbHelper.countRecords();
			//総レコード数とファイル名を通知
			listener.onLoaded(total, fileName);
			//読込前にデータを初期化する
			dbHelper.clearAll();
			//データの読込を開始する。キャンセル以外で全件読み込めなかった場合はエラーとする
			if (!dbHelper.importData(this) && !isCancelled()) {
				// A false import result counts as a failure only when the task was not cancelled,
				// so a cancelled import still returns true.
				throw new Exception("全文検索用データを読み込めませんでした。");
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.error = e;
			success = false;
		}

		if (!success) {
			// onError is called here on the background thread, unlike onProgress and onComplete,
			// which come from the UI-thread callbacks.
			listener.onError(this.error);
		}
		return success;
	}

	//進捗を通知する
	public final void reportProgress(int progress) {
		publishProgress(new Integer[]{progress});
	}

	@Override
	//バックグラウンドで実行される
	protected final Object doInBackground(Object... params) {
		return initDictionary();
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
	}

	@Override
	//doInBackgroundの次に呼ばれる
	protected final void onPostExecute(Object result) {
		boolean success = (Boolean) result;
		super.onPostExecute(result);
		if (this.error != null) {
			//エラー内容を表示
			Toast.makeText(context, "エラーが発生しました。", Toast.LENGTH_LONG).show();
			MainActivity.messageText.setText("以下のエラーが発生したため、処理を中断しました。主な理由としては"
					+ ((MainActivity.externalStoragePath != null) ? "SDカード(外部ストレージ)" : "SDカード(内部ストレージ)") + "の容量が足りなくなったか、通信が途絶えた可能性が考えられます。\n" + this.error.getMessage());
		}
		if (success) {
			listener.onComplete();
		}
	}

	@Override
	//publishProgress呼び出し後に呼ばれる
	protected final void onProgressUpdate(Object... progress) {
		Integer[] values = (Integer[]) progress;
		listener.onProgress(values[0]);
	}
}
