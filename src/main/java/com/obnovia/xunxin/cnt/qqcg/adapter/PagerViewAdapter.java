/*
 * Serves a fixed list of ready-made views as pages: each page is added to the container when it is
 * created and removed when it is destroyed.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class PagerViewAdapter extends PagerAdapter
{

	@Override
	public int getCount() {
		return pageViews.size();
	}

	private List<View> pageViews;

	public PagerViewAdapter(List<View> views)
	{
		this.pageViews = views;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		container.addView(pageViews.get(position));
		// The view itself serves as the page key, which is why isViewFromObject compares by
		// identity.
		return pageViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return (view == object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
