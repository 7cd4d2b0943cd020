/*
 * Callbacks through which DownloadTask reports size, kilobyte progress and outcome.
 */
package jp.co.dallelor.dic.NANMD19C;

public interface DownloadListener {
	public void onTotalSize(int total);
	public void onProgress(int current);
	public void onComplete();
	public void onFailed();
	public void onCancelled();
}
