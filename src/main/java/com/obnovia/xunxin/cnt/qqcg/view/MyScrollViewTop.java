package com.obnovia.xunxin.cnt.qqcg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener the vertical offset on each scroll change, so a page can pin
 * a bar to the top.
 */
public class MyScrollViewTop extends ScrollView {

	public interface OnScrollListener {
		void onScrollChanged(int scrollY);
	}

	private OnScrollListener onScrollListener;

	public MyScrollViewTop(Context context) {
		super(context);
	}

	public MyScrollViewTop(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScrollChanged(t);
		}
	}
}
