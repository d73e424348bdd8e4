/*
 * Adapts a list of advertisement beans into full-width banner image rows. setItems swaps in the
 * list, and the count and item methods report on it. getView inflates or recycles a row and sizes
 * its image to a fixed fraction of the screen width. It then hands the image URL to Utils for
 * loading, with the options read from the application at construction.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.Utils;

import app.bean.AdvertiseBean;

import java.util.List;

public class AdsAdapter extends BaseAdapter{
	/**
	 * Null until setItems is called; getCount reports 0 in that case.
	 */
	private List<AdvertiseBean> items ;	
	private DisplayImageOptions options;
	 private Context context;
	public AdsAdapter(Context c) {
		 context = c;
		 options = XunXinApplication.getAdvertiseOptions();
		
	 }

	 public void setItems(List<AdvertiseBean> items){
		 this.items = items;
	 }
	 @Override
	 public int getCount() {
		 return items == null ? 0:items.size();
 	}

	 @Override
	 public Object getItem(int position) {
		 // With no list set, an empty string stands in for the item instead of null.
		 return items == null ? "":items.get(position);
	 }

	 @Override
	 public long getItemId(int position) {
		 return position;
	 }

	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;
		 if (convertView == null){
			 convertView = LayoutInflater.from(context).inflate(R.layout.adapter_ads_item, null);
			 holder = new ViewHolder();
			 holder.image = (ImageView) convertView.findViewById(R.id.iv_ad);
	 		 // Height is set only when the row is first inflated, and recycled rows keep it. On a
	 		 // 1080-pixel-wide screen the image is 1080 / 2.5 = 432 pixels tall.
	 		 ViewGroup.LayoutParams params = holder.image.getLayoutParams();
	 		 params.height = (int) (CntUtils.getScreenWidth(context)/2.5);
	 		 holder.image.setLayoutParams(params);
			 convertView.setTag(holder);
		 }else {
			 holder = (ViewHolder)convertView.getTag();
		 }
		 Utils.loadImageOnScale(context,items.get(position).imageUrl, holder.image,this.options,2.5,0.8);
		 return convertView;
	 }
	static class ViewHolder {
		public ImageView image;
	}
}
