/*
 * Ends itself in onCreate right after the base setup, so the screen closes as soon as it opens.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.os.Bundle;

import com.obnovia.xunxin.cnt.qqcg.view.BaseActivity;

/**
 * 启动后立即结束的过渡界面
 */
public class TransitionActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
