/*
 * Lists per-store balances. Each row shows a store's name, its logo loaded through ImageLoader
 * with rounded corners and a fixed placeholder, and its balance prefixed with the account's
 * currency symbol. Rows are inflated once and reused through a ViewHolder kept in the view's tag.
 * The data comes from setBalances.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bean.StoreBean;
import app.session.AccountManager2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obnovia.xunxin.cnt.qqcg.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StoreBalanceAdapter extends BaseAdapter
{
	private Context context = null;
	public List<StoreBean> balances = null;
	public Handler handler = null;
	public View emptyView;
	private DisplayImageOptions displayOptions;
	
	
	public StoreBalanceAdapter(Context context, Handler handler)
	{
		this.context = context;
		this.handler = handler;
		// Built once and reused for every row. Loading, an empty URI and a failure all show the
		// same store drawable. Bitmaps are cached in memory and on disk, EXIF orientation is
		// honoured, and corners are rounded with radius 20.
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.empty_store)
		.showImageForEmptyUri(R.drawable.empty_store)
		.showImageOnFail(R.drawable.empty_store)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(20))
		.build();
	}
	
	/**
	 * Ends up holding the given list by reference; getCount treats a null list as empty.
	 */
	public void setBalances(List<StoreBean> bs)
	{
		balances = new ArrayList<StoreBean>();
		balances = bs;
	}
	
	public void reset()
	{
		
	}
	
	@Override
	public int getCount()
	{
		return balances == null ? 0 : balances.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return balances.get(arg0);
	}

	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}
	
	static class ViewHolder
	{
		public TextView name;
		public ImageView logo;
		public TextView balance;
	}

	
	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2)
	{
		ViewHolder holder = null;
		if (arg1 == null)
		{
			arg1 = LayoutInflater.from(context).inflate(R.layout.storebalance_child, null);		
			holder = new ViewHolder();
			holder.name = (TextView) arg1.findViewById(R.id.store_name_tv);
			holder.logo = (ImageView) arg1.findViewById(R.id.store_iv);
			holder.balance = (TextView) arg1.findViewById(R.id.store_balance_tv);
			arg1.setTag(holder);
		}
		else
		{
			// A recycled row reuses the holder from its tag instead of looking the views up again.
			holder = (ViewHolder)arg1.getTag();
		}
		
		StoreBean subject = balances.get(arg0);
		
		// A null or empty logo URL shows a fixed drawable without calling the loader; any other
		// string is handed to ImageLoader as the image URI.
		if (subject.storeLabel != null  && !"".equals(subject.storeLabel))
		{
			ImageLoader.getInstance().displayImage(subject.storeLabel, holder.logo, displayOptions);
		}
		else
		{
			holder.logo.setImageResource(R.drawable.commom_goods);
		}
		
		holder.name.setText(subject.storeName);
		
		// Always two decimals, e.g. a balance of 8.5 is shown as "8.50" after the currency symbol.
		DecimalFormat df = new DecimalFormat("0.00");
		holder.balance.setText(AccountManager2.getInstance().getCurrencySymbol() + df.format(subject.balance));
		return arg1;
	}
	
	public void bindLayout(LinearLayout layout)
	{
		
	}
	
	
	public void bindList(List<StoreBean> subjects, ViewGroup viewGroup)
	{
		
	}
}
