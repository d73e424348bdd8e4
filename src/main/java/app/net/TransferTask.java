/*
 * Per-entry state for batch uploads. It holds the source url, the oriUrl returned by the server, a
 * localPath field that the upload callbacks fill with an error message, and an uploading flag that
 * is checked to tell when the batch is done.
 */
package app.net;

import android.text.TextUtils;

public class TransferTask {
	private String url;
	private String oriUrl;
	private String localPath;
	private Boolean uploading;

	public Boolean getUploading() {
		return this.uploading;

	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return this.url;
	}

	public String getOriUrl() {
		return this.oriUrl;
	}

	/**
	 * True once a non-empty message has been stored, which the batch uploaders report as the
	 * failure reason.
	 */
	public Boolean hasLocalPath() {
		return !TextUtils.isEmpty(this.localPath);

	}

	public void setUploading(Boolean uploading) {
		this.uploading = uploading;
	}

	public String getLocalPath() {
		return this.localPath;

	}

	public void setOriUrl(String oriUrl) {
		this.oriUrl = oriUrl;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	/**
	 * Starts out not uploading, with empty oriUrl and localPath.
	 */
	TransferTask(String url) {
		this.oriUrl = "";
		this.localPath = "";
		this.url = url;
		this.setUploading(false);
	}

	TransferTask() {
		this.url = "";
		this.oriUrl = "";
		this.localPath = "";
		this.setUploading(false);

	}

}
