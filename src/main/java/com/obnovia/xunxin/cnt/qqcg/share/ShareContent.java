package com.obnovia.xunxin.cnt.qqcg.share;

/**
 * The text sent along with shared pictures.
 */
public class ShareContent {
    private String content = "";

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
