/*
 * Lists prizes with name, quantity, optional description and an image chosen by prize type, and
 * shades the exchange button by whether the user can redeem the prize. setPrizes supplies the list
 * and the user's score together and refreshes the view; until then the list is empty. Rows reuse
 * views through a holder in the tag, and only the first row shows the top break.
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

/**
 * 商家奖品数据适配器
 * 
 */
public class PrizeAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount works before setPrizes. getCount reads size() directly, so a null
	 * passed to setPrizes fails there.
	 */
	private List<PresentBean> prizes = new ArrayList<PresentBean>();
	private Context context;
	/**
	 * The user's points, compared with each prize's score to decide whether it can be exchanged.
	 */
	private int userScore = 0;
	private DisplayImageOptions imageOptions;

	public PrizeAdapter(Context context) {
		this.context = context;
		imageOptions = XunXinApplication.getEmptyPhotoOptions();
	}

	public void setPrizes(List<PresentBean> prizes, int userScore) {
		this.userScore = userScore;
		this.prizes = prizes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return prizes.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PrizeHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.storeprize_item, null);
			holder = new PrizeHolder();
			holder.breakText = (TextView) convertView.findViewById(R.id.mbreak);
			holder.image = (ImageView) convertView.findViewById(R.id.img1);
			holder.nameText = (TextView) convertView.findViewById(R.id.pname);
			holder.detailText = (TextView) convertView.findViewById(R.id.pdetail);
			holder.scoreText = (TextView) convertView.findViewById(R.id.pscore);
			holder.exchangeText = (TextView) convertView.findViewById(R.id.exchange);
			holder.numText = (TextView) convertView.findViewById(R.id.pnum);
			convertView.setTag(holder);
		} else {
			holder = (PrizeHolder) convertView.getTag();
		}
		
		// Set in both branches because a recycled view may come from the first row.
		if (position == 0) {
			holder.breakText.setVisibility(View.VISIBLE);
		} else {
			holder.breakText.setVisibility(View.GONE);
		}

		PresentBean prize = prizes.get(position);
		holder.nameText.setText(context.getString(R.string.jiangpinmingchengm) + prize.name);
		holder.scoreText.setText(context.getString(R.string.shuliangm) + prize.num);
		
		if (!StringUtils2.isEmptyOrNull(prize.description)) {
			holder.detailText.setText(context.getString(R.string.jiangpinmiaoshum) + prize.description);
		} else {
			holder.detailText.setText("");
		}

		// Type 1 with a URL loads the remote image, and type 3 shows the local coupon picture.
		// Anything else, including type 1 without a URL, cancels any pending load on this recycled
		// ImageView and clears it. That stops a download started for an earlier row from landing
		// here.
		if (prize.presentType==1 && !StringUtils2.isEmptyOrNull(prize.imageUrl)) {
			ImageLoader.getInstance().displayImage(prize.imageUrl, holder.image, imageOptions);
		}else if (prize.presentType==3){
			holder.image.setImageResource(R.drawable.coupons);
		}else{
			ImageLoader.getInstance().cancelDisplayTask(holder.image);
			holder.image.setImageDrawable(null);
		}

		// A prize can be exchanged when its score is at most the user's score and stock remains.
		// With score 50 and user score 50, stock 1 gives exchange_bg1 and stock 0 gives
		// exchange_bg2.
		if (prize.score<=userScore && prize.num>0) {
			holder.exchangeText.setBackgroundResource(R.drawable.exchange_bg1);
		}else{
			holder.exchangeText.setBackgroundResource(R.drawable.exchange_bg2);
		}
		return convertView;
	}

	private static class PrizeHolder {
		TextView breakText;
		ImageView image;
		TextView nameText;
		TextView scoreText;
		TextView exchangeText;
		TextView numText;
		public TextView detailText;
	}
}
