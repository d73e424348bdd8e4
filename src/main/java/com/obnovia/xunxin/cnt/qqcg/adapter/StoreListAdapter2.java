/*
 * Lists nearby stores with a logo, a name with a VIP badge, the address, the distance, two
 * counters capped at 99, a verified mark and a highlight for the account's current store.
 * setStores replaces the list and refreshes the view; without a list the count is zero. Every
 * getView call inflates a new row and builds a new holder, ignoring convertView. Because of that,
 * fields set on only one branch, such as the badge and the highlight, cannot carry over from
 * another store.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;

import app.bean.StoreBean;
import app.session.AccountManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边店铺(列表)数据适配器
 * 
 */
public class StoreListAdapter2 extends BaseAdapter {

	private List<StoreBean> stores;
	private Context context;
	private DisplayImageOptions displayOptions;
	private DisplayImageOptions placeholderOptions;

	public StoreListAdapter2(Context context) {
		this.context = context;
		this.displayOptions = XunXinApplication.getStoreOptions();
		this.placeholderOptions = new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.ying)
								.showImageForEmptyUri(R.drawable.ying)
								.showImageOnFail(R.drawable.ying)
								.cacheInMemory(true)
								.cacheOnDisk(true)
								.considerExifParams(true)
								.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public void setStores(List<StoreBean> stores) {
		this.stores = new ArrayList<StoreBean>();
		this.stores = stores;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (stores != null) {
			return stores.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return stores.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row on every call is what lets the one-sided branches below skip resetting their
		// views.
		convertView = LayoutInflater.from(this.context).inflate(
				R.layout.storelist_item, parent, false);

		StoreHolder holder = new StoreHolder();
		holder.icon = (ImageView) convertView.findViewById(R.id.store_iv);
		holder.nameText = (TextView) convertView
				.findViewById(R.id.store_name_tv);
		holder.distanceText = (TextView) convertView
				.findViewById(R.id.store_long_tv);
		holder.addressText = (TextView) convertView
				.findViewById(R.id.store_address_tv);
		holder.orderNumText = (TextView) convertView
				.findViewById(R.id.store_ordernum_tv);
		holder.chatNumText = (TextView) convertView
				.findViewById(R.id.store_chatnum_tv);
		holder.orderNumIcon = (ImageView) convertView
				.findViewById(R.id.store_ordernum_iv);
		holder.chatNumIcon = (ImageView) convertView
				.findViewById(R.id.store_chatnum_iv);
		holder.fromIcon = (ImageView) convertView.findViewById(R.id.store_from);
		holder.verifyIcon = (ImageView) convertView.findViewById(R.id.yanzhen);
		holder.container = (LinearLayout) convertView.findViewById(R.id.big_ll);
		convertView.setTag(holder);

		StoreBean store = stores.get(position);
		// 设置不同等级VIP标志
		final int vipIcons[] = new int[] { R.drawable.vip1, R.drawable.vip2,
				R.drawable.vip3, R.drawable.vip4, R.drawable.vip5,
				R.drawable.vip6, R.drawable.vip7, R.drawable.vip8,
				R.drawable.vip9, R.drawable.vip10 };

		// Levels 1 to 10 map to vip1 to vip10 through index level - 1, so level 3 gives vip3. A
		// level of 0, below 0 or above 10 gets no badge.
		if (store.level > 0 && store.level <= vipIcons.length) {
			Drawable icon = context.getResources().getDrawable(vipIcons[store.level - 1]);
			// setCompoundDrawables draws using the drawable's own bounds, so they must be set
			// before the call or the badge has no size.
			icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
			holder.nameText.setCompoundDrawables(null,
					null, icon, null);
		}

		if (store.storeLabel!=null && !store.storeLabel.equals("")) {
			ImageLoader.getInstance().displayImage(store.storeLabel, holder.icon, displayOptions);
		}else{
			holder.icon.setImageResource(R.drawable.commom_goods);
		}
		holder.nameText.setText(store.storeName + " ");
		holder.addressText.setText(store.storeAddress);
		// Distances over 1000 are shown in km with two decimals, so 1534 gives "1.53km". Exactly
		// 1000 stays "1000m".
		if (store.distance > 1000) {

			holder.distanceText.setText(String.format("%.2f", (double)store.distance * 1d / 1000.0d) + "km");
		} else {

			holder.distanceText.setText(store.distance + "m");
		}

		// A zero count hides the counter. Values above 99 show "...", so 150 gives "..." and 42
		// gives "42".
		if (store.scoreBase == 0) {

			holder.orderNumText.setVisibility(View.GONE);
			holder.orderNumIcon.setVisibility(View.GONE);

		} else {

			holder.orderNumText.setVisibility(View.VISIBLE);
			holder.orderNumIcon.setVisibility(View.VISIBLE);

			if (store.scoreBase > 99) {
				holder.orderNumText.setText("...");
			} else {
				holder.orderNumText.setText(String.valueOf(store.scoreBase));
			}
		}

		// The verified mark needs both confirm and storeYz to equal 1.
		if (store.confirm == 1 && store.storeYz == 1) {
			holder.verifyIcon.setVisibility(View.VISIBLE);
		}else{
			holder.verifyIcon.setVisibility(View.GONE);
		}

		// Same hiding and capping rule as the order counter, applied to rankLevel.
		if (store.rankLevel == 0) {

			holder.chatNumText.setVisibility(View.GONE);
			holder.chatNumIcon.setVisibility(View.GONE);

		} else {

			holder.chatNumText.setVisibility(View.VISIBLE);
			holder.chatNumIcon.setVisibility(View.VISIBLE);

			if (store.rankLevel > 99) {
				holder.chatNumText.setText("...");
			} else {
				holder.chatNumText.setText(String
						.valueOf(store.rankLevel));
			}
		}
		
		// Only the row whose storeId equals the current store in AccountManager2 gets the highlight
		// colour.
		if (store.storeId == AccountManager2.getInstance().getStoreId()) {
			// There is no else branch, so other rows keep the layout's default background.
			holder.container.setBackgroundColor(context.getResources().getColor(R.color.aroundstorecolor));
		}
		return convertView;
	}

	class StoreHolder {
		ImageView icon;
		TextView nameText;
		TextView addressText;
		TextView distanceText;
		TextView orderNumText;
		TextView chatNumText;
		ImageView orderNumIcon;
		ImageView chatNumIcon;
		ImageView verifyIcon;
		ImageView fromIcon;
		LinearLayout container;
	}

}
