package com.obnovia.xunxin.cnt.qqcg.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Advertisement carousel: a pager of images that turns by itself and loops, with one dot per
 * image. A list that the caller doubled (two images given as four) shows two dots.
 */
public class ImageCycleView extends FrameLayout {

	private static final long CYCLE_DELAY = 3000;

	/** Click on an image. displayImage may show the image its own way after the view loaded it. */
	public interface ImageClickListener {
		void onItemClick(int position, View imageView);

		default void displayImage(String imageURL, ImageView imageView) {
		}
	}

	public interface ImageCycleViewListener {
		void displayImage(String imageURL, ImageView imageView);

		void onImageClick(int position, View imageView);
	}

	private final ViewPager pager;
	private final LinearLayout dots;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<String> urls = new ArrayList<String>();
	private ImageClickListener clickListener;
	private ImageCycleViewListener cycleListener;
	private int dotCount;
	private boolean cycling;

	private final Runnable cycleTask = new Runnable() {
		@Override
		public void run() {
			if (urls.size() > 1) {
				pager.setCurrentItem(pager.getCurrentItem() + 1, true);
				handler.postDelayed(this, CYCLE_DELAY);
			}
		}
	};

	public ImageCycleView(Context context) {
		this(context, null);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		dots.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM);
		lp.bottomMargin = dp(6);
		addView(dots, lp);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	/** doubled: the list holds its images twice, so half as many dots are shown. */
	public void setImageUrls(boolean doubled, List<String> imageUrls, ImageClickListener listener) {
		clickListener = listener;
		cycleListener = null;
		show(doubled, imageUrls);
	}

	public void setImageResources(boolean doubled, List<String> imageUrls, ImageCycleViewListener listener) {
		cycleListener = listener;
		clickListener = null;
		show(doubled, imageUrls);
	}

	public void startPlay() {
		stopPlay();
		cycling = true;
		handler.postDelayed(cycleTask, CYCLE_DELAY);
	}

	public void stopPlay() {
		cycling = false;
		handler.removeCallbacks(cycleTask);
	}

	public void startImageCycle() {
		startPlay();
	}

	public void stopImageCycle() {
		stopPlay();
	}

	public void pauseCycle() {
		handler.removeCallbacks(cycleTask);
	}

	public void resumeCycle() {
		if (cycling) {
			handler.removeCallbacks(cycleTask);
			handler.postDelayed(cycleTask, CYCLE_DELAY);
		}
	}

	private void show(boolean doubled, List<String> imageUrls) {
		urls.clear();
		if (imageUrls != null) {
			urls.addAll(imageUrls);
		}
		dotCount = doubled ? urls.size() / 2 : urls.size();
		dots.removeAllViews();
		for (int i = 0; urls.size() > 1 && i < dotCount; i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
			lp.leftMargin = lp.rightMargin = dp(3);
			dots.addView(dot, lp);
		}
		pager.setAdapter(new CycleAdapter());
		// Starts in the middle of the looping range so it can turn either way.
		int start = urls.size() > 1 ? urls.size() * 1000 : 0;
		pager.setCurrentItem(start, false);
		selectDot(start);
		startPlay();
	}

	private void selectDot(int position) {
		if (dotCount == 0) {
			return;
		}
		int selected = (urls.size() == 0 ? 0 : position % urls.size()) % dotCount;
		for (int i = 0; i < dots.getChildCount(); i++) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(i == selected ? Color.WHITE : 0x80FFFFFF);
			dots.getChildAt(i).setBackground(d);
		}
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(cycleTask);
	}

	private class CycleAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return urls.size() > 1 ? Integer.MAX_VALUE : urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final int index = position % urls.size();
			final int ad = dotCount > 0 ? index % dotCount : index;
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(urls.get(index), image);
			if (clickListener != null) {
				clickListener.displayImage(urls.get(index), image);
			} else if (cycleListener != null) {
				cycleListener.displayImage(urls.get(index), image);
			}
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onItemClick(ad, v);
					} else if (cycleListener != null) {
						cycleListener.onImageClick(ad, v);
					}
				}
			});
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
