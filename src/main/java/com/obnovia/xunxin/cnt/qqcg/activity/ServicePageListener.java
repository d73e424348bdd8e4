/*
 * Click listener that opens the service page through Utils.startQYServicePage, passing the cflfqzx
 * string and the activity of the given CategoryFragment.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.view.View;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

class ServicePageListener implements View.OnClickListener {

	private final CategoryFragment fragment;



	ServicePageListener(CategoryFragment fragment) {

		this.fragment = fragment;


	}



	@Override

	public void onClick(View v) {

		Utils.startQYServicePage(fragment.getActivity().getString(R.string.cflfqzx), fragment.getActivity());



	}
}
