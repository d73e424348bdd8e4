/*
 * Hosts the free-registration screen: a ViewPager holding one RegisterFragment2, two tab headers,
 * and an indicator line that slides under them as pages scroll. onCreate reads the channel_id
 * metadata before findViews, which hides the tab strip and indicator for channels "1" and "8".
 * setupViewPager then builds the pager. The running activity is kept in the static instance from
 * onCreate until onDestroy.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.FragmentPagerList;
import com.obnovia.xunxin.cnt.qqcg.view.BaseActivity2;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginRegisterActivity extends BaseActivity2 implements OnClickListener {

	private static final String TAG = "LoginRegisterActivity";
	public LinearLayout waitingView; // loading的进度条
	private RelativeLayout telTab, commonTab;
	private ViewPager viewPager;
	private SecondTitleBar titleBar = null; // 标题栏
	private ImageView tabLine;
	/**
	 * Half the screen width in pixels, set in setupViewPager; the indicator moves by this much per
	 * tab.
	 */
	private static int halfWidth;
	private Point screenSize;
	private FragmentPagerList adapter;
	private List<Fragment> pages;
	static LoginRegisterActivity instance;
	private LinearLayout topTab;
	private String channelId = "";

	/**
	 * Returns the activity registered in onCreate; when none is registered it constructs a new
	 * object that the system has not started.
	 */
	public static LoginRegisterActivity getInstance() {
		if (instance == null) {
			instance = new LoginRegisterActivity();
		}
		return instance;
	}

	/**
	 * 设置ViewPage的信息和数据
	 */
	private void setupViewPager() {
		screenSize = SystemUtil.getScreenSize(LoginRegisterActivity.this);
		halfWidth = screenSize.x / 2;

		pages = new ArrayList<Fragment>();

		pages.add(new RegisterFragment2());

		// Creating each TabClickListener also selects its tab, so the common tab is selected first
		// and then replaced by the tel tab, which ends up selected.
		commonTab.setOnClickListener(new TabClickListener(1));
		telTab.setOnClickListener(new TabClickListener(0));

		adapter = new FragmentPagerList(getSupportFragmentManager(), pages);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		telTab.setSelected(true);
	}

	private class TabClickListener implements OnClickListener {
		private int position = 0;

		/**
		 * The constructor highlights its tab as a side effect, and onPageSelected relies on this
		 * to move the highlight.
		 */
		public TabClickListener(int position) {
			this.position = position;
			selectTab(position);
		}

		@Override
		public void onClick(View v) {
			// Passing false switches pages without the scroll animation.
			viewPager.setCurrentItem(position, false);
		}
	}

	/**
	 * ViewPage的切换监听
	 */
	private class PageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			Matrix matrix = new Matrix();
			switch (position) {
			case 0:
				matrix.setTranslate(0, 0);
				break;
			case 1:
				matrix.setTranslate(LoginRegisterActivity.halfWidth, 0);
				break;
			}
			matrix.postTranslate(halfWidth * positionOffset, 0);
			tabLine.setImageMatrix(matrix);
		}

		@Override
		public void onPageSelected(int position) {
			// A new listener is created here for its constructor's selectTab call, which moves the
			// highlight to the selected page's tab.
			if (position == 0) {
				telTab.setOnClickListener(new TabClickListener(0));
			} else if (position == 1) {
				commonTab.setOnClickListener(new TabClickListener(1));
			}
		}
	}

	private void findViews() {

		telTab = (RelativeLayout) findViewById(R.id.telregister_rl);
		commonTab = (RelativeLayout) findViewById(R.id.common_rl);
		tabLine = (ImageView) findViewById(R.id.credit_top_line);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		waitingView = (LinearLayout) findViewById(R.id.xunxin_waiting);
		if (this.channelId.equalsIgnoreCase("1") || this.channelId.equalsIgnoreCase("8")) {
			topTab = (LinearLayout) findViewById(R.id.top_tab);
			topTab.setVisibility(View.GONE);
			tabLine.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginregister_activity);
		instance = this;
		titleBar = getHelper();
		titleBar.setTitle(getString(R.string.mianfeizhuce), Color.rgb(255, 255, 255));
		titleBar.setLeftButton(R.drawable.back_btn, new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginRegisterActivity.this.finish();
			}
		});
		channelId = SystemUtil.getMetaData(this, "channel_id");
		findViews();
		setupViewPager();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 重置(清除)两个标签的选中效果.
	 */
	public void resetTabs() {
		telTab.setSelected(false);
		commonTab.setSelected(false);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Clears both highlights before setting one, so exactly one tab is selected for 0 or 1; any
	 * other value changes nothing.
	 */
	private void selectTab(int i) {
		if (i == 0) {
			resetTabs();
			telTab.setSelected(true);
		} else if (i == 1) {
			resetTabs();
			commonTab.setSelected(true);
		}
	}

}
