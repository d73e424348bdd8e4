package com.obnovia.xunxin.cnt.qqcg.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

/**
 * The bottom tab host of the main screens; each tab shows its fragment in the container given to
 * setup.
 */
public class TabHostWithIgnore extends FragmentTabHost {

	public TabHostWithIgnore(Context context) {
		super(context);
	}

	public TabHostWithIgnore(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
