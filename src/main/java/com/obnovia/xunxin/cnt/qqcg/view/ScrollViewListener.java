package com.obnovia.xunxin.cnt.qqcg.view;

/**
 * Receives a MyScrollView's new and previous scroll offsets.
 */
public interface ScrollViewListener {
	void onScrollChanged(int x, int y, int oldx, int oldy);
}
