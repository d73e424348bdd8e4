/*
 * Adapts mall category beans into grid cells that show a bordered logo and a name. It ignores the
 * recycled convertView and keeps its own map from position to inflated cell, so a position shown
 * again gets its earlier view back. Each getView call rebinds the logo and name, then calls
 * recycleOffscreenViews, which trims that map once it holds more than 20 entries. The parent
 * passed to getView must be a GridView.
 */
package com.obnovia.xunxin.cnt.qqcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.util.CntUtils;
import com.obnovia.xunxin.cnt.qqcg.util.ImageViewWithBorder;

import app.bean.MallClassBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BorderedTypeGridAdapter extends BaseAdapter {
	List<MallClassBean> items = new ArrayList<MallClassBean>();
	Context context;
	/**
	 * Cells keyed by adapter position; getView fills this map and recycleOffscreenViews trims it.
	 */
	private HashMap<Integer, View> viewCache;
	public BorderedTypeGridAdapter(Context context){
		this.context = context;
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
	// Reuses the view first built for this position, holder included, so the sizing below runs
	// once per cached position.
	if (viewCache.containsKey(position)&&viewCache.get(position)!=null){
		view = viewCache.get(position);
		holder = (ViewHolder) view.getTag();
	}else {
		holder = new ViewHolder();
		view = LayoutInflater.from(context).inflate(R.layout.gv_item_type, null);
		holder.icon = (ImageViewWithBorder) view.findViewById(R.id.iv_type_icon);
		ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
		params.width = CntUtils.getScreenWidth(context)/2;
		// The icon is half the screen width wide and 65% of that tall, in integer math: a
		// 1080-wide screen gives 540 by 540 * 65 / 100 = 351.
		params.height = CntUtils.getScreenWidth(context)/2*65/100;
		holder.icon.setLayoutParams(params);
		holder.name = (TextView) view.findViewById(R.id.tv_type_name);
		holder.englishName = (TextView) view.findViewById(R.id.tv_type_english_name);
		viewCache.put(position, view);
		view.setTag(holder);
	}
	// An empty logo string shows the bundled placeholder drawable instead of asking the image
	// loader.
	if (items.get(position).logo.isEmpty()) {
		holder.icon.setImageResource(R.drawable.snowman);
	}else {
		 ImageLoader.getInstance().displayImage(items.get(position).logo, holder.icon);
	}
	holder.name.setText(items.get(position).name);
	holder.icon.setBorderWidth(2);
	// A border of width 2 in opaque grey is reapplied on every bind.
	holder.icon.setColour(0xFF888888);
	recycleOffscreenViews(view,(GridView)parent);
	return view;
}
	public class ViewHolder {
		ImageViewWithBorder icon;
		TextView name;
		TextView englishName;
	}
	/**
	 * With more than 20 cached cells, drops entries more than three positions outside the visible
	 * range and keeps position 0. Example: first visible 10, last visible 15 and 40 items removes
	 * positions 1 to 6 and 18 to 39.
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
