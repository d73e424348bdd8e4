/*
 * Lists StoreBean entries as rows from store_child and always appends one extra row from
 * unionstore_list_button after them. Every call inflates a new view and ignores convertView, so
 * rows are never recycled. A store's picture comes from storeLabel when that is non-empty,
 * otherwise from storeImg, loaded with the rounded storeImageOptions. Distances are shown in
 * metres up to 1000 and in kilometres above that.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obnovia.xunxin.cnt.qqcg.R;

import app.bean.StoreBean;

import java.util.ArrayList;
import java.util.List;

public class StoreListAdapter4 extends BaseAdapter {
	private Context context = null;
	
	
	public View footerView;
	public List<StoreBean> stores = null;
	/**
	 * Kept from the constructor and exposed publicly.
	 */
	public Handler handler = null;
	
	private DisplayImageOptions storeImageOptions, defaultImageOptions;
	
	public void reset() {
	};

	/**
	 * Keeps the caller's list by reference and does not notify; a null list leaves only the extra
	 * row.
	 */
	public void setStores(List<StoreBean> stores) {
		this.stores = new ArrayList<StoreBean>();
		this.stores = stores;
	}

	public void addHeaderLayout(LinearLayout headerLayout) {
	}
	
	public void bindStores(List<StoreBean> storeList, ViewGroup parent) {
	}

	public StoreListAdapter4(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		// Store images use empty_store for loading, for an empty URL and for failure. They are
		// cached in memory and on disk, and drawn with corners rounded at a 20 pixel radius.
		storeImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_store)
				.showImageForEmptyUri(R.drawable.empty_store)
				.showImageOnFail(R.drawable.empty_store).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		
		// RGB_565 stores two bytes per pixel, against four for ARGB_8888, and has no alpha
		// channel.
		defaultImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ying)
				.showImageForEmptyUri(R.drawable.ying)
				.showImageOnFail(R.drawable.ying)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * The count is one more than the number of stores, for the trailing row: 3 stores give 4 rows,
	 * with positions 0 to 2 as stores and 3 as the button row.
	 */
	@Override
	public int getCount() {
		if(stores != null) {
			return stores.size() + 1;
		} else {
			return 1;
		}
	}

	/**
	 * Valid only for positions below stores.size(); the trailing row has no store behind it.
	 */
	@Override
	public Object getItem(int position) {
		return stores.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Positions past the store list, and every position when stores is null, get the trailing
		// row.
		if (stores != null && stores.size() > position) {

			final StoreBean store = (StoreBean) stores.get(position);
			StoreViewHolder viewHolder = new StoreViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.store_child, parent, false);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.store_name_tv);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.store_iv);
			viewHolder.addressView = (TextView) convertView.findViewById(R.id.store_address_tv);
			viewHolder.distanceView = (TextView) convertView.findViewById(R.id.store_long_tv);
			viewHolder.fromIcon = (ImageView) convertView.findViewById(R.id.store_from);
			convertView.setTag(viewHolder);
			// An empty or null storeLabel falls back to storeImg.
			if (store.storeLabel != null && !"".equals(store.storeLabel)) {
				ImageLoader.getInstance().displayImage(store.storeLabel,
						viewHolder.imageView, storeImageOptions);
			} else {
				ImageLoader.getInstance().displayImage(store.storeImg,
						viewHolder.imageView, storeImageOptions);
			}
			
			viewHolder.nameView.setText(store.storeName + " ");

			viewHolder.addressView.setText(store.storeAddress);

			// Distances above 1000 are shown in km with two decimals, so 1534 gives 1.53km.
			// Exactly 1000 stays 1000m.
			if (store.distance > 1000) {
				viewHolder.distanceView.setText((String.format("%.2f", (double) store.distance * 1.0 / 1000))
								+ "km");
			} else {
				viewHolder.distanceView.setText(store.distance + "m");
			}

			return convertView;
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.unionstore_list_button, parent, false);
			return convertView;
		}
	}

	static class StoreViewHolder {
		private TextView nameView;
		private ImageView imageView;
		public TextView addressView;
		public TextView distanceView;
		ImageView fromIcon;
	}

}
