package com.obnovia.xunxin.cnt.qqcg.adapter;

import a.l.b.d_2;
import a.l.b.i;
import a.l.b.m;

import com.obnovia.xunxin.cnt.qqcg.BrandFragment;
import com.obnovia.xunxin.cnt.qqcg.ClassFragment;
import com.obnovia.xunxin.cnt.qqcg.activity.MallBrandFragment;

public class TabPagerAdapter extends m {
	
	//定义pagerTabsTitle
	public static final String[] titles = new String[] {
		"分类",
		"商场",
		"品牌"
	};
	
	//定义Tabs对应的Fragment对象
	public d_2[] fragments = new d_2[] {
		new ClassFragment(),
		new MallBrandFragment(),
		new BrandFragment()
	};

	public TabPagerAdapter(i fm) {
		super(fm);
	}

	@Override
	public CharSequence a(int position) {
		// Wraps the position, so any index maps onto one of the three titles.
		return titles[position % titles.length];
	}

	@Override
	public d_2 c(int position) {
		// Indexed without wrapping. fragments must stay in the same order and length as titles.
		return fragments[position];
	}
	
	@Override
	public int a() {
		return titles.length;
	}
}
