/*
 * Shows the coupons a user can choose from, each row with a check box, amount, minimum spend,
 * expiry and the product classes the coupon is limited to. The ticked row comes from two public
 * indices. singlePosition applies when the static checkedMode flag is on, and selectedPosition
 * applies otherwise. Callers set these and then refresh. Class names are looked up through
 * ClassDao using the current store id from AccountManager2.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obnovia.xunxin.cnt.qqcg.R;

import app.util.DateUtil;
import app.util.StringUtils2;
import app.bean.CouponInfo;
import app.store.dao.ClassDao;
import app.session.AccountManager2;

import java.text.MessageFormat;
import java.util.List;

public class SelectCouponsAdapter extends BaseAdapter {
	
	/**
	 * -1 means no row is ticked, since no position can equal it.
	 */
	public int selectedPosition=-1;
	public int singlePosition=-1;
	/**
	 * Static, so the mode is shared by every instance of this adapter.
	 */
	public static boolean checkedMode = false;
	public List<CouponInfo> coupons = null;
	
	Context context;
	
	public SelectCouponsAdapter(Context pContext, List<CouponInfo> pCoupons) {
		this.context = pContext;
		this.coupons = pCoupons;
	}
	
	
	public void setCoupons(List<CouponInfo> pCoupons)
	{
		this.coupons = pCoupons;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if(coupons == null)
			return 0;
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {    
		// Returns the position, not the bean; getCoupon gives the CouponInfo.
		return position;
	}

	@Override
	public long getItemId(int arg0) {
		
		// Every row reports id 0.
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.select_coupons_list_item,null);
			holder = new ViewHolder();
			
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.item_cb_notice);
			holder.moneyText = (TextView)convertView.findViewById(R.id.coupons_money_tv);
			holder.limitMoneyText = (TextView)convertView.findViewById(R.id.limitmoney_tv);
			holder.limitTimeText = (TextView)convertView.findViewById(R.id.limittime_tv);
			holder.limitTypeText=(TextView)convertView.findViewById(R.id.limittype_tv);
			holder.dollarText = (TextView)convertView.findViewById(R.id.dollar_tv);
			holder.dollarText.setText(AccountManager2.getInstance().getCurrencySymbol());

			convertView.setTag(holder);
		}else{
			holder =(ViewHolder) convertView.getTag();
		}
		 
		final CouponInfo coupon = coupons.get(position);
		// The box is set to true or false on every bind so a recycled row never keeps an earlier
		// tick.
		if(checkedMode)
		{
			if(position == singlePosition)
				holder.checkBox.setChecked(true);
			else
				holder.checkBox.setChecked(false);
		}
		else{
			if(position == selectedPosition)
				holder.checkBox.setChecked(true);
			else
				holder.checkBox.setChecked(false);
		}
		
		holder.moneyText.setText(String.valueOf(coupon.couponsMoney));
		// The xfm_sy string is used as a MessageFormat pattern with limitMoney as its only
		// argument.
		holder.limitMoneyText.setText(MessageFormat.format(context.getString(R.string.xfm_sy), coupon.limitMoney));
		// When limitTime is 0 the coupon has no expiry text; otherwise endTime is read as epoch
		// seconds and shown as yyyy-MM-dd followed by the daoqi string.
		if (coupon.limitTime == 0) {//无期限
			holder.limitTimeText.setText(context.getString(R.string.jsrqmwqx));
		} else {//有期限
			String expireDate = DateUtil.formatEpochSeconds(coupon.endTime,
					"yyyy-MM-dd");
			holder.limitTimeText.setText(expireDate + context.getString(R.string.daoqi));
		}
		// Joins the names of the limit classes with "、", appending the separator after every id
		// except the last and skipping ids whose name is empty or null; names "Fruit" and "Drink"
		// give "Fruit、Drink".
		List<String> typeIds = coupon.getLimitClasses();
		String classNames = "";
		for (int j = 0; j < typeIds.size(); j++) {
			if (j < typeIds.size()-1) {
				// The store id from AccountManager2 is passed as a string for the class lookup.
				if (!StringUtils2.isEmptyOrNull(ClassDao.getInstance().getClassName(String.valueOf(AccountManager2.getInstance().getStoreId()), typeIds.get(j)))) {
					classNames += ClassDao.getInstance().getClassName(String.valueOf(AccountManager2.getInstance().getStoreId()), typeIds.get(j))+"、";
				}
			} else {
				if (!StringUtils2.isEmptyOrNull(ClassDao.getInstance().getClassName(String.valueOf(AccountManager2.getInstance().getStoreId()), typeIds.get(j)))) {
					classNames += ClassDao.getInstance().getClassName(String.valueOf(AccountManager2.getInstance().getStoreId()), typeIds.get(j));
				}
			}
		}
		// An empty result, including a coupon with no limit classes, falls back to the
		// bkyflmsyfldky text.
		if (!StringUtils2.isEmptyOrNull(classNames)) {
			holder.limitTypeText.setText(context.getString(R.string.bkyflm)+classNames);
		} else {
			holder.limitTypeText.setText(context.getString(R.string.bkyflmsyfldky));
		}
		
		return convertView;
	}

	public CouponInfo getCoupon(int position) {
		// Reads the list directly, so the position must be inside it and the list non-null.
		return coupons.get(position);
	}

	public class ViewHolder{
		public CheckBox checkBox;
		TextView moneyText,limitMoneyText,limitTimeText,limitTypeText;
		public TextView dollarText;
	}
}
