/*
 * Adapts active goods into square grid cells that show store name, goods name and the first figure
 * image. Rows are recycled through convertView with a ViewHolder tag. The icon is resized to half
 * the screen width on every bind. Images load with delayed-goods display options read from the
 * application when the adapter is built.
 */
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
import com.obnovia.xunxin.cnt.qqcg.R;
import com.obnovia.xunxin.cnt.qqcg.XunXinApplication;
import app.util.SystemUtil;

import app.bean.ActiveGoods;

import java.util.ArrayList;
import java.util.List;

public class CountryGridAdapter extends BaseAdapter{
	 DisplayImageOptions options;
	List<ActiveGoods> items = new ArrayList<ActiveGoods>();	
	Context context;
	public CountryGridAdapter(Context context,List<ActiveGoods> items){
		// A null list keeps the empty default, so getCount starts at 0; setItems assigns whatever
		// it is given without that check.
		if (items!=null) {
			this.items = items;
		}
		this.options = XunXinApplication.getDelayedGoodsOptions();
		this.context = context;
	}

	public void setItems(List<ActiveGoods> items){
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
	if (convertView==null){
		holder = new ViewHolder();
		view = LayoutInflater.from(context).inflate(R.layout.item_gv_simple, null);
		holder.country = (TextView) view.findViewById(R.id.tv_country);
		holder.description = (TextView) view.findViewById(R.id.tv_desc);
		holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
		view.setTag(holder);
	}else {
		holder = (ViewHolder) convertView.getTag();
		view = convertView;
	}
	holder.country.setText(items.get(position).storeName);			
	holder.description.setText(items.get(position).goodsName);			
	// Sizing runs on every bind, for new and recycled rows alike; on a 1080-pixel screen the icon
	// becomes 540 by 540.
	int screenWidth = SystemUtil.getScreenWidth(context);
	ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
	params.width=params.height = screenWidth/2;
	holder.icon.setLayoutParams(params);
	// Each item needs at least one figure URL, since index 0 is read unconditionally.
	ImageLoader.getInstance().displayImage(items.get(position).getFigureUrls().get(0), holder.icon,options);
	return view;
	}
	public class ViewHolder {
		TextView country;
		ImageView icon;
		TextView description;
	}
}
