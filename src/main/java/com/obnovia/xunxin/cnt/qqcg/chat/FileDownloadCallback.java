package com.obnovia.xunxin.cnt.qqcg.chat;

import android.os.Handler;

import com.obnovia.srv.cntim.transfer.TransferTask;

import java.io.File;

/**
 * FileTransferCallback for downloads: the result is the saved File, and its path becomes the
 * task's result path.
 */
public class FileDownloadCallback extends FileTransferCallback {

	public FileDownloadCallback(TransferTask task, Handler handler) {
		super(task, handler);
	}

	@Override
	public void onSuccess(Object result) {
		onFinished(((File) result).getPath());
	}
}
