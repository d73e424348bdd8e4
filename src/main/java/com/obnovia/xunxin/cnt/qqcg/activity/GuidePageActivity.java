/*
 * Runs a guide made of a pager of full-screen image pages with a row of dot indicators. Its last
 * page holds two half images that slide apart when tapped and then close the activity. onCreate
 * builds every page view and indicator up front, and the adapter only attaches and detaches these
 * prebuilt views. The page, indicator and adapter counts all derive from pageImages, and because
 * the last two images share one page, five images give four pages and four indicators.
 */
package com.obnovia.xunxin.cnt.qqcg.activity;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.SystemUtil;

import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends BaseActivity {
	private ViewPager viewPager;
	private LayoutInflater inflater;

	private List<View> pageViews = new ArrayList<>();

	/**
	 * Each entry gets its own page except the last two, which go onto the final page together.
	 */
	private int[] pageImages = {R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p41, R.drawable.p42};

	private ViewGroup indicatorGroup;
	private ImageView indicators[]; // 页面跳转图标
	private Point screenSize = new Point();
	/**
	 * Set on the first tap of the final page and never cleared, since the activity finishes when
	 * the split animation ends; taps during the animation are ignored.
	 */
	private boolean animating = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_page_activity);
		this.inflater = LayoutInflater.from(this);
		viewPager = (ViewPager) findViewById(R.id.testViewPager);  
		
		indicatorGroup = (ViewGroup) this.findViewById(R.id.view_group);
 
		screenSize = SystemUtil.getScreenSize(this);

		indicators = new ImageView[pageImages.length - 1]; // 指示器图标
		for (int i = 0; i < indicators.length; i++) {
			ImageView imageView = new ImageView(this);
			ImageView spaceImageView = new ImageView(this);
			// Layout params are in pixels: each indicator is 15 px square with a 6 px transparent
			// spacer on each side, so it takes 27 px of the row.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(6*2+3, 6*2+3));
			spaceImageView.setLayoutParams(new ViewGroup.LayoutParams(6, 6));
			spaceImageView.setBackgroundColor(Color.TRANSPARENT);
			
			ImageView spaceImageView2 = new ImageView(this);
			spaceImageView2.setLayoutParams(new ViewGroup.LayoutParams(6,6));
			spaceImageView2.setBackgroundColor(Color.TRANSPARENT);
			indicators[i] = imageView;
			// The first indicator starts focused to match the pager's initial page 0.
			if (i == 0) {
				indicators[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				indicators[i].setBackgroundResource(R.drawable.page_indicator);
			}
			indicatorGroup.addView(spaceImageView);
			indicatorGroup.addView(indicators[i]);
			indicatorGroup.addView(spaceImageView2);
		}
		
		// Stops two short of the end, so five images give plain pages for indices 0..2 and the
		// final page is built separately below.
		for (int i = 0; i < pageImages.length - 2; i++) {
			{
				View pageView = inflater.inflate(R.layout.pager_item, null);
				pageView.setBackgroundResource(pageImages[i]);
				pageViews.add(pageView);
			}
		}
		
		{

			View pageView = inflater.inflate(R.layout.pager_item, null);
			LinearLayout lastImgLayout = (LinearLayout) pageView.findViewById(R.id.last_img);
			
			final	ImageView img1 =   (ImageView)pageView.findViewById(R.id.last_left);
			final	ImageView img2 =   (ImageView)pageView.findViewById(R.id.last_right);
			lastImgLayout.setVisibility(View.VISIBLE);

			img1.setBackgroundResource(pageImages[pageImages.length - 2]);
			img2.setBackgroundResource(pageImages[pageImages.length - 1]);
			
			pageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (animating)
					{
						return;
					}
					
					// Returning true consumes every touch, so the pager cannot be swiped while the
					// split animation runs.
					viewPager.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View arg0, MotionEvent arg1) {
							return true;
						}
					});
					animating = true;
					// The left image slides left by half of screenSize.x while the right one
					// slides right by the same amount. Both run for 1500 ms with strong
					// acceleration and fade from full to 0.8 alpha through the shared alphaAni.
					Animation leftViewAnim = new TranslateAnimation(0, -screenSize.x/2, 0, 0);
					leftViewAnim.setInterpolator(new AccelerateInterpolator(3f));
					leftViewAnim.setDuration(1500);

					AlphaAnimation alphaAni = new AlphaAnimation(1, 0.8f);
					alphaAni.setInterpolator(new AccelerateInterpolator());
					alphaAni.setDuration(1500);
					
					AnimationSet leftAnimationSet = new AnimationSet(false);
					leftAnimationSet.setFillAfter(false);
					leftAnimationSet.setRepeatCount(0);
					leftAnimationSet.addAnimation(leftViewAnim);
					leftAnimationSet.addAnimation(alphaAni);
					leftAnimationSet.setDuration(1500);

					img1.startAnimation(leftAnimationSet);

					Animation rightViewAnim = new TranslateAnimation(0, screenSize.x/2, 0, 0);
					rightViewAnim.setInterpolator(new AccelerateInterpolator(3f));
					rightViewAnim.setDuration(1500);
					AnimationSet rightAnimationSet = new AnimationSet(false);
					rightAnimationSet.setFillAfter(false);
					rightAnimationSet.setRepeatCount(0);
					rightAnimationSet.addAnimation(rightViewAnim);
					rightAnimationSet.addAnimation(alphaAni);
					rightAnimationSet.setDuration(1500);
					img2.startAnimation(rightAnimationSet);
					
					rightAnimationSet.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation arg0) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation arg0) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation arg0) {

							// Only the right set has a listener; both sets last 1500 ms, so its
							// end marks the end of the whole split.
							lastImgLayout.setVisibility(View.GONE);
							
							GuidePageActivity.this.finish();
							
							
						}
					});
					
				}
			});

			pageViews.add(pageView);
		}

		// 绑定一个适配器
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// Must equal pageViews.size() and indicators.length, because onPageSelected
				// indexes indicators by page position.
				return pageImages.length - 1;
			}

			// Attaches the prebuilt view for the position and returns that same view as the page
			// key, which isViewFromObject matches by identity.
			@Override
			public Object instantiateItem(View container, int position) {

				((ViewPager) container).addView(pageViews.get(position));

				return pageViews.get(position);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			// Only detaches the view; it stays in pageViews and is re-added when the page is shown
			// again.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageViews.get(position));

			}

		});

		// 绑定一个监听器

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Focuses the selected position's indicator and resets all others, so exactly one
				// stays focused.
				indicators[arg0].setBackgroundResource(R.drawable.page_indicator_focused);
				for (int i = 0; i < indicators.length; i++) {
					if (arg0 != i) {
						indicators[i].setBackgroundResource(R.drawable.page_indicator);
					}
				}
			}

		});

	}

	@Override
	protected void onDestroy() {
		// After this, pageViews and viewPager are null, so nothing may use them later.
		pageViews.clear();
		pageViews = null;
		viewPager = null;
		super.onDestroy ();
	}
	
	

}
