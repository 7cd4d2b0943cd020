/*
 * Receives dictionary load totals, per-record progress, completion and errors from DictInitTask.
 */
package jp.co.dallelor.dic.NANMD19C;

public interface InitListener {

	public void onLoaded(int totalRecords, String fileName);

	public void onProgress(int numRecord);

	public void onComplete();

	public void onError(Exception error);
}
