/*
 * Receives KB totals and progress, and cancel, success or failure, from UnzipTask.
 */
package jp.co.dallelor.dic.NANMD19C;

public interface UnzipListener {
	public void onProgress(int progress);
	public void setTotalSize(int totalSize);
	public void onCancel();
	public void onSuccess();
	public void onFailure();
}
