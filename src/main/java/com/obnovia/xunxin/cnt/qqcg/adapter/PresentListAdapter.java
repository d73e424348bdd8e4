/*
 * Shows PresentBean entries as rows from present_item, recycling them through a PresentViewHolder
 * kept in the view tag. setPresents supplies the list and the user's points together and redraws.
 * getView uses those points to choose the exchange button's background, and picks the image source
 * from presentType.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;

import app.bean.PresentBean;
import app.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class PresentListAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Starts empty so getCount works before setPresents; setPresents must not pass null, because
	 * getCount calls size on the list.
	 */
	private List<PresentBean> presents = new ArrayList<PresentBean>();
	private DisplayImageOptions imageOptions;
	private int userPoints = 0;
	
	public PresentListAdapter(Context context) {
		this.context = context;
		imageOptions = XunXinApplication.getGoodsOptions();
	}
	
	/**
	 * Points and list are replaced together before the notify, so every redrawn row is compared
	 * against the new points.
	 */
	public void setPresents(List<PresentBean> presents, int points) {
		this.userPoints = points;
		this.presents = presents;
		this.notifyDataSetChanged();
	}
	 
	@Override
	public int getCount() {
		return presents.size();
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PresentViewHolder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.present_item, null);
			holder = new PresentViewHolder();
			holder.breakLabel = (TextView) convertView.findViewById(R.id.mbreak);
			holder.image = (ImageView) convertView.findViewById(R.id.img1);
			holder.nameView = (TextView) convertView.findViewById(R.id.pname);
			holder.scoreView = (TextView) convertView.findViewById(R.id.pscore);
			holder.exchangeButton = (TextView) convertView.findViewById(R.id.exchange);
			holder.stockView = (TextView) convertView.findViewById(R.id.pnum);
			convertView.setTag(holder);
		} else {
			holder = (PresentViewHolder) convertView.getTag();
		}
		
		// Set for every row so a recycled first row does not keep the label visible.
		if(position==0){
			holder.breakLabel.setVisibility(View.VISIBLE);
		}else{
			holder.breakLabel.setVisibility(View.GONE);
		}
		
		PresentBean cp = presents.get(position);
		holder.nameView.setText(context.getString(R.string.lipinmingchengm) + cp.name);
		holder.stockView.setText(context.getString(R.string.lipinshengyum) + cp.num);
		holder.scoreView.setText(context.getString(R.string.duihuanjifenm) + cp.score);
		// presentType 0 with a non-empty imageUrl loads through ImageLoader; type 2 shows the
		// coupons drawable; anything else shows no image. Cancelling first stops a load started
		// for the row's previous item from later overwriting the local image.
		if(cp.presentType==0 && !StringUtils2.isEmptyOrNull(cp.imageUrl)) {
			ImageLoader.getInstance().displayImage(
					cp.imageUrl, holder.image, imageOptions);
		} else if (cp.presentType==2) {
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageResource(R.drawable.coupons);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageDrawable(null);
		}
		// The exchange_bg2 background is used when the score exceeds the user's points or no stock
		// is left. With 100 points, a score of 120 or a num of 0 picks bg2, while score 80 with
		// num 3 picks bg1.
		if (cp.score>userPoints || cp.num<=0) {
			holder.exchangeButton
			.setBackgroundResource(R.drawable.exchange_bg2);
		} else {
			holder.exchangeButton
					.setBackgroundResource(R.drawable.exchange_bg1);
		}
		
		return convertView;
	}
	
	private static class PresentViewHolder {
		TextView nameView;
		TextView exchangeButton;
		TextView scoreView;
		ImageView image;
		TextView stockView;
		TextView breakLabel;
	}
}
