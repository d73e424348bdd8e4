package com.obnovia.xunxin.cnt.qqcg.activity;

import android.view.View;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

/**
 * Opens the customer service page with MainStoreFragment's context, so that fragment must still
 * hold a context when the click arrives.
 */
class CustomerServiceClickListener implements android.view.View.OnClickListener {

	final MainStoreFragment fragment;
	
	CustomerServiceClickListener(MainStoreFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		Utils.startQYServicePage(fragment.context.getResources().getString(R.string.csyfqzx), fragment.context);
	}

}
