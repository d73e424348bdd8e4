/*
 * Shows a set of images as ViewPager pages and opens ViewPhotosActivity when a page is tapped. The
 * constructor builds one ImageView per URL, then a page list that, for two or more images, wraps
 * them between a copy of the last image and a copy of the first. Those padding pages reuse the
 * same view objects. destroyItem does nothing, so a page leaves the container only when
 * instantiateItem re-adds it.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obnovia.lib.view.images.PhotoVedioBean;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.activity.ViewPhotosActivity;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import app.util.StringUtils2;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

	private Context context;//上下文对象
	private LinkedList<View> pageViews;//视图列表
	private ImageView[] imageViews;//图像视图列表
	private List<String> imageUrls;//图像链接地址列表
	private DisplayImageOptions displayOptions;
	/**
	 * Parallel to imageUrls. The tap handler reads failReasons.get(i) for every URL index, so this
	 * list must be at least as long.
	 */
	private List<String> failReasons;
	/**
	 * Switches how the tap handler chooses the start index and how it trims the photo list it
	 * passes on.
	 */
	private boolean hasHeadTail;

	public PhotoPagerAdapter(Context context,List<String> imageUrls,List<String> failReasons,boolean hasHeadTail) {
		
		this.imageUrls = imageUrls;
		this.failReasons = failReasons;
		
		this.context = context;
		this.hasHeadTail = hasHeadTail;
		displayOptions = XunXinApplication.getEmptyPhotoCacheOptions();
		
		//根据图像链接的数量，创建图像视图
		if(imageUrls.size()>0){
			imageViews = new ImageView[imageUrls.size()];
			for(int i=0; i<imageUrls.size(); i++) {
				ImageView imageView = new ImageView(this.context);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
				// Only strings whose first character is h or H are loaded through
				// Utils.loadImageOnScale. Anything else, including null or empty entries, gets the
				// default goods drawable.
				if(!StringUtils2.isEmptyOrNull(imageUrls.get(i)) && imageUrls.get(i).length()>0
						&& (imageUrls.get(i).substring(0,1).equalsIgnoreCase("h") ||
								imageUrls.get(i).substring(0,1).equalsIgnoreCase("H"))){
					Utils.loadImageOnScale(this.context, imageUrls.get(i), imageView, displayOptions,1.0,0.85);
				}else{
					imageView.setBackgroundResource(R.drawable.commom_goods);
				}
				imageViews[i] = imageView;
			}
		}
		
		//将图像视图封装到视图列表中，多于一张时首尾各补一页
		if(imageViews!=null){
			pageViews = new LinkedList<View>();
			// With two or more images the pages are the last image, all images in order, then the
			// first. Three images a, b, c give c, a, b, c, a, which is five pages. A single image
			// gives one page.
			pageViews.add(imageViews[imageViews.length - 1]);
			if(imageViews.length>1){
				for(ImageView view : imageViews) {
					pageViews.add(view);
				}
				pageViews.add(imageViews[0]);
			}
		}
	}

	/**
	 * 获取视图数
	 */
	@Override
	public int getCount() {
		return pageViews == null ? 0 : pageViews.size();
	}

	/**
	 * 判断视图是否为该对象本身
	 */
	@Override
	public boolean isViewFromObject(View view, Object arg1) {
		return view == arg1;
	}

	/**
	 * 创建视图
	 */
	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		
		//根据位置，获得视图
		View pageView = pageViews.get(position);
		
		//将视图添加到容器中
		view.removeView(pageView);
		// The removeView just above detaches the page if this container already holds it. The
		// padding pages are the same ImageView objects, and a view can have only one parent.
		view.addView(pageView);
		
		//点击查看大图
		pageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores a tap that comes before SystemUtil's short interval has passed.
				if(!SystemUtil.isShortIntervalPassed()) 
					return;
				ArrayList<PhotoVedioBean> photoViews = new ArrayList<PhotoVedioBean>();
				if(imageUrls.size()>0){
					for(int i=0; i<imageUrls.size(); i++) {
						// Unlike the constructor's first-letter check, this tests for a
						// case-insensitive http prefix. Every other entry is passed on as a local
						// path.
						if(imageUrls.get(i)!=null && imageUrls.get(i).regionMatches(true, 0, "http", 0, 4)){
							PhotoVedioBean photoView = new PhotoVedioBean();
							photoView.setRemoteUrl(imageUrls.get(i));
							photoView.setFailReason(failReasons.get(i));
							photoViews.add(photoView);
						}else{
							PhotoVedioBean photoView = new PhotoVedioBean();
							photoView.setLocalPath(imageUrls.get(i));
							photoView.setFailReason(failReasons.get(i));
							photoViews.add(photoView);
						}
					}
					Intent intent = new Intent(context, ViewPhotosActivity.class);
					
					if(hasHeadTail){
						// With hasHeadTail the start index depends only on parity: even positions
						// open index 1 and odd positions open index 0.
						if(position % 2 == 0)
							intent.putExtra("photos_select_index", 1);
						else
							intent.putExtra("photos_select_index", 0);
					}else{
						// Subtracts the leading padded page, wrapping around, so page 1 opens image 0.
						intent.putExtra("photos_select_index", (position - 1 + imageUrls.size()) % imageUrls.size());
					}
					
					Bundle bundle = new Bundle();
					
					if(hasHeadTail){
						// With hasHeadTail the first two entries are dropped before the list is
						// sent, so the viewer receives two fewer photos than imageUrls holds.
						photoViews.remove(0);
						photoViews.remove(0);
						bundle.putSerializable("photos_list", photoViews);
					}else{
						bundle.putSerializable("photos_list", photoViews);
					}
					intent.putExtras(bundle);
					((Activity)context).startActivity(intent);
				}
			}
		});
		
		//返回视图
		return pageView;
	}
	
	/**
	 * 不从容器中移除视图
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
