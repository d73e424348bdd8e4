package com.obnovia.xunxin.cnt.qqcg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to its listeners.
 */
public class MyScrollView extends ScrollView {

	/** Told the new vertical offset. */
	public interface ScrollStateListener {
		void onScrollChanged(int y);
	}

	private OnSizeChangedListener sizeListener;
	private ScrollViewListener scrollViewListener;
	private ScrollStateListener stateListener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The listener gets (x, y, oldx, oldy) of each scroll change. */
	public void setScrollViewListener(OnSizeChangedListener listener) {
		sizeListener = listener;
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		scrollViewListener = listener;
	}

	public void setOnScrollListener(ScrollStateListener listener) {
		stateListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (sizeListener != null) {
			sizeListener.onSizeChanged(x, y, oldx, oldy);
		}
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(x, y, oldx, oldy);
		}
		if (stateListener != null) {
			stateListener.onScrollChanged(y);
		}
	}
}
