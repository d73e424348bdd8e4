/*
 * Supplies a ViewPager with three fixed tabs. titles and fragments are parallel arrays, so entry i
 * of one belongs with entry i of the other. All three fragments are created once, when the adapter
 * is built.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obnovia.xunxin.cnt.qqcg.activity.BrandListFragment;
import com.obnovia.xunxin.cnt.qqcg.activity.GoodsTypeFragment;
import com.obnovia.xunxin.cnt.qqcg.activity.MallBrandFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {
	
	//定义pagerTabsTitle
	public static final String[] titles = new String[] {
		"分类",
		"商场",
		"品牌"
	};
	
	//定义Tabs对应的Fragment对象
	public Fragment[] fragments = new Fragment[] {
		new GoodsTypeFragment(),
		new MallBrandFragment(),
		new BrandListFragment()
	};

	public TabPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps the title lookup in range for any non-negative position, while getItem
		// indexes fragments directly.
		return titles[position % titles.length];
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}
	
	@Override
	public int getCount() {
		return titles.length;
	}
}
