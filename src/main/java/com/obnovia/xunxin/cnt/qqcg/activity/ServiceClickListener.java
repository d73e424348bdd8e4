package com.obnovia.xunxin.cnt.qqcg.activity;

import android.view.View;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;
import com.obnovia.xunxin.cnt.qqcg.view.StoreFragment;

class ServiceClickListener implements View.OnClickListener {
	final StoreFragment fragment;
	final int title;
	
	ServiceClickListener(MainGouWuFragment fragment){
		this.fragment = fragment;
		this.title = R.string.cgwcfqzx;
	}

	ServiceClickListener(NewInformationActivity activity) {
		this.fragment = activity;
		this.title = R.string.cfxyfqdfw;
	}

	ServiceClickListener(CartFragment fragment) {
		this.fragment = fragment;
		this.title = R.string.cgwcfqz;
	}

	ServiceClickListener(ShopCartFragment fragment) {
		this.fragment = fragment;
		this.title = R.string.cgwcfqz;
	}

	ServiceClickListener(WebViewFragment fragment) {
		this.fragment = fragment;
		this.title = R.string.cflfqzx;
	}

		@Override
		public void onClick(View v) {
			// Opens the service page. Requires the fragment to be attached to an activity when tapped.
			Utils.startQYServicePage(
					fragment.getActivity().getString(title), fragment.getActivity());
		}
	}
