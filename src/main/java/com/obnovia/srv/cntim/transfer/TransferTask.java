/*
 * Extends a chat message with the state of one media transfer and reports it to a TransferListener
 * unless notifications are suppressed. Progress updates set status 101. setResultPath stores the
 * path or server reply, runs handleResponse, and then fires onComplete only if no error was
 * reported meanwhile. handleResponse branches on direction: for 1 it takes a URL from the JSON
 * reply and sets status 102; for 0 it drops a .temp suffix from the local file and records the
 * local path. reportError stores the message, sets status 3 and marks the task as failed.
 */
package com.obnovia.srv.cntim.transfer;

import android.text.TextUtils;

import app.util.FileLogger;

import com.obnovia.srv.cntim.ChatMessage;
import com.obnovia.srv.cntim.constants.IMConstants;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MediaTask
 * 媒体传送
 * 
 */
public class TransferTask extends ChatMessage {
	// 接口回调对象
	private TransferListener listener; 
	// 传送进度
	private long progress; 
	// 完成时进度对齐到的值
	private long resumeOffset; 
	// 文件路径或服务端响应
	private String filePath; 
	// 是否屏蔽通知
	private boolean suppressed; 
	// 处理响应时是否已报告失败
	private boolean failed; 
	// 传送类型
	private IMConstants.MediaType mediaKind; 
	
	/**
	 * mediaKind starts null, which the voice checks treat as a non-voice file.
	 */
	public TransferTask() {
		super();
		resumeOffset = 0;
		progress = 0;
		filePath = "";
		listener = null;
		suppressed = false;
	}

	public TransferListener getListener() {
		return listener;
	}

	public long getProgress() {
		return progress;
	}

	public IMConstants.MediaType getMediaKind() {
		return mediaKind;
	}

	public String getFilePath() {
		return filePath;
	}
	
	public long getResumeOffset() {
		return resumeOffset;
	}

	public boolean isSuppressed() {
		return suppressed;
	}
	
	/**
	 * 通知客户端传送已取消
	 */
	public void notifyCancelled() {
		// 如果有接口对象，且未屏蔽通知
		if (listener != null && !suppressed) {
			// 调用自定义的接口
			listener.onCancel(this);
		}
	}

	public void setMediaKind(IMConstants.MediaType mediaKind) {
		this.mediaKind = mediaKind;
	}
	
	/**
	 * 更新传送进度
	 * @param progress 进度
	 */
	public void updateProgress(long progress) {
		// Status becomes 101 on every update, even when notifications are suppressed.
		this.progress = progress;
		// 页面刷新
		this.setStatus(101);
		// 如果有接口对象，且未屏蔽通知
		if (listener != null && !suppressed) {
			listener.onProgress(this, progress, resumeOffset);
		}
	}
	
	public void setResumeOffset(long resumeOffset) {
		this.resumeOffset = resumeOffset;
	}

	/**
	 * 通知客户端，传送失败
	 * @param errMsg 错误消息
	 */
	public void reportError(String errMsg) {
		// 记录错误消息
		this.setMediaName(errMsg);
		// Read by setResultPath to skip onComplete after handleResponse has reported an error.
		failed = true;
		// 设置消息的展示类型为3
		this.setStatus(3);
		if (listener != null && !suppressed) {
			listener.onError(this, null, errMsg);
		}
	}
	
	public void setResultPath(String path) {
		filePath = path;
		
		// 如果传送进度小于偏移点，把传送进度设置成偏移点
		if (progress != resumeOffset && progress < resumeOffset) {
			// A transfer resumed at offset 100 that ends with progress 40 is reported as 100.
			progress = resumeOffset;
		}
		
		// Runs before onComplete so the listener sees the updated URLs and status.
		failed = false;
		handleResponse();
		if (failed) {
			return;
		}
		// 如果有接口对象，且未屏蔽通知
		if (listener != null && !suppressed) {
			// 如果是.temp结尾的临时文件，通知时去掉后缀
			if (path.endsWith(".temp")) {
				// For example, "/x/a.jpg.temp" is reported as "/x/a.jpg".
				listener.onComplete(this, path.replace(".temp", ""));
			} else {
				// 否则
				listener.onComplete(this, path);
			}
		}
	}

	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}

	public void setListener(TransferListener listener) {
		this.listener = listener;
	}
	
	// 移除临时文件信息
	private void restoreTempFile() {
		// Applies only to direction 0: if a file without the .temp suffix already exists it is
		// used, otherwise the temp file is renamed to that name.
		if (getDirection() == 0) {
			String destPath = filePath;
			if (!TextUtils.isEmpty(destPath) && destPath.endsWith(".temp")) {
				destPath = filePath.replace(".temp", "");
				File f = new File(destPath);
				if (f.exists()) {
					if (this.mediaKind == IMConstants.MediaType.voice) {
						this.setLocalVoicePath(destPath);
					} else {
						this.setLocalPath(destPath);
					}					
					this.filePath = destPath;
				} else {
					File fsrc = new File(filePath);
					if (fsrc.exists()) {
						// If the rename fails, filePath and the message paths stay unchanged, so
						// the caller still records the .temp path.
						if (fsrc.renameTo(f)) {
							if (this.mediaKind == IMConstants.MediaType.voice) {
								this.setLocalVoicePath(destPath);
							} else {
								this.setLocalPath(destPath);
							}								
							this.filePath = destPath;
						}
					}
				}
			}
		}
	}
	
	/**
	 * For direction 1, a URL is taken only from {"result":"0","datas":{"ori_url":...}}.
	 */
	public void handleResponse() {
		// With no path or reply, nothing is parsed and the status stays as it was.
		if (TextUtils.isEmpty(filePath)) {
			return;
		}
		
		switch (getDirection()) {
		case 1:
			String url = "";
			try {
				// For direction 1, filePath holds the server's reply text; anything that is not a
				// JSON object ends in reportError.
				JSONObject json = new JSONObject(filePath);
				if (!json.isNull("result") && json.getString("result").equals("0") && !json.isNull("datas")) {
					JSONObject datas = json.getJSONObject("datas");
					if (!datas.isNull("ori_url")) {
						url = datas.getString("ori_url");
					}
				}
			} catch (JSONException ex) {
				FileLogger.errorThrowable(ex);
				reportError("发送失败，JSON解析异常");
				return ;
			}
			// Types outside 1, 2, 3 and 8 leave the status unchanged.
			switch (getType()) {
			// Types 1 to 3 store the URL as the remote URL; an empty URL, including one from a
			// result other than "0", counts as a failure.
			case 1:
			case 2:
			case 3:
				if (!TextUtils.isEmpty(url)) {
					this.setRemoteUrl(url);
					this.setStatus(102);
				} else {
					reportError("发送照片失败(S)，网络异常(无响应)，请稍后重试。");
				}
				break;
			case 8:
				if (!TextUtils.isEmpty(url)) {
					// Type 8 puts a voice file's URL in the remote voice URL and any other file's
					// URL in the remote URL.
					if (this.mediaKind == IMConstants.MediaType.voice) {
						this.setRemoteVoiceUrl(url);
					} else {
						this.setRemoteUrl(url);
					}					
					this.setStatus(102);
				} else {
					reportError("发送照片失败(S)，网络异常(无响应)，请稍后重试。");
				}
				break;
			}
			break;
		case 0:
			restoreTempFile();
			// Whatever restoreTempFile left in filePath, stripped or still ending in .temp,
			// becomes the local path.
			this.setLocalPath(filePath);
			this.setStatus(102);
			break;			
		}
	}
}
