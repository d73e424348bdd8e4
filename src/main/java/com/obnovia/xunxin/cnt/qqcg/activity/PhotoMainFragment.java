/*
 * Inflates the photo screen's layout once and returns that same view on every later onCreateView
 * call. Below KitKat it hides the top title bar, and it runs listener and view setup only on that
 * first inflation.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;

public class PhotoMainFragment extends StoreFragment {

	View rootView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
		// rootView survives view recreation, so inflation and setup happen only while it is still
		// null.
		if (rootView == null) {
			// 视图：
			rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_main_photo, null);
			RelativeLayout titleTop = (RelativeLayout) rootView.findViewById(R.id.title_top2);
			// Below KitKat the title strip is set to GONE, which removes it from the layout
			// entirely rather than leaving blank space.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
				titleTop.setVisibility(View.GONE);
			// 设置监听：
			setupListeners();
			setupViews();
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void setupViews() {
	}

	private void setupListeners() {
	}
}
