/*
 * Callback that receives a view's new and previous width and height.
 */
package com.obnovia.xunxin.cnt.qqcg.view;

public interface OnSizeChangedListener{
	public abstract void onSizeChanged(int w, int h, int oldw, int oldh);
}
