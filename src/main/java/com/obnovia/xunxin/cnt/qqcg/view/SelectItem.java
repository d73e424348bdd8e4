/*
 * Plain holder pairing a display label and value with an optional icon.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

import android.graphics.drawable.Drawable;

public class SelectItem {
	public String label;
	public String  value;
	public Drawable  icon;
}
