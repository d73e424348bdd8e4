package com.obnovia.xunxin.cnt.qqcg.view.recyclebanner;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager whose smoothScrollToPosition glides slowly, for banners that advance on a
 * timer.
 */
public class SmoothLinearLayoutManager extends LinearLayoutManager {

	public SmoothLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
			@Override
			protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
				return 0.2f;
			}
		};
		scroller.setTargetPosition(position);
		startSmoothScroll(scroller);
	}
}
