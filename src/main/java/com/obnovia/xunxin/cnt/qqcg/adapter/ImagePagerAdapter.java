/*
 * Turns a list of image URLs into a fixed set of full-size ImageViews and serves them to a
 * ViewPager as an endless carousel. getCount reports Integer.MAX_VALUE whenever there is more than
 * one view. instantiateItem maps any position back onto a view by taking it modulo the view count.
 * The views are created once in the constructor and re-attached to whichever container asks for
 * them.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter
{

	private List<ImageView> images = new ArrayList<>();
	private boolean wrapAround = false;
	private PageClickListener listener;

	public ImagePagerAdapter(Context context, List<String> imageUrls,int width)
	{
		// With exactly two URLs the caller's list itself grows to a, b, a, b, so positions p-1 and
		// p+1 land on different ImageView objects rather than the same one; wrapAround records
		// this so page indices can be folded back.
		if (imageUrls.size() == 2) {
			imageUrls.add(imageUrls.get(0));
			imageUrls.add(imageUrls.get(1));
			wrapAround = true;
		}

		for (int i = 0; i < imageUrls.size(); i++) {
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			Utils.loadImageOnScale(context, imageUrls.get(i), imageView, XunXinApplication.getDelayedHomeOptions(), 3d, 0.9d);
			images.add(imageView);
		}
	}

	/**
	 * e.g. two URLs become four views, so this reports 2.
	 */
	public int getRealCount() {
		return wrapAround ? images.size() / 2 : images.size();
	}

	public void setOnPageClickListener(PageClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		if (images.size() > 1) {
			// 无限循环
			return Integer.MAX_VALUE;
		} else {
			return images.size();
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		//判断这个数是否在某个范围内
		int size = images.size();
		int index = position % size;
		if (index < 0) {
			index += size;
		}

		final ImageView imageView = images.get(index);
		// A View can have only one parent and addView throws on a view that is still attached, so
		// the view is first removed from any earlier container.
		ViewParent parent = imageView.getParent();
		if (parent != null) {
			//判断状态是否被其他容器持有，保证每个init都是新的
			ViewGroup group = (ViewGroup) parent;
			group.removeView(imageView);
		}
		container.addView(imageView);
		// Under wrapAround, views 2 and 3 are copies of 0 and 1, so index % 2 gives the listener
		// the original URL index (3 becomes 1).
		final int pos = wrapAround ? index % 2 : index;
		// The click handler is attached when a page is instantiated, so a listener registered
		// later reaches only pages instantiated after that.
		if (listener != null) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onPageClick(imageView, pos);
				}
			});
		}

		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup view, int position, Object o) {

	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	public interface PageClickListener {
		public void onPageClick(View view, int index);
	}
}
