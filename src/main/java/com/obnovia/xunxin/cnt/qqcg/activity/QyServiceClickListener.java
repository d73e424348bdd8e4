/*
 * Click listener that opens the service page through Utils.startQYServicePage, passing a string
 * resource from the fragment's activity and the fragment's cached context.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.view.View;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

class QyServiceClickListener implements View.OnClickListener {
	final MainTypeFragment fragment;
	
	QyServiceClickListener(MainTypeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		Utils.startQYServicePage(this.fragment.getActivity().getString(R.string.cflfqzx), this.fragment.context);
	}
}
