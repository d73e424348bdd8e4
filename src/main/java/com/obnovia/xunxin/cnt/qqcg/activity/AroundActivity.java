/*
 * Hosts a two-page ViewPager under a custom title bar, with two tab views above it that stay in
 * sync with the pager. Index 0 is the fragment list's first entry and the myStoreTab; index 1 is
 * the second entry and the nearStoreTab. A tap on a tab switches pages. Highlighting is done only
 * inside the TabClickListener constructor, so onPageSelected installs a fresh listener on the
 * selected page's tab to move the highlight.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.adapter.FragmentPagerList;
import com.obnovia.xunxin.cnt.qqcg.view.BaseActivity2;
import com.obnovia.xunxin.cnt.qqcg.view.SecondTitleBar;

import java.util.ArrayList;
import java.util.List;

public class AroundActivity extends BaseActivity2{
	private View titleView;
	private FragmentPagerList pagerAdapter;
	private ViewPager viewPager;
	/**
	 * Order matters: a position in this list is the index used by TabClickListener and
	 * onPageSelected.
	 */
	private List<androidx.fragment.app.Fragment> tabFragments;
	private Context context;
	/**
	 * Picks the left button icon in initTitleBar; either branch closes the activity on tap.
	 */
	private int mode = 1;
	private RelativeLayout myStoreTab,nearStoreTab;



	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.around_activity);
		
		context = this;
		initTitleBar();
		initViews();
		
		
	}


	private void initTitleBar() {
		SecondTitleBar titleBar = getHelper();
		// Inflated with no parent, so the title bar owns the custom view once setCustomView
		// attaches it.
		titleView = LayoutInflater.from(context).inflate(R.layout.around_storesearch_title_view, null);
		titleBar.setCustomView(titleView);
		if(mode == 1){
			titleBar.setLeftButton(R.drawable.back_btn, new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}else{
			titleBar.setLeftButton(R.drawable.address, new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
		
	}
	
	private void initViews(){
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabFragments = new ArrayList<androidx.fragment.app.Fragment>();
		tabFragments.add(new AroundStorePlaceholderFragment());
		tabFragments.add(new AroundStorePlaceholderFragmentB());
		pagerAdapter = new FragmentPagerList(getSupportFragmentManager(), tabFragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		
		myStoreTab = (RelativeLayout) findViewById(R.id.mystore_rl);
		nearStoreTab = (RelativeLayout) findViewById(R.id.nearstore_rl);
		
		// Each constructor clears both tabs and selects its own, so creating the nearStoreTab
		// listener first and the myStoreTab one last leaves the myStoreTab highlighted, which
		// matches pager page 0.
		nearStoreTab.setOnClickListener(new TabClickListener(1));
		myStoreTab.setOnClickListener(new TabClickListener(0));
		myStoreTab.setSelected(true);
	}

	
	public void clearTabSelection(){
		myStoreTab.setSelected(false);
		nearStoreTab.setSelected(false);
	}
	
	private class TabClickListener implements View.OnClickListener{
		
		private int index = 0;
		
		// Creating a listener also marks its tab as the selected one
		public TabClickListener(int index) {
			this.index = index;
			clearTabSelection();
			if(index == 0){
				myStoreTab.setSelected(true);
			}else if(index == 1){
				nearStoreTab.setSelected(true);
			}
		}

		@Override
		public void onClick(View arg0) {
			// A tap on another tab clears the highlight here; onPageSelected restores it once the
			// pager reports the new page.
			if(viewPager.getCurrentItem() != index){
				clearTabSelection();
			}
			// Passing false switches pages without the scroll animation; onPageSelected then fires
			// and re-highlights the tab.
			viewPager.setCurrentItem(index, false);
		}
		
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener{
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			// Installing a new listener is what moves the highlight: its constructor clears both
			// tabs and selects the tab for page arg0. Positions other than 0 and 1 leave the
			// highlight untouched.
			if(arg0 == 0){
				myStoreTab.setOnClickListener(new TabClickListener(0));
			}else if(arg0 == 1){
				nearStoreTab.setOnClickListener(new TabClickListener(1));
			}
		}
		
	}
}
