/*
 * Shows a list of stores, each row with an image, name, address and distance. Images load through
 * Universal Image Loader with rounded corners and fall back to the empty_store drawable while
 * loading, for an empty URI, or on failure. The distance, held in metres, is shown in km with two
 * decimals once it exceeds 1000, otherwise as whole metres.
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

public class StoreListAdapter extends BaseAdapter{
	public View contentView;
	private Context context = null;
	public List<StoreBean> storeList = null;
	private DisplayImageOptions roundedImageOptions;
	private DisplayImageOptions defaultImageOptions;
	public Handler handler = null;
	public StoreListAdapter(Context ctx,Handler handler) {
		this.context = ctx;
		this.handler = handler;
		// RoundedBitmapDisplayer(20) rounds the image corners with a 20-pixel radius; memory and
		// disk caching avoid reloading images when rows are recycled.
		roundedImageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.empty_store)
				.showImageForEmptyUri(R.drawable.empty_store)
				.showImageOnFail(R.drawable.empty_store).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
		defaultImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ying)
				.showImageForEmptyUri(R.drawable.ying)
				.showImageOnFail(R.drawable.ying).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	public void setStoreList(List<StoreBean> storeList){
		this.storeList = new ArrayList<StoreBean>();
		this.storeList = storeList;
	}
	@Override
	public int getCount() {
		// A null list, before setStoreList is called, counts as zero rows.
		return storeList == null ? 0 : storeList.size();
	}
	@Override
	public Object getItem(int position) {
		return storeList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		StoreBean store = storeList.get(position);
		ViewHolder holder = null;
		// Recycled rows keep their ViewHolder in the tag, so views are looked up only once for
		// each inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.store_child, parent, false);
			holder.storeNameTv = (TextView) view
					.findViewById(R.id.store_name_tv);
			holder.storeIv = (ImageView) view.findViewById(R.id.store_iv);
			holder.addressTv = (TextView) view
					.findViewById(R.id.store_address_tv);
			holder.distanceTv = (TextView) view
					.findViewById(R.id.store_long_tv);
			holder.fromIv = (ImageView) view.findViewById(R.id.store_from);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// A non-empty storeLabel takes priority over storeImg; if both are missing, the empty-URI
		// drawable is shown.
		if (store.storeLabel != null && !store.storeLabel.isEmpty()) {
			ImageLoader.getInstance().displayImage(store.storeLabel,
					holder.storeIv, roundedImageOptions);
		} else {
			ImageLoader.getInstance().displayImage(store.storeImg,
					holder.storeIv, roundedImageOptions);
		}
		holder.storeNameTv.setText(store.storeName + " ");
		holder.addressTv.setText(store.storeAddress);
		// Example: 1500 becomes 1.50km, while exactly 1000 stays 1000m because the test is
		// strictly greater than 1000. String.format uses the default locale, so the decimal
		// separator can be a comma.
		if (store.distance > 1000) {
			double distance = (double) store.distance;
			distance = distance * 1.0 / 1000;
			String d = String.format("%.2f",distance);
			holder.distanceTv.setText(d + "km");
		} else {
			holder.distanceTv.setText(store.distance + "m");
		}
		return view;
	}
	
	public void bindLayout(LinearLayout layout) {

	}
	public void resetStores(List<StoreBean> storeList,
			ViewGroup root) {

	}
	static class ViewHolder {
		private ImageView storeIv;
		private TextView storeNameTv;
		public TextView distanceTv;
		public TextView addressTv;
		ImageView fromIv;
	}
	public void clearSelection() {

	}
}
