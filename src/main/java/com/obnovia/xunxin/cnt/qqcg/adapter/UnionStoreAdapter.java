/*
 * Lists StoreBean stores, each row showing name, address, phone and an image loaded through
 * Universal Image Loader. The image URL comes from storeLabel, or from storeImg when the label is
 * empty or null. The store list may be null, which getCount treats as an empty list.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;

import app.util.StringUtils2;
import app.bean.StoreBean;

import java.util.ArrayList;
import java.util.List;

public class UnionStoreAdapter extends BaseAdapter {

	private Context context = null;
	public List<StoreBean> stores = null;
	public View emptyView;

	public UnionStoreAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The caller's list is kept by reference and no refresh is triggered, so the caller must call
	 * notifyDataSetChanged.
	 */
	public void setStores(List<StoreBean> stores) {
		this.stores = new ArrayList<StoreBean>();
		this.stores = stores;
	}

	@Override
	public int getCount() {
		return stores == null ? 0 : stores.size();
	}

	@Override
	public Object getItem(int arg0) {
		return stores.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.union_store_list_item, null);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_store_name);
			holder.addressText = (TextView) convertView
					.findViewById(R.id.tv_store_address);
			holder.phoneText = (TextView) convertView
					.findViewById(R.id.tv_store_phone);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.iv_store_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String url = null;
		StoreBean store = stores.get(position);
		String labelPath = store.storeLabel;
		// The label image takes priority; storeImg is only the fallback.
		if (!StringUtils2.isEmptyOrNull(labelPath)) {
			url = labelPath;
		} else {
			url = store.storeImg;
		}
		// The image is requested on every bind so a recycled ImageView is pointed at the current
		// store's URL.
		ImageLoader.getInstance().displayImage(url, holder.iconView);
		holder.nameText.setText(store.storeName);
		holder.addressText.setText(store.storeAddress);
		holder.phoneText.setText(store.storeTel);
		return convertView;
	}

	static class ViewHolder {
		private TextView nameText;
		private ImageView iconView;
		public TextView addressText, phoneText;
	}
}
