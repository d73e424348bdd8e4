/*
 * Mutable holder for four independent strings; the no-argument constructor sets all four to empty
 * strings so the getters start out non-null, though the setters store any value given, null
 * included.
 */
package com.obnovia.srv.cntim.extension;

/**
 * 创建一个四个字符串类
 */
public class FourStrings {
	private String first;

	private String second;

	private String third;

	private String fourth;

	public FourStrings() {
		first = "";
		second = "";
		third = "";
		fourth = "";
	}

	public String getFirst() {
		return first;
	}

	public String getSecond() {
		return second;
	}

	public String getFourth() {
		return fourth;
	}

	public String getThird() {
		return third;
	}

	public void setFirst(String str) {
		first = str;
	}

	public void setSecond(String str) {
		second = str;
	}

	public void setFourth(String str) {
		fourth = str;
	}

	public void setThird(String str) {
		third = str;
	}
}
