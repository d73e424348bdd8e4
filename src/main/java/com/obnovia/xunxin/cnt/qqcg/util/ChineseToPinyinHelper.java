package com.obnovia.xunxin.cnt.qqcg.util;

import app.cnt.crypto.PinyinHelper;

/**
 * 品牌名按拼音排序、分组用；转换由 PinyinHelper 完成。
 */
public class ChineseToPinyinHelper {

	private static final ChineseToPinyinHelper INSTANCE = new ChineseToPinyinHelper();

	public static ChineseToPinyinHelper getInstance() {
		return INSTANCE;
	}

	public String getPinyin(String text) {
		return PinyinHelper.getPinyin(text);
	}
}
