/*
 * Shows three commission pages in a swipeable pager under three title tabs, with an indicator line
 * that slides between them. Each page is a CommissionFragment built with index 0, 1 or 2. onCreate
 * makes each tab a third of the screen width, crops the indicator bitmap to that width and wires
 * each tab tap to jump straight to its page. While the pager scrolls, the page listener moves the
 * indicator by matrix translation, and when a page settles it updates which tab is marked
 * selected. Constructing a TabClickListener changes the tabs' selected state, so every
 * construction re-marks them.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.util.SystemUtil;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.FragmentPagerList;
import com.obnovia.xunxin.cnt.qqcg.view.BaseLanguageActivity;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.ArrayList;
import java.util.List;

public class CommissionActivity extends BaseLanguageActivity {
	private ImageView topLine;
	private TextView titleTv1, titleTv2, titleTv3;
	
	private List<Fragment> fragments;
	private ViewPager viewPager;
	private FragmentPagerList pagerAdapter;
	private Context context;
	/**
	 * Static, so shared by every instance; onCreate recomputes it as a third of the screen width,
	 * e.g. a 1080 px wide screen gives 360.
	 */
	private static int tabWidth=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.commission_activity);
		
		SecondTitleBar titlebar = getTitleBar();
		titlebar.setTitle(getString(R.string.wodeyongjin), Color.rgb(0xff, 0xff, 0xff));
		titlebar.setLeftButton(R.drawable.back_btn,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tabWidth = SystemUtil.getScreenSize(context).x / 3;
		
		topLine = (ImageView)this.findViewById(R.id.top_line);
		titleTv1 = (TextView)this.findViewById(R.id.title_tv1);
		titleTv2 = (TextView)this.findViewById(R.id.title_tv2);
		titleTv3 = (TextView)this.findViewById(R.id.title_tv3);
		viewPager = ((ViewPager)this.findViewById(R.id.viewpager));
		fragments = new ArrayList<Fragment>();
		fragments.add(new CommissionFragment(0));
		fragments.add(new CommissionFragment(1));
		fragments.add(new CommissionFragment(2));
		
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bottom_line);
		// Keeps only the left tabWidth pixels of the drawable so the indicator spans one tab;
		// createBitmap throws if the drawable is narrower than tabWidth.
		Bitmap bmpTmp = Bitmap.createBitmap(bmp, 0, 0,  tabWidth, bmp.getHeight());
		topLine.setImageBitmap(bmpTmp);
		
		// Each constructor marks its own tab selected, so order matters: tab 0 is built last and
		// ends up selected, matching the pager's first page.
		titleTv3.setOnClickListener(new TabClickListener(2));
		titleTv2.setOnClickListener(new TabClickListener(1));
		titleTv1.setOnClickListener(new TabClickListener(0));

		pagerAdapter = new FragmentPagerList(getSupportFragmentManager(), fragments);
		
		viewPager.setAdapter(pagerAdapter);
	    viewPager.setOnPageChangeListener(new PageChangeListener());
	}
	
	/** 每个Tab的监听事件 */
	private class TabClickListener implements View.OnClickListener {
		private int index = 0;

		/**
		 * Marks tab i selected and the other two unselected as it is built; an index outside 0-2
		 * changes no selection but still keeps that index for clicks.
		 */
		public TabClickListener(int i) {
			index = i;
			switch (i) {
			case 0:
				titleTv1.setSelected(true);
				titleTv2.setSelected(false);
				titleTv3.setSelected(false);
				break;
			case 1:
				titleTv1.setSelected(false);
				titleTv2.setSelected(true);
				titleTv3.setSelected(false);
				break;
			case 2:
				titleTv1.setSelected(false);
				titleTv2.setSelected(false);
				titleTv3.setSelected(true);
				break;
			}
		}

		public void onClick(View v) {
			// false skips the smooth scroll, so the page switches at once.
			viewPager.setCurrentItem(index, false);
		}
	}

	/** 页面监听事件 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * Indicator offset is pos * tabWidth plus the fraction already scrolled: with tabWidth
		 * 360, pos 1 and posOffset 0.5 it is 360 + 180 = 540 px. A pos beyond 2 leaves the base
		 * translation at 0.
		 */
		public void onPageScrolled(int pos, float posOffset, int posOffsetPx) {
			Matrix mMatrix = new Matrix();
			switch (pos) {
			case 0:
				mMatrix.setTranslate(0, 0);
				break;
			case 1:
				mMatrix.setTranslate(tabWidth, 0);
				break;
			case 2:
				mMatrix.setTranslate(2 * tabWidth, 0);
				break;
			}
			mMatrix.postTranslate(tabWidth * posOffset, 0);
			topLine.setImageMatrix(mMatrix);
		}

		/**
		 * Only the constructor's side effect matters here: it re-marks the selected tab, and the
		 * new listener replaces the old one with the same index.
		 */
		public void onPageSelected(int page) {
			if (page == 0)
				titleTv1.setOnClickListener(new TabClickListener(0));
			else if (page == 1)
				titleTv2.setOnClickListener(new TabClickListener(1));
			else if (page == 2)
				titleTv3.setOnClickListener(new TabClickListener(2));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
