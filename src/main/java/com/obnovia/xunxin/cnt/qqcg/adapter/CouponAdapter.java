/*
 * Shows a list of coupons, one row per ConfirmCoupon, through the BaseAdapter contract. getView
 * inflates a row only when no recycled view is offered and keeps its child views in a
 * CouponViewHolder set as the view's tag, so later calls only rebind data. Each bind sets the
 * store image, name, end time and selection icon. It then shows either a money amount with the
 * currency unit or a discount figure, chosen by couponsType.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.bean.ConfirmCoupon;
import app.session.AccountManager2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;

import java.math.BigDecimal;
import java.util.List;

public class CouponAdapter extends BaseAdapter {

	private Context context = null;
	
	/**
	 * Public and replaceable through setCoupons, which does not notify the list, so the caller
	 * must call notifyDataSetChanged afterwards. getCount treats null as empty, but getItem and
	 * getView index the list directly.
	 */
	public List<ConfirmCoupon> coupons = null;
	
	public CouponAdapter(Context context,List<ConfirmCoupon> coupons){
		this.context = context;
		this.coupons = coupons;
	}
	
	public void setCoupons(List<ConfirmCoupon> coupons) {
		this.coupons = coupons;
	}
	@Override
	public int getCount() {
		return coupons == null ? 0 : coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Cached child views of one row, stored as the row view's tag so a recycled row skips the
	 * findViewById lookups.
	 */
	static class CouponViewHolder{
		public View topDivider;
		public ImageView storeHead;
		public TextView storeName;
		public TextView endTime;
		public ImageView selectState;
		public TextView moneyText;
		public TextView unitText;
		// tag
		public TextView discountText;
		// limit text
		public TextView limitMoneyText;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponViewHolder coupHolder  = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.confirm_coupons_item, parent,false);
			coupHolder = new CouponViewHolder();
			coupHolder.topDivider = convertView.findViewById(R.id.ziti_top_view);
			coupHolder.storeHead = (ImageView) convertView.findViewById(R.id.store_head_iv);
			coupHolder.storeName = (TextView) convertView.findViewById(R.id.store_name_tv);
			coupHolder.endTime = (TextView) convertView.findViewById(R.id.end_time_str_tv);
			coupHolder.selectState = (ImageView) convertView.findViewById(R.id.select_state_iv);
			coupHolder.moneyText = (TextView) convertView.findViewById(R.id.money_tv);
			coupHolder.unitText = (TextView) convertView.findViewById(R.id.danwei_tv);
			// The currency symbol is written only when the row is first inflated; recycled rows
			// keep this text and only toggle its visibility below.
			coupHolder.unitText.setText(AccountManager2.getInstance().getCurrencySymbol());
			coupHolder.discountText = (TextView) convertView.findViewById(R.id.zhe_tv);
			coupHolder.limitMoneyText = (TextView) convertView.findViewById(R.id.limit_money_str);
			convertView.setTag(coupHolder);
		}else{
			coupHolder = (CouponViewHolder) convertView.getTag();
		}
		// Both branches are needed because a recycled row may have been the first row earlier;
		// only position 0 shows the top divider.
		if(position == 0){
			coupHolder.topDivider.setVisibility(View.VISIBLE);
		}else{
			coupHolder.topDivider.setVisibility(View.GONE);
		}
		ConfirmCoupon coupon = coupons.get(position);
		ImageLoader.getInstance().displayImage(coupon.storeHead, coupHolder.storeHead,XunXinApplication.getRound15Options());
		//store name
		coupHolder.storeName.setText(coupon.storeName);
		//coupons endtiem
		coupHolder.endTime.setText(coupon.endTimeStr);
		//coupons select status
		if(coupon.isSelect==1){//选中
			coupHolder.selectState.setBackgroundResource(R.drawable.xuanze_xuanzhong);
		}else{
			coupHolder.selectState.setBackgroundResource(R.drawable.xuanze_weixuan);
		}
		//coupons money or discount
		if(coupon.couponsType==1){
			// Type 1 is shown as a money amount with the currency unit; every other type is shown
			// as a discount without the unit.
			coupHolder.discountText.setVisibility(View.GONE);
			coupHolder.unitText.setVisibility(View.VISIBLE);
			coupHolder.moneyText.setText(coupon.couponsMoney);
		}else{
			coupHolder.unitText.setVisibility(View.GONE);
			coupHolder.discountText.setVisibility(View.VISIBLE);
			// The value goes through its string form into BigDecimal, so it is multiplied by ten
			// on its printed digits. For example 0.85 becomes 8.5 and 0.8 becomes 8.0.
			double discount = new BigDecimal(String.valueOf(coupon.couponsDiscount)).multiply(BigDecimal.TEN).doubleValue();
			int tempInt = (int)discount;
			// Whole results drop the fraction, so 8.0 is shown as "8", while 8.5 fails this test
			// and is shown as "8.5".
			if(discount == tempInt){
				coupHolder.moneyText.setText(""+tempInt);
			}else{
				coupHolder.moneyText.setText(""+discount);
			}
		}
		coupHolder.limitMoneyText.setText(coupon.limitMoneyStr);
		return convertView;
	}

}
