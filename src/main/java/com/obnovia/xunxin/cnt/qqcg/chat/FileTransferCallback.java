/*
 * Passes transfer events from DownloadCallback on to a TransferTask and to ChatFileManager's
 * handler. Success stores the result path and posts MSG_FILE_READY. Failure reports the error and
 * posts MSG_FILE_FAILED. Progress updates the task's offset and size.
 */
package com.obnovia.xunxin.cnt.qqcg.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.net.http.DownloadCallback;
import com.obnovia.srv.cntim.transfer.TransferTask;

/**
 * Reports transfer results to ChatFileManager's handler. Messages are keyed by task.getId(), the
 * uuid the manager's map uses.
 */
public class FileTransferCallback extends DownloadCallback {
	
	private TransferTask task = null;
	private Handler handler = null;
	
	public FileTransferCallback(TransferTask task, Handler handler) {
		super();
		this.task = task;
		this.handler = handler;
	}
	
	@Override
	public void onSuccess(Object result) {
		// The result is cast to String, so any other result type throws ClassCastException.
		onFinished((String) result);
	}

	/**
	 * Public, so a caller can report success directly with a path.
	 */
	public void onFinished(String result) {
		super.onSuccess(result);
		if (task != null) {
			task.setResultPath(result);
			if (handler != null) {
				Message msg = handler.obtainMessage(ChatFileManager.MSG_FILE_READY);
				Bundle data = new Bundle();
				data.putString("uuid", task.getId());
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}
	}
	
	@Override
	public void onCancel() {
		super.onCancel();
		if (task != null) {
			// Cancel only resets progress and posts no message, so the manager keeps the task in
			// its map.
			task.updateProgress(0L);
		}
	}
	
	public Handler getHandler() {
		return handler;
	}

	public TransferTask getTask() {
		return task;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setTask(TransferTask task) {
		this.task = task;
	}
	
	@Override
	public void onProgress(long current, long total) {
		super.onProgress(current, total);
		if (task != null) {
			// Each progress call also records current as the resume offset and total as the file
			// size.
			task.setResumeOffset(current);
			task.updateProgress(current);
			task.setFileSize(total);
		}
	}

	@Override
	public void onFailure(Throwable th, String message) {
		super.onFailure(th, message);
		if (task != null) {
			task.reportError(message);
			if (handler != null) {
				Message msg = handler.obtainMessage(ChatFileManager.MSG_FILE_FAILED);
				Bundle data = new Bundle();
				data.putString("uuid", task.getId());
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}
	}

}
