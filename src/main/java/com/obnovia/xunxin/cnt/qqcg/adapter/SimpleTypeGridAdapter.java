/*
 * Adapts mall category beans into grid cells of logo and name, sized to fit three across. It
 * caches one inflated cell per position in its own map instead of using convertView. Each getView
 * call rebinds the logo and name, and recycleOffscreenViews trims the map once it exceeds 20
 * entries. getView casts its parent to GridView, so the adapter must back a GridView.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;

import app.bean.MallClassBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SimpleTypeGridAdapter extends BaseAdapter {
	List<MallClassBean> items = new ArrayList<MallClassBean>();
	Context context;
	/**
	 * Map from position to cell, shared by getView and recycleOffscreenViews; position 0 and
	 * positions near the visible range survive trimming.
	 */
	private HashMap<Integer, View> viewCache = null;
	private DisplayImageOptions options;
	public SimpleTypeGridAdapter(Context context){
		this.context = context;
		this.options = XunXinApplication.getAdvertiseOptions();
		viewCache = new HashMap<Integer, View>();
	}

	public void setItems(List<MallClassBean> items){
		this.items = items;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (viewCache.containsKey(position)&&viewCache.get(position)!=null){
			view = viewCache.get(position);
			holder = (ViewHolder) view.getTag();
		}else {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.gv_item_simple, null);
			holder.icon = (ImageView) view.findViewById(R.id.iv_type_icon);
			ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
			int screenWidth = CntUtils.getScreenWidth(context);
			// Width is the screen minus 20 on each side and 10 twice, split three ways, and height
			// is 65% of that. A 1080-wide screen gives (1080 - 60) / 3 = 340 wide by 221 tall.
			params.height = (int) (0.65 * ((screenWidth-20*2-10*2) / 3));
			params.width = (screenWidth-20*2-10*2) / 3;
			holder.icon.setLayoutParams(params);
			holder.name = (TextView) view.findViewById(R.id.tv_type_name);
			viewCache.put(position, view);
			view.setTag(holder);
		}
		// An empty logo shows the bundled placeholder; otherwise the loader fetches it with the
		// advertise options.
		if (items.get(position).logo.isEmpty()) {
			holder.icon.setImageResource(R.drawable.advertise_normal);
		}else {
			 ImageLoader.getInstance().displayImage(items.get(position).logo, holder.icon, options);
		}
		holder.name.setText(items.get(position).name);
		// Called on every bind, but it only removes entries once the map holds more than 20.
		recycleOffscreenViews(view,(GridView)parent);
		return view;
	}
	public class ViewHolder {
		ImageView icon;
		TextView name;
	}
	/**
	 * Removes cached cells from position 1 up to four before the first visible, and from three
	 * past the last visible to the end. Example: first visible 6, last visible 14 and 30 items
	 * removes positions 1 and 2, then 17 to 29.
	 */
	public void recycleOffscreenViews(View convertView,GridView gridView) {
		if (viewCache.size() > 20) {
			synchronized (convertView) {
				for (int index = 1; index < gridView.getFirstVisiblePosition() - 3; index++) {
					viewCache.remove(index);
				}
				for (int index = gridView.getLastVisiblePosition() + 3; index < getCount(); index++) {
					viewCache.remove(index);
				}
			}
		}
	}
}
