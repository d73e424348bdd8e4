/*
 * Mutable holder of string fields describing one item, set through two constructors and plain
 * setters that neither check nor convert their arguments.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

public class ItemInfo {
	private String title;
	private String code;
	/**
	 * Starts as an empty string, so getRemark returns "" rather than null until setRemark is
	 * called; the other fields start null unless a constructor sets them.
	 */
	private String remark = "";
	private String author;
	private String summary;
	private String cover;
	
	public ItemInfo(String theTitle) {
		this.title = theTitle;
	}
	
	public String getRemark() {
		return remark;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setCode(String theCode) {
		this.code = theCode;
	}
	
	public void setTitle(String theTitle) {
		this.title = theTitle;
	}
	
	public void setRemark(String content) {
		this.remark = content;
	}
	
	/**
	 * Writes the same field as setCode, just as setTitleAlt writes the same field as setTitle.
	 */
	public void setCodeAlt(String theCode) {
		this.code = theCode;
	}
	
	public void setTitleAlt(String theTitle) {
		this.title = theTitle;
	}
	
	/**
	 * Code comes first in the argument list: ItemInfo("A1", "Intro") sets code to A1 and title to
	 * Intro.
	 */
	public ItemInfo(String theCode, String theTitle) {
		this.title = theTitle;
		this.code = theCode;
	}

	public String getAuthor() {
		return author;
	}

	public String getSummary() {
		return summary;
	}

	public String getCover() {
		return cover;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}
}
