package com.obnovia.xunxin.cnt.qqcg.activity;

import android.view.View;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

class ServiceClickListener implements View.OnClickListener {
	final MainGouWuFragment fragment;
	
	ServiceClickListener(MainGouWuFragment fragment){
		this.fragment = fragment;
	}
		@Override
		public void onClick(View v) {
			Utils.startQYServicePage(
					fragment.getActivity().getString(R.string.cgwcfqzx), fragment.context);
		}
	}
