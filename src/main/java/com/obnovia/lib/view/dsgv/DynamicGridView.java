package com.obnovia.lib.view.dsgv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid the screens place in their layouts; they use it as a plain GridView.
 */
public class DynamicGridView extends GridView {

	public DynamicGridView(Context context) {
		super(context);
	}

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
