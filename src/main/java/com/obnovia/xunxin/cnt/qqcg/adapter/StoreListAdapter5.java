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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.obnovia.xunxin.cnt.qqcg.R;

import app.bean.StoreBean;

import java.util.List;

/**
 * One store_child row per store of the selected mall category.
 */
public class StoreListAdapter5 extends BaseAdapter {
	private Context context;
	private List<StoreBean> stores;
	private DisplayImageOptions storeImageOptions;

	public StoreListAdapter5(Context context) {
		this.context = context;
		storeImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.empty_store)
				.showImageForEmptyUri(R.drawable.empty_store)
				.showImageOnFail(R.drawable.empty_store).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
	}

	/** Keeps the caller's list; null shows no rows. */
	public void setStores(List<StoreBean> stores) {
		this.stores = stores;
	}

	@Override
	public int getCount() {
		return stores == null ? 0 : stores.size();
	}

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
		StoreViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.store_child, parent, false);
			holder = new StoreViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.store_name_tv);
			holder.imageView = (ImageView) convertView.findViewById(R.id.store_iv);
			holder.addressView = (TextView) convertView.findViewById(R.id.store_address_tv);
			holder.distanceView = (TextView) convertView.findViewById(R.id.store_long_tv);
			convertView.setTag(holder);
		} else {
			holder = (StoreViewHolder) convertView.getTag();
		}
		StoreBean store = stores.get(position);
		// storeLabel is used when non-empty, otherwise storeImg.
		if (store.storeLabel != null && !"".equals(store.storeLabel)) {
			ImageLoader.getInstance().displayImage(store.storeLabel, holder.imageView, storeImageOptions);
		} else {
			ImageLoader.getInstance().displayImage(store.storeImg, holder.imageView, storeImageOptions);
		}
		holder.nameView.setText(store.storeName + " ");
		holder.addressView.setText(store.storeAddress);
		if (store.distance > 1000) {
			holder.distanceView.setText(String.format("%.2f", (double) store.distance / 1000) + "km");
		} else {
			holder.distanceView.setText(store.distance + "m");
		}
		return convertView;
	}

	static class StoreViewHolder {
		TextView nameView;
		ImageView imageView;
		TextView addressView;
		TextView distanceView;
	}
}
