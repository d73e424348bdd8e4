/*
 * Binds balance-change records (BalanceBean) into list rows. getView inflates a row once and
 * caches its four TextViews in a ViewHolder kept on the view's tag. On every call, whether the row
 * is new or recycled, it fills those views with the record's type name, formatted time, remark and
 * signed amount. setItems keeps the caller's list by reference.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.bean.BalanceBean;
import app.util.DateUtil;
import com.obnovia.xunxin.cnt.qqcg.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 余额变动记录adapter 
 */
public class BalanceRecordAdapter extends BaseAdapter
{
	private List<BalanceBean> items = null;
	public int count;
	private Context context;
	
	public BalanceRecordAdapter(Context context)
	{
		count = items == null ? 0 : items.size();
		this.context = context;
	}
	
	public void setItems(List<BalanceBean> items)
	{
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2)
	{
		ViewHolder holder = null;
		if (arg1 == null)
		{
			 LayoutInflater inflater = LayoutInflater.from(context);
			 arg1 = inflater.inflate(R.layout.balancerecord_listitem, null);
			 holder = new ViewHolder();
			 holder.typeName = (TextView) arg1.findViewById(R.id.balance_typename);
			 holder.createTime = (TextView) arg1.findViewById(R.id.balance_createtime);
			 holder.remark = (TextView) arg1.findViewById(R.id.balance_ps);
			 holder.money = (TextView) arg1.findViewById(R.id.balance_money);
			 // The holder rides on the view's tag, so a recycled row (arg1 non-null) skips the
			 // findViewById lookups.
			 arg1.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)arg1.getTag();
		}
		
		BalanceBean bean = items.get(position);
		holder.typeName.setText(String.valueOf(bean.payTypeName));
		
		String dateString = DateUtil.formatEpochSeconds((long)bean.createTime, "yyyy-MM-dd HH:mm");
		holder.createTime.setText(dateString);
		
		// Type ids 1 and 5 show a localized label followed by the order id; every other type id
		// shows the record's own remark text.
		switch (bean.typeId)
		{
		case 1:
		case 5:
			holder.remark.setText(context.getString(R.string.dingdanbianhaom) + String.valueOf(bean.orderId));
			break;
		default:
			holder.remark.setText(bean.remark);
			break;
		}
		
		DecimalFormat df = new DecimalFormat("0.00");
		double amount = bean.amount ;
		// Only strictly positive amounts get a "+" and the first color; zero and negatives take
		// the other branch, e.g. 12.5 shows "+12.50", -3 shows "-3.00" and 0 shows "0.00" in the
		// second color.
		if (amount > 0)
		{
			holder.money.setText("+"+df.format(bean.amount));
			holder.money.setTextColor(context.getResources().getColor(R.color.balance_money_jia));
		}
		else
		{
			holder.money.setText(String.valueOf(df.format(amount)));
			holder.money.setTextColor(context.getResources().getColor(R.color.balance_money_jian));
		}
		
		return arg1;
	}
	
	static class ViewHolder
	{
		View rootView;
		TextView typeName;
		TextView createTime;
		TextView remark;
		TextView money;
	}
}
