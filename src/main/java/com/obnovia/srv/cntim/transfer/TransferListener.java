/*
 * Callbacks for one media transfer: start, progress, completion with a file path, error and
 * cancel, each receiving the task itself.
 */
package com.obnovia.srv.cntim.transfer;

/**
 * TransferListener
 * 媒体传送监听接口
 * 
 */
public interface TransferListener {
	public void onStart(TransferTask task);
	public void onProgress(TransferTask task, long progress, long resumeOffset);
	public void onComplete(TransferTask task, String filePath);
	public void onError(TransferTask task, Throwable e, String err);
	public void onCancel(TransferTask task);
}
