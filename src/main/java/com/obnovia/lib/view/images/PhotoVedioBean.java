package com.obnovia.lib.view.images;

import java.io.Serializable;

/**
 * One photo handed to the photo viewer under "photos_list": a remote URL or, when that is empty,
 * a local file path.
 */
public class PhotoVedioBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String remoteUrl = "";
    private String localPath = "";
    private String thumbUrl = "";
    private String failReason = "";

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }
}
