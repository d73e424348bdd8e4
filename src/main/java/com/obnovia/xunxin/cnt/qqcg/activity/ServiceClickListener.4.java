package com.obnovia.xunxin.cnt.qqcg.activity;

import android.view.View;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

class ServiceClickListener implements View.OnClickListener {
	final ShopCartFragment fragment;

	ServiceClickListener(ShopCartFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Opens the service page. Requires the fragment to be attached to an activity when tapped.
		Utils.startQYServicePage(this.fragment.getActivity().getString(R.string.cgwcfqz), this.fragment.context);
	}
}
