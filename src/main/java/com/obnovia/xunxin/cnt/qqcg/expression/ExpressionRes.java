package com.obnovia.xunxin.cnt.qqcg.expression;

import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;

/**
 * The expression panel: 5 pages of 20 faces. names[page][i] is "[fNNN]" (NNN = page * 20 + i, the
 * face codes of FaceCodes); images[page][i] is the drawable "fNNN" (0 when the app has none).
 */
public class ExpressionRes {

	public static final String[][] names = new String[5][20];
	public static final int[][] images = new int[5][20];

	static {
		XunXinApplication app = XunXinApplication.getInstance();
		for (int page = 0; page < 5; page++) {
			for (int i = 0; i < 20; i++) {
				String code = String.format("f%03d", page * 20 + i);
				names[page][i] = "[" + code + "]";
				images[page][i] = app.getResources().getIdentifier(code, "drawable", app.getPackageName());
			}
		}
	}
}
