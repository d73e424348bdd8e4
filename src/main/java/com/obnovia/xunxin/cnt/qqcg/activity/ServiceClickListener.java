/*
 * Opens the customer-service page through Utils.startQYServicePage with a string resource picked
 * by the screen type that built the listener. Each constructor wraps that call in a Runnable, and
 * onClick runs it.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.view.View;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

class ServiceClickListener implements View.OnClickListener {
	/**
	 * Assigned once by whichever constructor ran. It captures the host screen, so the listener
	 * keeps that screen reachable while it is attached.
	 */
	final Runnable open;
	
	ServiceClickListener(MainGouWuFragment fragment){
		open = () -> Utils.startQYServicePage(
				fragment.getActivity().getString(R.string.cgwcfqzx), fragment.context);
	}

	ServiceClickListener(NewInformationActivity fragment) {
		open = () -> Utils.startQYServicePage(
				fragment.getActivity().getString(R.string.cfxyfqdfw),
				fragment.context);
	}

	ServiceClickListener(CartFragment fragment) {
		open = () -> Utils.startQYServicePage(fragment.getActivity().getString(R.string.cgwcfqz), fragment.context);
	}

	ServiceClickListener(ShopCartFragment fragment) {
		open = () -> Utils.startQYServicePage(fragment.getActivity().getString(R.string.cgwcfqz), fragment.context);
	}

	ServiceClickListener(WebViewFragment fragment) {
		open = () -> Utils.startQYServicePage(fragment.getActivity().getString(R.string.cflfqzx), fragment.context);
	}

	@Override
	public void onClick(View v) {
		// The string lookup happens on each click, not at construction, so the host must still
		// have an activity when clicked.
		open.run();
	}
}
