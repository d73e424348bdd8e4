/*
 * Lists a member's coupons, inflating a fresh row for every call rather than reusing the view
 * passed in. Each row shows the store image and name, the minimum-spend line, the amount or
 * discount, and the validity dates. It then picks the background and badge from the coupon state
 * and, for unused coupons, from whether endTime has passed.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bean.CouponInfo;
import app.session.AccountManager2;
import app.util.DateUtil;
import app.util.StringUtils2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class MemberCouponAdapter extends BaseAdapter {

	private Context  context;
	private List<CouponInfo> coupons;
	private DisplayImageOptions          imageOptions;
	public MemberCouponAdapter(Context context){
		super();
		this.context = context;
		// The application's shared delayed-goods options are used for every store image this
		// adapter loads.
		this.imageOptions = XunXinApplication.getDelayedGoodsOptions();
	}
	
	/**
	 * Keeps the caller's list itself, not a copy, and redraws at once.
	 */
	public void setCoupons(List<CouponInfo> coupons){
		this.coupons = new ArrayList<CouponInfo>();
		this.coupons = coupons;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if(coupons != null)
			return coupons.size();
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		return coupons.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		// A new view is inflated each time, so nothing set for an earlier row carries over. Rows
		// whose state is neither 0 nor 1 keep the layout's default background and badge.
		contentView  = LayoutInflater.from(context).inflate(R.layout.membercoupons_listitem,arg2,false);
		CouponViewHolder viewHolder = new CouponViewHolder();
		viewHolder.storeHead = (ImageView) contentView.findViewById(R.id.storehead_iv);
		viewHolder.storeName = (TextView) contentView.findViewById(R.id.store_name);
		viewHolder.limitMoney = (TextView) contentView.findViewById(R.id.limitmoney_tv);
		viewHolder.limitTime = (TextView) contentView.findViewById(R.id.limittime_tv);
		viewHolder.moneyText = (TextView) contentView.findViewById(R.id.money_tv);
		viewHolder.invalidIcon = (ImageView) contentView.findViewById(R.id.invalid_iv);
		viewHolder.couponBackground = (RelativeLayout) contentView.findViewById(R.id.coupons_rl);
		viewHolder.moneyTag = (TextView) contentView.findViewById(R.id.money_tag);
		viewHolder.totalMoney = (TextView) contentView.findViewById(R.id.money_ze);
		viewHolder.moneyTag.setText(AccountManager2.getInstance().getCurrencySymbol());
		contentView.setTag(viewHolder);
		CouponInfo couponInfo = coupons.get(position);
		// Store images with neither null nor empty text go through ImageLoader; otherwise a
		// bundled drawable is shown.
		if(couponInfo.storeHead != null && !StringUtils2.isEmptyOrNull(couponInfo.storeHead)){
			ImageLoader.getInstance().displayImage(couponInfo.storeHead,viewHolder.storeHead,imageOptions);
		}else{
			viewHolder.storeHead.setImageResource(R.drawable.commom_goods);
		}
		viewHolder.storeName.setText(couponInfo.storeName);
		// Fills the m_yksy string resource with limitMoney as argument 0 and the currency unit as
		// argument 1. MessageFormat formats number arguments with locale grouping.
		viewHolder.limitMoney.setText(MessageFormat.format(context.getString(R.string.m_yksy), couponInfo.limitMoney,AccountManager2.getInstance().getCurrencyUnit()));
		// Type 1 shows couponsMoney next to the currency symbol. Other types show the discount
		// times ten, e.g. 0.75 as "7.5" and 0.9 as "9".
		if(couponInfo.couponsType ==1){
			viewHolder.totalMoney.setVisibility(View.GONE);
			viewHolder.moneyTag.setVisibility(View.VISIBLE);;
			viewHolder.moneyText.setText(String.valueOf(couponInfo.couponsMoney));
		}else{
			//折扣
			viewHolder.moneyTag.setVisibility(View.GONE);
			viewHolder.totalMoney.setVisibility(View.VISIBLE);
			double temp = BigDecimal.valueOf(couponInfo.couponsDiscount).multiply(BigDecimal.TEN).doubleValue();
			int iTemp = (int)temp;
			if(temp == iTemp)
				viewHolder.moneyText.setText(iTemp+"");
			else
				viewHolder.moneyText.setText(temp+"");
		}
		
		// Both times are in epoch seconds; equal values mean the coupon has no validity range, and
		// it shows the yxqkwqx text instead of dates.
		int createTime = couponInfo.createTime;int endTime = couponInfo.endTime;
		
		if(createTime == endTime){
			viewHolder.limitTime.setText(context.getString(R.string.yxqkwqx));
		}else{
			String strCreate = DateUtil.formatEpochSeconds(createTime, "yyyy.MM.dd");
			String strEnd	= DateUtil.formatEpochSeconds(endTime, "yyyy.MM.dd");
			// The youxiaoqikk text is followed by the two dates in "yyyy.MM.dd" form joined by
			// "--".
			viewHolder.limitTime.setText(context.getString(R.string.youxiaoqikk)+strCreate+"--"+strEnd);
		}
		
		//1.判断是否过期，过期的显示失效标识，未过期的显示未使用。
		if(couponInfo.state == 0){
			//1是否过期 和 是否做用期限
			long curTime = System.currentTimeMillis()/1000;
			long endDate = couponInfo.endTime;
			// A coupon counts as expired only when endTime has passed and it has a limit: a
			// nonzero limitTime, or differing create and end times. A coupon with equal times and
			// limitTime 0 always shows as normal.
			if(endDate <= curTime && ( couponInfo.limitTime != 0 || createTime!=endTime)){
				//过期
				if (Build.VERSION.SDK_INT >= 16) {
					viewHolder.couponBackground.setBackground(context.getResources().getDrawable(R.drawable.mcoupons_innormal));
				} else {
					viewHolder.couponBackground.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mcoupons_innormal));
				}
				viewHolder.invalidIcon.setVisibility(View.VISIBLE);
				if(Build.VERSION.SDK_INT >=16){
					viewHolder.invalidIcon.setBackground(context.getResources().getDrawable(R.drawable.pass_coupons));
				}else{
					viewHolder.invalidIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pass_coupons));
				}
			}else{
				//正常
				if (Build.VERSION.SDK_INT >= 16) {
					viewHolder.couponBackground.setBackground(context.getResources().getDrawable(R.drawable.mcoupons_normal));
				} else {
					viewHolder.couponBackground.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mcoupons_normal));
				}
				viewHolder.invalidIcon.setVisibility(View.GONE);
			}
		}else if(couponInfo.state == 1){
			//已使用
			if (Build.VERSION.SDK_INT >= 16) {
				viewHolder.couponBackground.setBackground(context.getResources().getDrawable(R.drawable.mcoupons_innormal));
			} else {
				viewHolder.couponBackground.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mcoupons_innormal));
			}
			viewHolder.invalidIcon.setVisibility(View.VISIBLE);
			if(Build.VERSION.SDK_INT >=16){
				viewHolder.invalidIcon.setBackground(context.getResources().getDrawable(R.drawable.use_coupons));
			}else{
				viewHolder.invalidIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.use_coupons));
			}
		}
		
		return contentView;
	}

	class CouponViewHolder{
		ImageView storeHead;
		TextView storeName;
		TextView limitMoney;
		TextView limitTime;
		TextView moneyText;
		ImageView invalidIcon;
		RelativeLayout couponBackground;
		public TextView moneyTag;
		public TextView totalMoney;
	}
	
}
