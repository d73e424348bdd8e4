/*
 * Lists coupons a user can claim, one card per CouponReceive. The list comes from the constructor
 * or from setCoupons, and getCount and getView read it. getView styles each card grey when
 * takeType is 3 and red otherwise. It then shows either a discount figure or a money amount with
 * the account's currency symbol, depending on couponsType. getCoupon gives callers the bean behind
 * a position.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnovia.xunxin.cnt.qqcg.R;

import app.bean.CouponReceive;
import app.session.AccountManager2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CouponsAdapter extends BaseAdapter {
	
	CouponReceive selectedCoupon = null;
	
	Context context;
	/**
	 * Starts as an empty list so getCount returns 0 even when the constructor receives no list.
	 */
	List<CouponReceive> coupons = new ArrayList<CouponReceive>();
	private LayoutInflater inflater;
	
	public CouponsAdapter(Context pContext, List<CouponReceive> coupons) {
		inflater = LayoutInflater.from(pContext);
		// A null argument keeps the empty list, so getCount returns 0 instead of failing on a null
		// list.
		if (coupons != null) {
			this.coupons = coupons;
		}
		context = pContext;
		
	}
	
	/**
	 * A null list keeps the current data, but notifyDataSetChanged still runs, so the view redraws
	 * either way.
	 */
	public void setCoupons(List<CouponReceive> coupons){
		if (coupons != null)
			this.coupons = coupons;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {    
		// Returns the position itself, not the bean; callers that need the coupon use getCoupon.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 
		// A new holder is made on each call but is only filled and tagged when a row is inflated;
		// on reuse it is replaced by the tagged holder.
		ViewHolder viewHolder = new ViewHolder();
		if(convertView == null){
			convertView = inflater.inflate(R.layout.coupons_item , null);
			viewHolder.container = (LinearLayout)convertView.findViewById(R.id.coupons_ll);
			viewHolder.leftDivider = convertView.findViewById(R.id.left_view);
			viewHolder.moneyText = (TextView)convertView.findViewById(R.id.money_tv);
			viewHolder.unitText = (TextView)convertView.findViewById(R.id.danwei_tv);
			// The currency symbol is written only when the row is inflated, so a reused row keeps
			// the symbol it was created with.
			viewHolder.unitText .setText(AccountManager2.getInstance().getCurrencySymbol());

			viewHolder.discountText = (TextView)convertView.findViewById(R.id.zhe_tv);
			viewHolder.limitText=(TextView)convertView.findViewById(R.id.limit_tv);
			viewHolder.takeText=(TextView)convertView.findViewById(R.id.click_take_tv);
			 
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		 
		CouponReceive coupon = getCoupon(position);
		 
		// Both branches are needed because a recycled view may come from position 0; only the
		// first card shows the left divider.
		if(position == 0){
			viewHolder.leftDivider.setVisibility(View.VISIBLE);
		}else {
			viewHolder.leftDivider.setVisibility(View.GONE);
		} 
		// Every colour and background is set in both branches because a recycled row may still
		// carry the other state's styling: takeType 3 gets grey (176,176,176) with the yilingqu
		// text, any other value gets red (224,47,37) with dianjilingqu.
		if (coupon.takeType==3) {
			viewHolder.container.setBackgroundResource(R.drawable.quan_di); 
			viewHolder.takeText.setText(R.string.yilingqu);
			viewHolder.takeText.setTextColor(Color.rgb(176, 176, 176));
			viewHolder.limitText.setTextColor(Color.rgb(176, 176, 176));
			viewHolder.limitText.setBackgroundResource(R.drawable.coupons_limit_take_bg);
			viewHolder.unitText.setTextColor(Color.rgb(176, 176, 176));
			viewHolder.discountText.setTextColor(Color.rgb(176, 176, 176));
			viewHolder.moneyText.setTextColor(Color.rgb(176, 176, 176));
		}else {			
			viewHolder.container.setBackgroundResource(R.drawable.gundong);
			viewHolder.takeText.setText(R.string.dianjilingqu);
			viewHolder.takeText.setTextColor(Color.rgb(224, 47, 37));
			viewHolder.limitText.setTextColor(Color.rgb(224, 47, 37));
			viewHolder.limitText.setBackgroundResource(R.drawable.coupons_limit_bg);
			viewHolder.unitText.setTextColor(Color.rgb(224, 47, 37));
			viewHolder.discountText.setTextColor(Color.rgb(224, 47, 37));
			viewHolder.moneyText.setTextColor(Color.rgb(224, 47, 37));
		}
		// For couponsType "2" the discount is multiplied by ten, so 0.85 shows as 8.5 and 0.8
		// shows as 8, with the unit hidden and the discount label shown.
		if (coupon.couponsType.equalsIgnoreCase("2")) {
			viewHolder.unitText.setVisibility(View.GONE);
			viewHolder.discountText.setVisibility(View.VISIBLE);
			// BigDecimal.valueOf works from the double's decimal string, so 0.85 times ten gives
			// exactly 8.5 rather than a binary rounding result.
			double money = BigDecimal.valueOf(coupon.couponsDiscount).multiply(BigDecimal.TEN).doubleValue();
			// The cast truncates; if the double still equals it, the fraction is zero and the
			// value is shown without ".0".
			int moneyInt = (int) money;
			if (money == moneyInt) {
				viewHolder.moneyText.setText(""+moneyInt);
			}else {
				viewHolder.moneyText.setText(""+money);
			}
		}else {
			viewHolder.unitText.setVisibility(View.VISIBLE);
			viewHolder.discountText.setVisibility(View.GONE);
			viewHolder.moneyText.setText(""+coupon.couponsMoney);
		}
		viewHolder.limitText.setText(coupon.couponsValue);
		return convertView;
	}

	
	/**
	 * ListView的ViewHolder
	 */
	private class ViewHolder {
		public LinearLayout container;
		public View leftDivider;
		TextView moneyText,unitText,discountText,limitText;
		public TextView takeText;
	}
	
	/**
	 * Returns null for a position at or past the end of the list instead of throwing; a negative
	 * position still reaches List.get.
	 */
	public CouponReceive getCoupon(int position) {
		if (coupons.size() > position) {
			return coupons.get(position);
		} else
			return null;
	}
}
